/*
 * Holds one detail row with its row type, Periferica, Segnale, refresh value and last-update text;
 * only the last-update getter does any work, reformatting the stored text for display.
 */
package it.xeo4.rilheva.datasource;

import android.net.ParseException;
import android.util.Log;


public class DataRigaDettaglio {
	private String cdCustom;
	/**
	 * These four fields are package-private, so code in this package reading last_update directly
	 * gets the raw text rather than the reformatted one.
	 */
	int tipo_riga;
	Periferica periferica;
	Segnale segnale;
	String last_update;
	private int refresh =0;
	
	public int getRefresh() {
		return refresh;
	}
	public void setRefresh(int refresh) {
		this.refresh = refresh;
	}
	public String getCdCustom() {
		return cdCustom;
	}
	public void setCdCustom(String cdCustom) {
		this.cdCustom = cdCustom;
	}
		
	/**
	 * Rebuilds the text as its first 10 characters, a space, and characters 11 to 18. For example
	 * "2020-01-02T03:04:05Z" becomes "2020-01-02 03:04:05". A null or shorter value throws, and
	 * the raw last_update is returned unchanged.
	 */
	public String getLast_update() {
		String res = "";
		
		try {
			String la_data = this.last_update;
      
            // Index 10, the separator between date and time, is dropped and replaced by a space.
            String data_p1 = la_data.substring(0, 10);
            String data_p2 = la_data.substring(11, 19 );
      
            Log.i("DATADOK",data_p1+" "+data_p2);
            res = data_p1+" "+data_p2; 
            Log.i("KKKK",res);
        } catch (ParseException e) {
            e.printStackTrace();
            return last_update;
        }catch (Exception e){
        	return last_update;
        }
     
		return res;
	}
	public void setLast_update(String last_update) {
		this.last_update = last_update;
	}
	public Periferica getPeriferica() {
		return periferica;
	}
	public void setPeriferica(Periferica periferica) {
		this.periferica = periferica;
	}
	public Segnale getSegnale() {
		return segnale;
	}
	public void setSegnale(Segnale segnale) {
		this.segnale = segnale;
	}
	public int getTipo_riga() {
		return tipo_riga;
	}
	public void setTipo_riga(int tipo_riga) {
		this.tipo_riga = tipo_riga;
	}
}
