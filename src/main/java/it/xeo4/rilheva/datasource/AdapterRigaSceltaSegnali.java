/*
 * Feeds a list for picking signals, using the same row data as the detail list: 0 is a last-update
 * line, 1 a peripheral header, and 2 and 3 are digital and analog signals, both shown with one
 * layout holding a name and a check icon. A layout is inflated and its ViewHolder stored in the
 * tag only when no view is given for reuse. The check icon is chosen from each signal's
 * isSelezionato flag on every bind, so after that flag changes, notifying the adapter is enough to
 * redraw it.
 */
package it.xeo4.rilheva.datasource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.xeo4.rilheva.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterRigaSceltaSegnali extends BaseAdapter {
	
	/**
	 * The caller's own list, read directly by every method, so its row types must stay within 0 to
	 * 3.
	 */
	private List<DataRigaDettaglio> picList = null;
	private ArrayList<DataRigaDettaglio> listpicOrigin;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public AdapterRigaSceltaSegnali( Context con, List<DataRigaDettaglio> anagrafica ){
		mContext = con;
		picList = anagrafica;
		mInflater = LayoutInflater.from( mContext );
		
		listpicOrigin = new ArrayList<DataRigaDettaglio>();
		listpicOrigin.addAll( picList );
	}
	
	/**
	 * Only nome and immagine are ever set here. Rows of types 0 and 1 leave immagine null.
	 */
	public class ViewHolder{
		TextView nome;
	        TextView descrizione;
	        TextView descrizione_dett;
	        ImageView immagine;
	        ImageView immagine_scrivibile;
	        
	}
	
	@Override
	public int getItemViewType(int position){
	        return picList.get(position).getTipo_riga();
	}
	
	@Override
	public int getViewTypeCount() {
	    // Types 2 and 3 share a layout but stay separate types, so a reused view only moves
	    // between rows of the same type.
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
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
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
		        		// Digital and analog rows inflate the same layout and look up the same two
		        		// views.
		        		convertView = mInflater.inflate(R.layout.item_storico, null);
		        		holder.nome = (TextView) convertView.findViewById(R.id.tvNomeStor);
		        		holder.immagine = (ImageView) convertView.findViewById(R.id.ibSelStorico);
		        		break;
		        	case 3: // analogico
		        		convertView = mInflater.inflate(R.layout.item_storico, null );
		        		holder.nome = (TextView) convertView.findViewById(R.id.tvNomeStor);
		        		holder.immagine = (ImageView) convertView.findViewById(R.id.ibSelStorico);
		        		break;
		        	default:
		        		break;
			}
			convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
		
		if( type == 0 ){
                    holder.nome.setText( picList.get( position ).getLast_update() );
                }else if( type == 1 ){

						Periferica p = picList.get(position).getPeriferica();
		        holder.nome.setText( p.getDePeriferica() );
                }else if( type == 2 ){ // digitale

	            Segnale sdig = picList.get( position ).getSegnale();
	            holder.nome.setText( sdig.getDeSegnale() );
	            
	            // A selected signal shows checked and any other shows check. The icon is set on
	            // every bind because a reused view still holds the icon of its previous row.
	            if( !sdig.isSelezionato() ){
	            	holder.immagine.setImageResource(R.drawable.check);
	            }else{
	            	holder.immagine.setImageResource(R.drawable.checked);
	            }

                }else if( type == 3 ){ // analogica

                    Segnale san = picList.get( position ).getSegnale();
	            holder.nome.setText( san.getDeSegnale() );
	            
	            // Analog rows use the same selection rule as digital ones.
	            if( !san.isSelezionato() ){
	            	holder.immagine.setImageResource(R.drawable.check);
	            }else{
	            	holder.immagine.setImageResource(R.drawable.checked);
	            }
                }
		
		
		return convertView;
	}
	

}
