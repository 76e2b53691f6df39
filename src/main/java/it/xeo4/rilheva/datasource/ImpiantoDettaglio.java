/*
 * Holds the detail reply for one plant: its peripherals, its signals, a delay flag and two update
 * timestamps. The two timestamp getters reformat on read in different ways. getDtLastUpd slices a
 * fixed-position string and falls back to the raw value on any error. getTimeStampLastUpdate
 * parses a value with a 'T' separator. Unlike Impianto, the class is not Serializable, even though
 * its list elements are.
 */
package it.xeo4.rilheva.datasource;

import android.net.ParseException;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Bean che rappresenta la risposta di Impianto al webservice
 */

public class ImpiantoDettaglio {
	private String cdCustom;
	private String dtLastUpd;
	private boolean flInRitardo;
	private String timeStampLastUpdate;
	private ArrayList<Periferica> elencoPeriferiche;
	private ArrayList<Segnale> elencoSegnali;
	
	
	public String getCdCustom() {
		return cdCustom;
	}
	
	public void setCdCustom(String cdCustom) {
		this.cdCustom = cdCustom;
	}
	

	/**
	 * Example: "2014-08-01 09:32:25" returns "01-08-2014 09:32:25". The character at index 10 is
	 * skipped, so a 'T' separator is accepted too. A null value, or one with fewer than 19
	 * characters, returns the raw value.
	 */
	public String getDtLastUpd() {
		
		String data;
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			String  la_data;
			 la_data=dtLastUpd;
			String data_p1=la_data.substring(0,10); //esempio:2014-08-01
			String data_p2=la_data.substring(11,19); // esempio:09:32:25
			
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
	 * Reads the date and time up to the seconds, e.g. "2014-08-01T09:32:25.123456" becomes
	 * "01-08-2014 09:32:25". Any fraction after the seconds is left unread (the output has none), as
	 * the pattern letter S would read six digits as a millisecond count and shift the time.
	 */
	public String getTimeStampLastUpdate() {
		
		String data;
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		// A value with a space instead of 'T', or any other text that does not match the pattern
		// from its start, ends in the java.text.ParseException branch and is returned unchanged.
		try{
			Date d;
			d = sdf.parse(timeStampLastUpdate);
		    SimpleDateFormat sd=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		    data=sd.format(d);		    
		   
		}catch (ParseException e) {
		    e.printStackTrace();		   
		    data=timeStampLastUpdate;
		} catch (java.text.ParseException e) {
		    e.printStackTrace();
		    data=timeStampLastUpdate;
		} 
		
		
		return data;
	}
	public void setTimeStampLastUpdate(String timeStampLastUpdate) {
		this.timeStampLastUpdate = timeStampLastUpdate;
	}
	public ArrayList<Periferica> getElencoPeriferiche() {
		return elencoPeriferiche;
	}
	public void setElencoPeriferiche(ArrayList<Periferica> elencoPeriferiche) {
		this.elencoPeriferiche = elencoPeriferiche;
	}
	public ArrayList<Segnale> getElencoSegnali() {
		return elencoSegnali;
	}
	public void setElencoSegnali(ArrayList<Segnale> elencoSegnali) {
		this.elencoSegnali = elencoSegnali;
	}
}
