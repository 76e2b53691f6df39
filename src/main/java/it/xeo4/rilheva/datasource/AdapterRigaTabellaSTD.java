/*
 * Binds a list of RispostaSegnale rows to an AdapterView, one riga_tabella row per item, showing a
 * timestamp and up to four value columns. The constructor fixes the column count from the size of
 * the definition list, and getView uses that count to choose how many value cells to fill. Each
 * value at index i is rendered with the definition at the same index in segnali_original, which
 * supplies the digital flag and decimal digits. Every cell follows the same rules: text value
 * first, then the numeric value as ON/OFF or a formatted number, else ERR in red, and an anomaly
 * also turns it red.
 */
package it.xeo4.rilheva.datasource;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.xeo4.rilheva.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterRigaTabellaSTD extends BaseAdapter {
	 
    private ArrayList<RispostaSegnale> listpicOrigin;
    /**
     * Rows held by reference, not copied; getCount, getItem and getView all read this list, so its
     * size and order are what the widget shows.
     */
    private List<RispostaSegnale> picList = null;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Signal definitions in column order: entry i gives the digital flag and decimal digits used
     * for the value at index i of every row. The constructor replaces this initial empty list with
     * the caller's.
     */
    private ArrayList<Segnale> segnali_original = new ArrayList<Segnale>();
 

    /**
     * Number of value columns that getView fills; the default of 1 is always overwritten in the
     * constructor by the size of the definition list.
     */
    int numero_segnali=1;
    /**
     * Keeps the caller's row list and definition list as given and prepares the inflater used by
     * getView. The definitions' size is read once here, so adding or removing definitions later
     * does not change the number of columns filled.
     */
    public AdapterRigaTabellaSTD(Context context, List<RispostaSegnale> anagrafica,ArrayList<Segnale> segnali_original) {
        mContext = context;
        picList = anagrafica;
        mInflater = LayoutInflater.from(mContext);
        listpicOrigin = new ArrayList<RispostaSegnale>();
        listpicOrigin.addAll(picList);
        this.numero_segnali =  segnali_original.size();
        this.segnali_original = segnali_original;
        

    }
 
     /**
      * A single row layout is used for every position.
      */
     @Override
        public int getViewTypeCount() {
            return 1;
        }
	 
    /**
     * Holds the five TextViews of one inflated row: the timestamp and value columns one to four,
     * matching textView1 to textView5.
     */
    public class ViewHolder {
    	TextView data_ora;
        TextView segnale1;
        TextView segnale2;
        TextView segnale3;
        TextView segnale4;
        
    }
 
    @Override
    public int getCount() {
        // Counts rows from picList, so an empty list yields zero rows.
        return picList.size();
    }
 
    @Override
    public Object getItem(int position) {
        // Returns the RispostaSegnale at that position as an Object; an out-of-range position
        // throws from the list.
        return picList.get(position);
    }
 
    /**
     * The id is the position itself, so an item's id changes if rows before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
 
  
    /**
     * Builds the row for position: shows the row's timestamp, then fills value cells with the same
     * rules for each. Count 1 fills one cell, 2 fills two, 3 fills three, and any other count
     * takes the four-cell path. Cells past those filled keep the layout's own text.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
    	
        // A new row is inflated on every call, so the recycled view argument is replaced and never
        // reused; the holder is attached as the tag but not read back here.
        ViewHolder holder = new ViewHolder();
        
        view = mInflater.inflate(R.layout.riga_tabella,null);
       
        holder.data_ora =  (TextView) view.findViewById(R.id.textView1);
        holder.segnale1 =  (TextView) view.findViewById(R.id.textView2);
        holder.segnale2 =  (TextView) view.findViewById(R.id.textView3);
        holder.segnale3 =  (TextView) view.findViewById(R.id.textView4);
        holder.segnale4 =  (TextView) view.findViewById(R.id.textView5);
 
        view.setTag(holder);
         
        // The timestamp text is shown exactly as getDtLastUpd2 returns it.
        String data_ora_c = picList.get(position).getDtLastUpd2();
        holder.data_ora.setText(data_ora_c);
         
        // Values of this row; index i is paired with segnali_original.get(i), so both lists must
        // be in the same column order.
        ArrayList<Segnale> segnali = picList.get(position).getSegnali();
        
        // All value cells start black, because the rules below only ever switch a value cell to
        // red.
        holder.segnale1.setTextColor(Color.BLACK);
        holder.segnale2.setTextColor(Color.BLACK);
        holder.segnale3.setTextColor(Color.BLACK);
        holder.segnale4.setTextColor(Color.BLACK);
        
        
        
        // Reused for every cell; each path below assigns it before setText, so no text carries
        // over from a previous cell.
        String valore_colonna= "";
       // For example, with three definitions numero_segnali is 3 and the three-cell branch runs,
       // leaving textView5 untouched.
       if (numero_segnali == 1){
        	 // The first value is read outside any try, so every row must carry at least one value
        	 // or getView throws.
        	 Segnale s1 =segnali.get(0);
        	 // A text value wins over the numeric one; null, an empty string and the literal text
        	 // "null" all count as no text and fall through to the numeric value.
        	 if ((s1.getVlValoreStringa() == null) || s1.getVlValoreStringa().isEmpty() || (s1.getVlValoreStringa().equals("null"))){
        		 if (!s1.isVlValoreNumericoNull()){
        		
        		 // The digital flag comes from the definition, not the value, so a column is
        		 // either always ON/OFF or always numeric. Digital columns compare to exactly 1: 1
        		 // shows ON, any other number such as 0, 2 or 0.5 shows OFF.
        		 if (segnali_original.get(0).isFlDigitale()){
        		 	if (s1.getVlValoreNumerico() == 1){
        		 		valore_colonna="ON";	
        		 	
        		 	} else {
        		 		valore_colonna="OFF"; 
        		 	}	
        		 	
        		 } else {
        		 	double val = s1.getVlValoreNumerico();
        		 	int cifre_dec = segnali_original.get(0).getVlCifreDec();
        		 	// Builds a DecimalFormat pattern with cifre_dec zeros after the point: 2 gives
        		 	// "0.00", so 3.14159 shows as 3.14; 0 or a negative count keeps "0" and shows
        		 	// no decimals. The separator follows the default locale.
        		 	String formatter = "0";
        		 	if (cifre_dec >0 ){
        		 		formatter ="0.";        		 	
	        		 	for (int i =0;i<cifre_dec;i++){
	        		 		formatter = formatter+"0";
	        		 	}
        		 	} 
        		 	// DecimalFormat rounds half-even by default, so with no decimals 2.5 shows as
        		 	// 2 and 3.5 as 4.
        		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
        		 	valore_colonna = "" + df2.format(val);	
        		 	
        		 }} else {
        			 // No text and no numeric value: the cell shows ERR in red.
        			 valore_colonna = "ERR";
		        	 holder.segnale1.setTextColor(Color.RED);
        		 }
        	 
        	 } else{
        		 // Text values are shown verbatim, without digital mapping or decimal formatting.
        		 valore_colonna= s1.getVlValoreStringa();
        	 
        	 }
        	 // An anomaly turns the cell red whatever its value, including ON/OFF and formatted
        	 // numbers.
        	 if (s1.isFlInAnomalia()){
		        	 holder.segnale1.setTextColor(Color.RED);
		        }
        	 
        	 holder.segnale1.setText(valore_colonna);
        }
        
       
       
        else  	
        	if (numero_segnali == 2){
       	 // Two columns: the first cell follows the same rules as the one-column case above.
       	 Segnale s1 =segnali.get(0);
       	 if ((s1.getVlValoreStringa() == null) || s1.getVlValoreStringa().isEmpty() || (s1.getVlValoreStringa().equals("null"))){
    		 if (!s1.isVlValoreNumericoNull()){
    		
    		 if (segnali_original.get(0).isFlDigitale()){
    		 	if (s1.getVlValoreNumerico() == 1){
    		 		valore_colonna="ON";	
    		 	
    		 	} else {
    		 		valore_colonna="OFF"; 
    		 	}	
    		 	
    		 } else {
    		 	double val = s1.getVlValoreNumerico();
    		 	Log.i("DIOCANE",""+val);
    		 	int cifre_dec = segnali_original.get(0).getVlCifreDec();
    		 	String formatter = "0";
    		 	if (cifre_dec >0 ){
    		 		formatter ="0.";        		 	
        		 	for (int i =0;i<cifre_dec;i++){
        		 		formatter = formatter+"0";
        		 	}
    		 	} 
    		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
    		 	valore_colonna = "" + df2.format(val);	
    		 	
    		 }} else {
    			 valore_colonna = "ERR";
	        	 holder.segnale1.setTextColor(Color.RED);
    		 }
    	 
    	 } else{
    		 valore_colonna= s1.getVlValoreStringa();
    	 
    	 }
    	 if (s1.isFlInAnomalia()){
	        	 holder.segnale1.setTextColor(Color.RED);
	        }
    	 
       	 holder.segnale1.setText(valore_colonna);
       	 
       	 // The second cell is wrapped so that any exception, such as a row with fewer than two
       	 // values, is caught; the second cell then gets no value while the first stays filled.
       	 try{
       	 
       	 
       	 Segnale s2 =segnali.get(1);
         	 if ((s2.getVlValoreStringa() == null) || s2.getVlValoreStringa().isEmpty() || (s2.getVlValoreStringa().equals("null"))){
     		 if (!s2.isVlValoreNumericoNull()){
     		
     		 if (segnali_original.get(1).isFlDigitale()){
     		 	if (s2.getVlValoreNumerico() == 1){
     		 		valore_colonna="ON";	
     		 	
     		 	} else {
     		 		valore_colonna="OFF"; 
     		 	}	
     		 	
     		 } else {
     		 	double val = s2.getVlValoreNumerico();
     		 	int cifre_dec = segnali_original.get(1).getVlCifreDec();
     		 	String formatter = "0";
     		 	if (cifre_dec >0 ){
     		 		formatter ="0.";        		 	
 	        		 	for (int i =0;i<cifre_dec;i++){
 	        		 		formatter = formatter+"0";
 	        		 	}
     		 	} 
     		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
     		 	valore_colonna = "" + df2.format(val);	
     		 	
     		 }} else {
     			 valore_colonna = "ERR";
 	        	 holder.segnale2.setTextColor(Color.RED);
     		 }
     	 
     	 } else{
     		 valore_colonna= s2.getVlValoreStringa();
     	 
     	 }
     	 if (s2.isFlInAnomalia()){
 	        	 holder.segnale2.setTextColor(Color.RED);
 	        }
     	 
     	 
     	 
        
       	 holder.segnale2.setText(valore_colonna);
       	 
       	
        	 // Runs only if the second cell was filled without an exception.
        	 holder.data_ora.setTextColor(Color.BLACK);
       	 }catch (Exception e){
       		 
       	 }
       	 
		
        }else
        	if (numero_segnali == 3){
           	 // Three columns: cell 1 as above, then cells 2 and 3 in separate try blocks.
           	 Segnale s1 =segnali.get(0);
           	 if ((s1.getVlValoreStringa() == null) || s1.getVlValoreStringa().isEmpty() || (s1.getVlValoreStringa().equals("null"))){
        		 if (!s1.isVlValoreNumericoNull()){
        		
        		 if (segnali_original.get(0).isFlDigitale()){
        		 	if (s1.getVlValoreNumerico() == 1){
        		 		valore_colonna="ON";	
        		 	
        		 	} else {
        		 		valore_colonna="OFF"; 
        		 	}	
        		 	
        		 } else {
        		 	double val = s1.getVlValoreNumerico();
        		 	Log.i("DIOCANE",""+val);
        		 	int cifre_dec = segnali_original.get(0).getVlCifreDec();
        		 	String formatter = "0";
        		 	if (cifre_dec >0 ){
        		 		formatter ="0.";        		 	
    	        		 	for (int i =0;i<cifre_dec;i++){
    	        		 		formatter = formatter+"0";
    	        		 	}
        		 	} 
        		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
        		 	valore_colonna = "" + df2.format(val);	
        		 	
        		 }} else {
        			 valore_colonna = "ERR";
		        	 holder.segnale1.setTextColor(Color.RED);
        		 }
        	 
        	 } else{
        		 valore_colonna= s1.getVlValoreStringa();
        	 
        	 }
        	 if (s1.isFlInAnomalia()){
		        	 holder.segnale1.setTextColor(Color.RED);
		        }
        	 
           	 holder.segnale1.setText(valore_colonna);
           	 
           	try{
           	 
           	 
           	 Segnale s2 =segnali.get(1);
             	 if ((s2.getVlValoreStringa() == null) || s2.getVlValoreStringa().isEmpty() || (s2.getVlValoreStringa().equals("null"))){
         		 if (!s2.isVlValoreNumericoNull()){
         		
         		 if (segnali_original.get(1).isFlDigitale()){
         		 	if (s2.getVlValoreNumerico() == 1){
         		 		valore_colonna="ON";	
         		 	
         		 	} else {
         		 		valore_colonna="OFF"; 
         		 	}	
         		 	
         		 } else {
         		 	double val = s2.getVlValoreNumerico();
         		 	int cifre_dec = segnali_original.get(1).getVlCifreDec();
         		 	String formatter = "0";
         		 	if (cifre_dec >0 ){
         		 		formatter ="0.";        		 	
     	        		 	for (int i =0;i<cifre_dec;i++){
     	        		 		formatter = formatter+"0";
     	        		 	}
         		 	} 
         		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
         		 	valore_colonna = "" + df2.format(val);	
         		 	
         		 }} else {
         			 valore_colonna = "ERR";
     	        	 holder.segnale2.setTextColor(Color.RED);
         		 }
         	 
         	 } else{
         		 valore_colonna= s2.getVlValoreStringa();
         	 
         	 }
         	 if (s2.isFlInAnomalia()){
     	        	 holder.segnale2.setTextColor(Color.RED);
     	        }
            
           	 holder.segnale2.setText(valore_colonna);
           	 
           	
              
           	}catch (Exception e){
           	 
           	}
           	
           	
           	// Separate from the block above, so a failure in cell 2 does not stop cell 3 from
           	// being filled.
           	try{     
               	Segnale s3 =segnali.get(2);
                	 if ((s3.getVlValoreStringa() == null) || s3.getVlValoreStringa().isEmpty() || (s3.getVlValoreStringa().equals("null"))){
            		 if (!s3.isVlValoreNumericoNull()){
            		
            		 if (segnali_original.get(2).isFlDigitale()){
            		 	if (s3.getVlValoreNumerico() == 1){
            		 		valore_colonna="ON";	
            		 	
            		 	} else {
            		 		valore_colonna="OFF"; 
            		 	}	
            		 	
            		 } else {
            		 	double val = s3.getVlValoreNumerico();
            		 	int cifre_dec = segnali_original.get(2).getVlCifreDec();
            		 	String formatter = "0";
            		 	if (cifre_dec >0 ){
            		 		formatter ="0.";        		 	
        	        		 	for (int i =0;i<cifre_dec;i++){
        	        		 		formatter = formatter+"0";
        	        		 	}
            		 	} 
            		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
            		 	valore_colonna = "" + df2.format(val);	
            		 	
            		 }} else {
            			 valore_colonna = "ERR";
        	        	 holder.segnale3.setTextColor(Color.RED);
            		 }
            	 
            	 } else{
            		 valore_colonna= s3.getVlValoreStringa();
            	 
            	 }
            	 if (s3.isFlInAnomalia()){
        	        	 holder.segnale3.setTextColor(Color.RED);
        	        }
               
              	 holder.segnale3.setText(valore_colonna);
              	 
              	holder.data_ora.setTextColor(Color.BLACK);
                
              	}catch (Exception e){
              	 
              	}
           	
           	
           	
              
           	
            } else{
        	 // Any other count, including 0 or more than four, takes this path, which renders at
        	 // most the first four values; values past the fourth are never shown.
        	 Segnale s1 =segnali.get(0);
        	 if ((s1.getVlValoreStringa() == null) || s1.getVlValoreStringa().isEmpty() || (s1.getVlValoreStringa().equals("null"))){
        		 if (!s1.isVlValoreNumericoNull()){
        		
        		 if (segnali_original.get(0).isFlDigitale()){
        		 	if (s1.getVlValoreNumerico() == 1){
        		 		valore_colonna="ON";	
        		 	
        		 	} else {
        		 		valore_colonna="OFF"; 
        		 	}	
        		 	
        		 } else {
        		 	double val = s1.getVlValoreNumerico();
        		 	int cifre_dec = segnali_original.get(0).getVlCifreDec();
        		 	String formatter = "0";
        		 	if (cifre_dec >0 ){
        		 		formatter ="0.";        		 	
	        		 	for (int i =0;i<cifre_dec;i++){
	        		 		formatter = formatter+"0";
	        		 	}
        		 	} 
        		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
        		 	valore_colonna = "" + df2.format(val);	
        		 	
        		 }} else {
        			 valore_colonna = "ERR";
		        	 holder.segnale1.setTextColor(Color.RED);
        		 }
        	 
        	 } else{
        		 valore_colonna= s1.getVlValoreStringa();
        	 
        	 }
        	 if (s1.isFlInAnomalia()){
		        	 holder.segnale1.setTextColor(Color.RED);
		        }
        	 
        	 holder.segnale1.setText(valore_colonna);
        	 
        	 // Cells 2 to 4 each have their own try, so a row with only two values still shows
        	 // cells 1 and 2 and leaves 3 and 4 unset.
        	 try{
                 	Segnale s2 =segnali.get(1);
                  	 if ((s2.getVlValoreStringa() == null) || s2.getVlValoreStringa().isEmpty() || (s2.getVlValoreStringa().equals("null"))){
              		 if (!s2.isVlValoreNumericoNull()){
              		
              		 if (segnali_original.get(1).isFlDigitale()){
              		 	if (s2.getVlValoreNumerico() == 1){
              		 		valore_colonna="ON";	
              		 	
              		 	} else {
              		 		valore_colonna="OFF"; 
              		 	}	
              		 	
              		 } else {
              		 	double val = s2.getVlValoreNumerico();
              		 	int cifre_dec = segnali_original.get(1).getVlCifreDec();
              		 	String formatter = "0";
              		 	if (cifre_dec >0 ){
              		 		formatter ="0.";        		 	
          	        		 	for (int i =0;i<cifre_dec;i++){
          	        		 		formatter = formatter+"0";
          	        		 	}
              		 	} 
              		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
              		 	valore_colonna = "" + df2.format(val);	
              		 	
              		 }} else {
              			 valore_colonna = "ERR";
          	        	 holder.segnale2.setTextColor(Color.RED);
              		 }
              	 
              	 } else{
              		 valore_colonna= s2.getVlValoreStringa();
              	 
              	 }
              	 if (s2.isFlInAnomalia()){
          	        	 holder.segnale2.setTextColor(Color.RED);
          	        }
                 
                	 holder.segnale2.setText(valore_colonna);
                	 
                	  
                 }catch (Exception e){
                 	 
                 }
        	 
        	 try{     
               	Segnale s3 =segnali.get(2);
                	 if ((s3.getVlValoreStringa() == null) || s3.getVlValoreStringa().isEmpty() || (s3.getVlValoreStringa().equals("null"))){
            		 if (!s3.isVlValoreNumericoNull()){
            		
            		 if (segnali_original.get(2).isFlDigitale()){
            		 	if (s3.getVlValoreNumerico() == 1){
            		 		valore_colonna="ON";	
            		 	
            		 	} else {
            		 		valore_colonna="OFF"; 
            		 	}	
            		 	
            		 } else {
            		 	double val = s3.getVlValoreNumerico();
            		 	int cifre_dec = segnali_original.get(2).getVlCifreDec();
            		 	String formatter = "0";
            		 	if (cifre_dec >0 ){
            		 		formatter ="0.";        		 	
        	        		 	for (int i =0;i<cifre_dec;i++){
        	        		 		formatter = formatter+"0";
        	        		 	}
            		 	} 
            		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
            		 	valore_colonna = "" + df2.format(val);	
            		 	
            		 }} else {
            			 valore_colonna = "ERR";
        	        	 holder.segnale3.setTextColor(Color.RED);
            		 }
            	 
            	 } else{
            		 valore_colonna= s3.getVlValoreStringa();
            	 
            	 }
            	 if (s3.isFlInAnomalia()){
        	        	 holder.segnale3.setTextColor(Color.RED);
        	        }
               
              	 holder.segnale3.setText(valore_colonna);
                
              	}catch (Exception e){
              	 
              	}
        	 
        	 
        	 
           	 try{     
                   	Segnale s4 =segnali.get(3);
                    	 if ((s4.getVlValoreStringa() == null) || s4.getVlValoreStringa().isEmpty() || (s4.getVlValoreStringa().equals("null"))){
                		 if (!s4.isVlValoreNumericoNull()){
                		
                		 if (segnali_original.get(3).isFlDigitale()){
                		 	if (s4.getVlValoreNumerico() == 1){
                		 		valore_colonna="ON";	
                		 	
                		 	} else {
                		 		valore_colonna="OFF"; 
                		 	}	
                		 	
                		 } else {
                		 	double val = s4.getVlValoreNumerico();
                		 	int cifre_dec = segnali_original.get(3).getVlCifreDec();
                		 	String formatter = "0";
                		 	if (cifre_dec >0 ){
                		 		formatter ="0.";        		 	
            	        		 	for (int i =0;i<cifre_dec;i++){
            	        		 		formatter = formatter+"0";
            	        		 	}
                		 	} 
                		 	DecimalFormat df2 = new DecimalFormat(formatter);        		 
                		 	valore_colonna = "" + df2.format(val);	
                		 	
                		 }} else {
                			 valore_colonna = "ERR";
            	        	 holder.segnale4.setTextColor(Color.RED);
                		 }
                	 
                	 } else{
                		 valore_colonna= s4.getVlValoreStringa();
                	 
                	 }
                	 if (s4.isFlInAnomalia()){
            	        	 holder.segnale4.setTextColor(Color.RED);
            	        }
                   
                  	 holder.segnale4.setText(valore_colonna);
                  	// Runs only if the fourth cell was filled without an exception.
                  	holder.data_ora.setTextColor(Color.BLACK);
                    
                  	}catch (Exception e){
                  	 
                  	}
              
        	 
        }
		// Returns the freshly inflated row with its holder as tag.
		return view;

    }
 
   
  
}
