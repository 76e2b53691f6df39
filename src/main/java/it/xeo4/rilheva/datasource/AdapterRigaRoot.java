/*
 * Feeds the root list with three kinds of row: type 2 is a title, 0 a site and 1 a plant with a
 * status icon and text. getView inflates a new layout on every call and sets its tag, whether or
 * not a view was passed in for reuse, so nothing carries over from one row to the next. A plant
 * with status 2 is shown offline with its last polling time, 3 lists every anomaly with its time,
 * and 1 is shown online with its text hidden. filter rebuilds the shown list in place from the
 * copy made at construction and then notifies the list.
 */
package it.xeo4.rilheva.datasource;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.xeo4.rilheva.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterRigaRoot extends BaseAdapter {

    /**
     * The caller's own list. filter clears and refills it, so the caller sees those changes too.
     */
    private List<DataRigaRoot> picList = null;
    /**
     * A copy made at construction and the only source filter searches. Rows added to the caller's
     * list later are not searched, and the next filter drops them.
     */
    private ArrayList<DataRigaRoot> listpicOrigin;
    private LayoutInflater mInflater;
    private Context mContext;

    public AdapterRigaRoot(Context con, List<DataRigaRoot> anagrafica) {
        mContext = con;
        picList = anagrafica;
        mInflater = LayoutInflater.from( mContext );
        listpicOrigin = new ArrayList<DataRigaRoot>();
        listpicOrigin.addAll( picList );
    }
    
    public class ViewHolder{
        TextView nome;
        TextView descrizione;
        ImageView immagine;
        LinearLayout llrigaroot;
    }
    
    @Override
    public int getItemViewType(int position){
            return picList.get(position).getTipo_riga();
    }
    
    @Override
    public int getViewTypeCount() {
        // Types run from 0 to 2, so getTipo_riga must stay in that range.
        return 3; // 1 per ogni tipo di layout disegnabile
    }
    
    @Override
    public int getCount() {
            return picList.size();
    }
    
    @Override
    public Object getItem(int position) {
            return picList.get( position );
    }
    
    @Override
    public long getItemId(int position) {
            return position;
    }
    
    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        // A fresh holder and a freshly inflated layout are made on every call, and any view passed
        // in is replaced.
        ViewHolder holder = new ViewHolder();

        int type = getItemViewType(position);
        switch( type ){
                case 0:
                    convertView = mInflater.inflate(R.layout.item_folder, null);
                    holder.nome = (TextView) convertView.findViewById(R.id.tvRigaDescSito);
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.item_plants_warning, null);
                    holder.nome = (TextView) convertView.findViewById(R.id.tvRigaImpiantoNome);
                    holder.immagine = (ImageView) convertView.findViewById(R.id.ivRigaImpianto);
                    holder.descrizione = (TextView) convertView.findViewById(R.id.tvRigaImpiantoDesc);
		    holder.llrigaroot = (LinearLayout) convertView.findViewById(R.id.llrigaroot);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.item_title_1, null );
                    holder.nome = (TextView) convertView.findViewById( R.id.tvRigaTitolo );
                    break;
                default:
                        break;
        }
        convertView.setTag(holder);
        
        if( type == 2 ){ // titolo root
                holder.nome.setText( picList.get( position ).getNome() );
        }else if( type == 0 ){ // sito
                Sito s = picList.get(position).getSito();
                holder.nome.setText( s.getDescrizione() );
        }else{ // impianto
                Impianto imp = picList.get(position).getImpianto();
		
                holder.nome.setText( imp.getDescrizione() );
                
                // Offline: the text is prefixed with the string resource last_data_, and the
                // offline icon is set whether or not a time is present.
                if( imp.getStato() == 2 ){ // offline
                	String f = mContext.getResources().getString(R.string.last_data_);
            		
                	
               		// With no polling time, the text is hidden, and llrigaroot gets a width of 0
               		// and a weight of 5, so the weight alone decides its share of the row's width.
               		if( imp.getDataOraUltimoPolling().isEmpty() ){
                		holder.descrizione.setText("");
                		holder.descrizione.setVisibility(View.GONE);
                		
                		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.llrigaroot.getLayoutParams();
                		
                		// width / height / weight
                		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, 
                				mContext.getResources().getDisplayMetrics());
                		
                		params.width = pixel;
                		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                		params.weight = 5;
                		
                		holder.llrigaroot.setLayoutParams(params);
                		
                	}else{
                		holder.descrizione.setVisibility(View.VISIBLE);
                		holder.descrizione.setText( f+" "+imp.getDataOraUltimoPolling() );
                		
                	} 
                	holder.immagine.setImageResource( R.drawable.stato_offline );

                }else if( imp.getStato() == 3 ){ // anomalia
                	/*
                	 *  anomalie multiple di un impianto --> imp.getElenco_anomalie();
                	 */
                	
                	ArrayList<ImpiantoAnomalie> anomalie = new ArrayList<ImpiantoAnomalie>();
                	anomalie.addAll( imp.getElenco_anomalie() );
                	
                	String anom = "";
                	// Each anomaly adds its trimmed description, a newline and its time in
                	// parentheses, with a newline between entries but none after the last. For
                	// example, two entries A at t1 and B at t2 give "A\n(t1)\nB\n(t2)". An empty
                	// list leaves the text empty.
                	for( int i = 0; i < anomalie.size(); i++ ){ // find anomalie and put to anom string
                		if( i == ( anomalie.size()-1 ) ){
                			anom += anomalie.get(i).getDescrizione().trim() + "\n(" + anomalie.get(i).getDataOraAnomalia() + ")" ;
                		}else{
                			anom += anomalie.get(i).getDescrizione().trim() + "\n(" + anomalie.get(i).getDataOraAnomalia() + ")" + "\n" ;
                		}
                		
                	}
                	
                    holder.descrizione.setText( anom.trim() );
                    holder.immagine.setImageResource( R.drawable.stato_anomalia );

                }else{ // impianto online
					// Online: the text is hidden and llrigaroot gets the same width 0 and weight 5
					// layout as an offline plant with no time. Statuses other than 1, 2 and 3 get
					// only the description.
					if( imp.getStato() == 1 ){
						holder.immagine.setImageResource( R.drawable.stato_online );
						
						holder.descrizione.setVisibility(View.GONE);
						
						holder.descrizione.setGravity( Gravity.CENTER_VERTICAL );
						
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.llrigaroot.getLayoutParams();
                		
                		// width / height / weight
                		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, 
                				mContext.getResources().getDisplayMetrics());
                		
                		params.width = pixel;
                		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                		params.weight = 5;
                		
                		holder.llrigaroot.setLayoutParams(params);
					}
                }
        }
        return convertView;
    }
    
    public void filter( String charText ) {
        // The query and each description are lowercased the same way, so the match ignores case.
        charText = charText.toLowerCase();
        // The list is cleared first so that it holds only the new result.
        picList.clear();
        if ( charText.length() == 0) { // reset
            // An empty query restores every original row, including titles and sites.
            picList.addAll( listpicOrigin );
        } else {

            for (DataRigaRoot pic : listpicOrigin) {
                // A non-empty query keeps only plant rows whose description contains it, so titles
                // and sites disappear. For example, "pom" keeps "Pompa Nord".
                if ( pic.getTipo_riga() == 1 ) {
                    if ( pic.getImpianto().getDescrizione().toLowerCase().contains( charText )  ) {
                        picList.add(pic);
                    }
                }
            }

        }
        // Tells the list view to redraw from the refilled list.
        notifyDataSetChanged();
}

}
