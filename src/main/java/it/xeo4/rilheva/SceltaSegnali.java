/*
 * Shows a plant's peripherals, each followed by its signals, from the serialized extras IMPIANTO,
 * RISPOSTAPER and RISPOSTASEG, and lets the user tick signals to open MainTabStorico as a chart
 * (GRAF) or a table (TAB). Tapping a row toggles a signal's flag and keeps segnali_selezionati and
 * contatore_scelte in step. The chart button accepts one or two signals, the table button one to
 * four. The rows come from the static righe, which the comment says DettaglioImpianto also uses.
 */
package it.xeo4.rilheva;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import it.xeo4.rilheva.datasource.AdapterRigaSceltaSegnali;
import it.xeo4.rilheva.datasource.DataRigaDettaglio;
import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.Periferica;
import it.xeo4.rilheva.datasource.RispostaPeriferica;
import it.xeo4.rilheva.datasource.RispostaSegnale;
import it.xeo4.rilheva.datasource.Segnale;

import java.util.ArrayList;
import java.util.Collections;

public class SceltaSegnali extends SherlockActivity {

    TextView disegnaGrafico,disegnaTabella;
    ListView lista;
    RispostaSegnale rs;
    RispostaPeriferica rp;
    /**
     * The rows behind the adapter, indexed by list position; peripheral and signal rows are mixed
     * in the order righe builds them.
     */
    private ArrayList<DataRigaDettaglio> righe_tabella;
    Impianto impianto;
    AdapterRigaSceltaSegnali adapter;
    /**
     * The selected signals in the order they were tapped; this list is sent as the SEGNALI extra.
     */
    ArrayList<Segnale> segnali_selezionati = new ArrayList<Segnale>();
    /**
     * Counts the selections and is held between 0 and 4 by the click handler.
     */
    int contatore_scelte=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sceltasegnali);

        lista = (ListView)findViewById(R.id.lvsceltasegnali);

        // All three extras must be present: impianto gives the title, and rp and rs are read at
        // once by righe.
        impianto = (Impianto)getIntent().getSerializableExtra("IMPIANTO");
        rp = (RispostaPeriferica)getIntent().getSerializableExtra("RISPOSTAPER");
        rs = (RispostaSegnale)getIntent().getSerializableExtra("RISPOSTASEG");
        disegnaGrafico = (TextView)findViewById(R.id.tvdisegnagrafico);
        disegnaTabella = (TextView)findViewById(R.id.tv_storico_tabellare);
        this.getSupportActionBar().setTitle(impianto.getDescrizione());
        // righe clears the selezionato flag on every signal, so the screen opens with nothing
        // ticked, matching the empty list.
        righe_tabella = righe(rp, rs);

        adapter = new AdapterRigaSceltaSegnali(SceltaSegnali.this, righe_tabella);
        lista.setAdapter(adapter);

        disegnaGrafico.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //controllo massimo 2 segnali selezionati
                if(segnali_selezionati.size()>0){
                    // One or two signals open the chart; three or four, still possible here, only
                    // show the limit message.
                    if(segnali_selezionati.size()>2)
                    {
                        Toast.makeText(SceltaSegnali.this, R.string.seleziona_massimo_2_segnali, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent i = new Intent(SceltaSegnali.this,MainTabStorico.class);

                        i.putExtra("GRAFTAB", "GRAF");
                        i.putExtra("IMPIANTO", impianto);
                        i.putExtra("SEGNALI", segnali_selezionati);
                        startActivity(i);
                    }
                }else{
                    Toast.makeText(SceltaSegnali.this, R.string.seleziona_almeno_un_segnale, Toast.LENGTH_LONG).show();
                }

            }

        });

        disegnaTabella.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //controllo massimo 4 segnali selezionati
                if(segnali_selezionati.size()>0){
                    // With the click handler capping selections at four, this branch is reached
                    // only if the list grows by some other path.
                    if(segnali_selezionati.size()>4){
                        Toast.makeText(SceltaSegnali.this, R.string.seleziona_massimo_4_segnali, Toast.LENGTH_LONG).show();
                    }
                    else{
                        Intent i = new Intent(SceltaSegnali.this,MainTabStorico.class);

                        i.putExtra("GRAFTAB", "TAB");
                        i.putExtra("IMPIANTO", impianto);
                        i.putExtra("SEGNALI", segnali_selezionati);
                        startActivity(i);
                    }
                }else{
                    Toast.makeText(SceltaSegnali.this, R.string.seleziona_almeno_un_segnale, Toast.LENGTH_LONG).show();
                }
            }

        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.i("CLICK", "C");
                //solo le righe dei segnali (tipo 2 e 3) sono selezionabili
                if(righe_tabella.get(position).getTipo_riga()== 2 || righe_tabella.get(position).getTipo_riga()== 3)
                {
                    if((righe_tabella.get(position).getSegnale()).isSelezionato())
                    {
                        Log.i("SELEZIONATOFALSE", "C");
                        righe_tabella.get(position).getSegnale().setSelezionato(false);
                        //Rimuovo il segnale dalla lista
                        segnali_selezionati.remove(righe_tabella.get(position).getSegnale());
                        // The guard keeps the counter from going below zero.
                        if(contatore_scelte > 0)
                            contatore_scelte--;
                    }
                    else
                    {
                        // The counter rises before the check: a fifth tap makes it 5, the signal
                        // is not added, and the counter is set back to 4, so the list never
                        // exceeds four.
                        contatore_scelte++;
                        if(contatore_scelte<=4){
                            righe_tabella.get(position).getSegnale().setSelezionato(true);
                            //Aggiungo il segnale alla lista
                            segnali_selezionati.add(righe_tabella.get(position).getSegnale());
                            Log.i("SELEZIONATOFALSE", "T");
                        }
                        else
                        {
                            contatore_scelte = 4;
                            Toast.makeText(SceltaSegnali.this, R.string.seleziona_massimo_4_segnali, Toast.LENGTH_LONG).show();
                        }
                    }
                    // Redraws the rows so the changed selection flags show.
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * The rows of a plant's signals, also shown by DettaglioImpianto: each peripheral (type 1)
     * followed by its signals, sorted, as type 2 (digital) or 3 (analog, counters with no timer state).
     */
    static ArrayList<DataRigaDettaglio> righe(RispostaPeriferica rp, RispostaSegnale rs)
    {
        // cdCustom is copied onto every signal row further down.
        String cdCustom = rp.getCdCustom();
        ArrayList<Periferica> perif_ritornate = rp.getElenco_periferiche();
        ArrayList<Segnale> segnali_ritornati = rs.getSegnali();

        //assegno a ogni periferica i segnali con lo stesso cdPeriferica, ordinati
        for(int i=0;i<perif_ritornate.size();i++)
        {
            ArrayList<Segnale> segn_temp = new ArrayList<Segnale>();
            // Each peripheral scans every signal, so the work is peripherals × signals; a signal
            // whose cdPeriferica matches no peripheral appears in no row.
            for(int j=0;j<segnali_ritornati.size();j++)
            {
                if(segnali_ritornati.get(j).getCdPeriferica()==perif_ritornate.get(i).getCdPeriferica())
                    segn_temp.add(segnali_ritornati.get(j));
            }

            // The order comes from Segnale's own compareTo.
            Collections.sort(segn_temp);
            // Replaces the signal list on the peripheral objects of rp itself, not on copies.
            perif_ritornate.get(i).setSegnali(segn_temp);
        }

        //each segnale is assigned to the right periferica
        //now create table
        ArrayList<DataRigaDettaglio> righe_tabella = new ArrayList<DataRigaDettaglio>();

        for(int i = 0;i<perif_ritornate.size();i++)
        {
            //create row with periferica (type 1)
            DataRigaDettaglio riga_periferica = new DataRigaDettaglio();
            riga_periferica.setTipo_riga(1);
            riga_periferica.setPeriferica(perif_ritornate.get(i));
            righe_tabella.add(riga_periferica);
            ArrayList<Segnale> elenco_sig = perif_ritornate.get(i).getSegnali();

            Log.i("PSPERIF", perif_ritornate.get(i).getDePeriferica());
            //create row for the single signal
            for(int j=0;j<elenco_sig.size();j++)
            {
                Log.i("PSEG", elenco_sig.get(j).getDeSegnale()+" ANO:"+elenco_sig.get(j).isFlInAnomalia());
                // Resets the selection flag, since these Segnale objects come from the passed
                // response.
                elenco_sig.get(j).setSelezionato(false);
                DataRigaDettaglio riga_segnale = new DataRigaDettaglio();
                riga_segnale.setCdCustom(cdCustom);
                if(elenco_sig.get(j).isFlDigitale())
                {
                    // A digital counter whose getFlStatoContatempo2 is the text "null" becomes
                    // type 3, like analog signals; any other digital signal becomes type 2.
                    if(elenco_sig.get(j).isFlContatore() && elenco_sig.get(j).getFlStatoContatempo2().equals("null"))
                    {
                        riga_segnale.setTipo_riga(3);
                    }
                    else
                    {
                        riga_segnale.setTipo_riga(2);
                    }
                }
                else
                {
                    riga_segnale.setTipo_riga(3);
                }
                riga_segnale.setSegnale(elenco_sig.get(j));
                righe_tabella.add(riga_segnale);
            }
        }
        // The result holds one type 1 row per peripheral, each followed by its signals as type 2
        // or 3 rows.
        return righe_tabella;
    }
}
