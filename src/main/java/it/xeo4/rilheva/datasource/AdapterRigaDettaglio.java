/*
 * Feeds a list with detail rows, where each DataRigaDettaglio picks one of four layouts by its row
 * type: 0 is a last-update line, 1 a peripheral header, 2 a digital signal and 3 an analog signal.
 * getView inflates a layout and caches its views in a ViewHolder only when it is given no view to
 * reuse, then binds text, icons, visibility and colors on every call. Views are reused between
 * rows of the same type, so each branch sets back anything an earlier row may have changed, such
 * as color, visibility and text. The list passed in is read directly by every method, and a copy
 * of it is also taken at construction.
 */
package it.xeo4.rilheva.datasource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.xeo4.rilheva.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterRigaDettaglio extends BaseAdapter {
	
	/**
	 * The caller's own list, not a copy, so later changes to it show here once the adapter is
	 * notified. Every row's type must lie within 0 to 3.
	 */
	private List<DataRigaDettaglio> picList = null;
	private ArrayList<DataRigaDettaglio> listpicOrigin;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public AdapterRigaDettaglio( Context con, List<DataRigaDettaglio> anagrafica ){
		mContext = con;
		picList = anagrafica;
		mInflater = LayoutInflater.from( mContext );
		
		// A separate copy of the rows as they were at construction; later changes to picList do
		// not reach it.
		listpicOrigin = new ArrayList<DataRigaDettaglio>();
		listpicOrigin.addAll( picList );
	}
	
	/**
	 * Caches the views found in one inflated row so that reused rows skip findViewById. Which
	 * fields are set depends on the row type, and the ones that type does not use stay null.
	 */
	public class ViewHolder{
		TextView nome;
	        TextView descrizione;
	        TextView descrizione_dett;
	        ImageView immagine;
	        ImageView immagine_scrivibile;
	        LinearLayout contenitore_freccia;
	        ColorStateList colore_normale; // the layout's text color, put back where red is not due
	}
	
	@Override
	public int getItemViewType(int position){
	        // The row's own type is used as the view type, so the list hands back only a view that
	        // was inflated from the same layout.
	        return picList.get(position).getTipo_riga();
	}
	
	@Override
	public int getViewTypeCount() {
	    // Types run from 0 to 3, so getTipo_riga must stay in that range for the list's view reuse
	    // to work.
	    return 4; // 1 per ogni tipo di layout disegnabile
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
		// The position doubles as the id, so an id follows the slot in the list, not the row data
		// held there.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		// Inflation happens only for a new view. A reused view already carries in its tag a
		// ViewHolder built for this same type.
		if( convertView == null ) {
			holder = new ViewHolder();
			
			switch( type ){
					case 0:
		        		convertView = mInflater.inflate(R.layout.item_last_data, null );
		        		holder.nome = (TextView) convertView.findViewById(R.id.tvLastData);
		        		break;
                                case 1:
		        		convertView = mInflater.inflate(R.layout.item_label_1, null );
		        		holder.nome = (TextView) convertView.findViewById(R.id.tvIntestazionePer);
		        		break;
                                case 2: // digitale
		        		convertView = mInflater.inflate(R.layout.item_dati_impianto_1, null);
		        		holder.nome = (TextView) convertView.findViewById(R.id.tvNomeDigitale);		
		        		holder.descrizione = (TextView) convertView.findViewById(R.id.tvDescrizioneDigitale);
		        		holder.immagine = (ImageView) convertView.findViewById(R.id.ibLampadinaDigitale);
	        			holder.immagine_scrivibile =  (ImageView) convertView.findViewById(R.id.ivscrivibiledig);
	        			holder.contenitore_freccia =  (LinearLayout) convertView.findViewById( R.id.llrigascomparsa1 );
		        		break;
		        	case 3: // analogico
		        		convertView = mInflater.inflate(R.layout.item_dati_impianto_2, null );
		        		holder.nome = (TextView) convertView.findViewById(R.id.tvNomeAnalogico);
		        		holder.descrizione = (TextView) convertView.findViewById(R.id.tvValoreanalogico);
		        		holder.immagine_scrivibile =  (ImageView) convertView.findViewById(R.id.ivscrivibilean);
		        		holder.contenitore_freccia =  (LinearLayout) convertView.findViewById( R.id.llrigascomparsa2 );
		        		break;
		        	default:
		        		break;
			}
			convertView.setTag(holder);
			// Saved once per inflated view, after its layout is set, so later binds can restore
			// the layout's own color after red. It relies on nome, which each of the four cases
			// sets.
			holder.colore_normale = holder.nome.getTextColors();
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
		
		if( type == 0 ){
                    holder.nome.setText( picList.get( position ).getLast_update() );
                    // Red when refresh is 1, else normal again, as a recycled view keeps the
                    // color of its last row.
                    if( picList.get( position ).getRefresh() == 1 ){
                            holder.nome.setTextColor( Color.RED );
                    }else{
                            holder.nome.setTextColor( holder.colore_normale );
                    }
                }else if( type == 1 ){
                        
                        Periferica p = picList.get(position).getPeriferica();
		        holder.nome.setText( p.getDePeriferica() );
                }else if( type == 2 ){ // digitale
                    
                    // Digital row: the writable icon and the arrow container are shown together or
                    // hidden together, following isFlScrivibile.
                    Segnale sdig = picList.get( position ).getSegnale();
		    holder.nome.setText( sdig.getDeSegnale() );
	            // The bulb is off unless a branch below turns it on.
	            boolean lampadina_accesa = false;
		    if( sdig.isFlScrivibile()){
		            holder.immagine_scrivibile.setVisibility( View.VISIBLE);
		            holder.contenitore_freccia.setVisibility( View.VISIBLE );
		    }else{
		            holder.immagine_scrivibile.setVisibility( View.GONE );
		            holder.contenitore_freccia.setVisibility( View.GONE );
		    }
	            // Hidden by default, so a reused view shows the value text only when this row is a
	            // counter.
	            holder.descrizione.setVisibility( View.GONE );
	            if( sdig.isFlContatore() ){
                            holder.descrizione.setVisibility( View.VISIBLE );
                            // Emptied first, so a counter without a timer state shows no text of
                            // the row this view held before.
                            holder.descrizione.setText( "" );
                            // The timer state is compared as text. Only a state other than "null"
                            // shows a value, and only "true" lights the bulb; any other text
                            // leaves it off.
                            if( !sdig.getFlStatoContatempo2().equals("null")){ // dimensione timer

                            	if( sdig.getFlStatoContatempo2().equals("true") ){
                                    lampadina_accesa = true;
                                }else{
                                    lampadina_accesa = false;
                                }
                                // The string value is used when present. Only when it is the text
                                // "null" is the numeric value formatted instead.
                                String valore_segnale = sdig.getVlValoreStringa();
                                if( valore_segnale.equals( "null" ) ){
                                    double val = sdig.getVlValoreNumerico();
                                    int cifre_dec = sdig.getVlCifreDec();
                                    String formatter = "0";
                                    // The pattern has one zero per decimal digit after the point.
                                    // For example, 2 digits gives "0.00", so 3.14159 shows as
                                    // "3.14", while 0 or fewer digits gives "0" and the number is
                                    // rounded to a whole value.
                                    if( cifre_dec > 0 ){
                                    	formatter = "0.";
                                    	for( int i = 0; i < cifre_dec; i++ ){
                                            formatter += "0";
                                        }
                                    }
                                    DecimalFormat df2 = new DecimalFormat(formatter);
                                    valore_segnale = "" + df2.format(val);
                                }
                                // The unit is trimmed, has every "Â" removed, and is appended
                                // after a space. For example, a value "12.5" with the unit " V "
                                // shows as "12.5 V".
                                holder.descrizione.setText( valore_segnale +" "+
	                                		sdig.getDeUM().trim().replace("Â", "") );
	                            	// The value text turns red in anomaly and otherwise gets the
	                            	// saved layout color back.
	                            	if( sdig.isFlInAnomalia() ){
	                                    holder.descrizione.setTextColor( Color.RED );
	                            	}else{
	                                    holder.descrizione.setTextColor( holder.colore_normale );
	                            	}
                        	}
                        }else{ // la lampadina in pratica viene abilitata in base al tempo oppure se val == 1

                                // For a row that is not a counter, the bulb is lit only when the
                                // numeric value is exactly 1.
                                if( sdig.getVlValoreNumerico() == 1 ){
                                        lampadina_accesa = true;
                                }else{
                                        lampadina_accesa = false;
                                }
                                // se segnale in allarme
                                if( sdig.isFlInAnomalia() ){
                                        holder.nome.setTextColor( Color.RED );
                                }
                        }

                        // Both images are set on every bind, because a reused view still shows the
                        // bulb of its previous row.
                        if( lampadina_accesa == true ){
                            holder.immagine.setImageResource( R.drawable.lampadina_on );
                        }else{
                           	holder.immagine.setImageResource( R.drawable.lampadina_off );
                        }
                        // Red is applied here for every digital row in anomaly, whether or not it
                        // is a counter; any other row is set back to normal.
                        if( sdig.isFlInAnomalia() ){
                        holder.nome.setTextColor( Color.RED );
                        }else{
                        holder.nome.setTextColor( holder.colore_normale );
                        }
                
                }else if( type == 3 ){ // analogica
                    
                    // Analog row: the writable icon and the arrow follow isFlScrivibile, exactly
                    // as in the digital branch.
                    Segnale san = picList.get( position ).getSegnale();
	            holder.nome.setText( san.getDeSegnale() );
	            String valore_segnale = san.getVlValoreStringa();
	            if( san.isFlScrivibile()){
	            	holder.immagine_scrivibile.setVisibility( View.VISIBLE);
	            	holder.contenitore_freccia.setVisibility( View.VISIBLE );
	            }else{
	            	holder.immagine_scrivibile.setVisibility( View.GONE );
	            	holder.contenitore_freccia.setVisibility( View.GONE );
	            }
	            // The same formatting as for digital counters applies: the numeric value is used
	            // only when the string value is the text "null".
	            if( valore_segnale.equals( "null" ) ){
	                double val = san.getVlValoreNumerico();
	                int cifre_dec = san.getVlCifreDec();
	                String formatter = "0";
	                if( cifre_dec > 0 ){
	                	formatter = "0.";
	                	for( int i = 0; i < cifre_dec; i++ ){
	                		formatter += "0";
	                	}
	                }
	                DecimalFormat df2 = new DecimalFormat(formatter);
	                valore_segnale = "" + df2.format(val);
	            }
	            holder.descrizione.setText( valore_segnale +" "+
	            		san.getDeUM().trim().replace("Â", "") );
	
	            // Both the value and the name turn red in anomaly, and normal again otherwise, as
	            // recycled rows keep the color of their last signal.
	            if( san.isFlInAnomalia() ){
	                holder.descrizione.setTextColor( Color.RED );
	            }else{
	                holder.descrizione.setTextColor( holder.colore_normale );
	            }
	            if( san.isFlInAnomalia() ){
	                holder.nome.setTextColor( Color.RED );
	            }else{
	                holder.nome.setTextColor( holder.colore_normale );
	            }
                }
		
		return convertView;
	}
	

}
