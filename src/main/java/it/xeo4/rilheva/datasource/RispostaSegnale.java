/*
 * Wraps the signal reply for one plant: the status, error text, delay flag, Segnale list and
 * last-update time. The setter stores the raw time, which is then read in two shapes: a
 * reformatted full date-time and the bare tail after the date.
 */
package it.xeo4.rilheva.datasource;

import android.net.ParseException;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Bean che rappresenta la risposta di un segnali al webservice
 */

public class RispostaSegnale implements Serializable {
	
	private String cdCustom;
	private String dtLastUpd;
	private boolean flInRitardo;
	private int stato;
	private String errore;
	private ArrayList<Segnale> segnali;
	
	
	public ArrayList<Segnale> getSegnali() {
		return segnali;
	}
	

	public void setSegnali(ArrayList<Segnale> segnali) {
		this.segnali = segnali;
	}

	public int getStato() {
		return stato;
	}


	public void setStato(int stato) {
		this.stato = stato;
	}


	public String getErrore() {
		return errore;
	}


	public void setErrore(String errore) {
		this.errore = errore;
	}


	public String getCdCustom() {
		return cdCustom;
	}


	public void setCdCustom(String cdCustom) {
		this.cdCustom = cdCustom;
	}


	/**
	 * Example: "2014-08-01 09:32:25" returns "01-08-2014 09:32:25". A null value or a string under
	 * 19 characters returns the raw value through the catch-all branch.
	 */
	public String getDtLastUpd()  {		
		String data;
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			 String data_p1=dtLastUpd.substring(0,10); //esempio:2014-08-01
			String data_p2=dtLastUpd.substring(11,19); // esempio:09:32:25
			
			Date d;
			d = sdf.parse(data_p1+" "+data_p2);
		    SimpleDateFormat sd=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		    data=sd.format(d);		    
		    Log.i("DATAORAPOLLING2", data);
		   
		}catch (ParseException e) {
		    e.printStackTrace();		   
		    data=dtLastUpd;
		} catch (java.text.ParseException e) {
		    e.printStackTrace();
		    data=dtLastUpd;
		} catch(Exception e){
		
			data=dtLastUpd;
		}
		
		
		
		
		return data;
	}
	
	public void setDtLastUpd(String dtLastUpd) {
		this.dtLastUpd = dtLastUpd;
	}


	public boolean isFlInRitardo() {
		return flInRitardo;
	}


	public void setFlInRitardo(boolean flInRitardo) {
		this.flInRitardo = flInRitardo;
	}
	
	/**
	 * Returns everything from index 11 onward, unformatted: "2014-08-01 09:32:25" gives
	 * "09:32:25", and any trailing fraction is kept. No exception is caught here, so dtLastUpd
	 * must be non-null and at least 11 characters long.
	 */
	public String getDtLastUpd2() {
		String data_p2=dtLastUpd.substring(11);
		
		return data_p2;
	}

}
