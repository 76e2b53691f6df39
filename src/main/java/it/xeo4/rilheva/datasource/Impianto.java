/*
 * Holds one plant's summary record as plain fields with getters and setters. It is serializable
 * together with its list of ImpiantoAnomalie. Only getDataOraUltimoPolling does any work: it
 * reformats the stored timestamp on each read, while the setter keeps the raw string untouched.
 */
package it.xeo4.rilheva.datasource;

import android.net.ParseException;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Bean che rapresenta un impianto, versione short (Nella home)
 */

public class Impianto implements Serializable {
	
	private String cdCustom;
	private String cdImei;
	private boolean flSnapShotAggiornabile;
	private String descrizione;
	private String pathSito;
	private String cdSito;
	private int stato;
	private String dataOraUltimoPolling;
	private String descrizioneUltimoDato;
	/**
	 * Java serialization of this object needs each element to be serializable, and
	 * ImpiantoAnomalie implements Serializable.
	 */
	private ArrayList<ImpiantoAnomalie> elenco_anomalie;
	
	public String getCdCustom() {
		return cdCustom;
	}

	public void setCdCustom(String cdCustom) {
		this.cdCustom = cdCustom;
	}

	public boolean isFlSnapShotAggiornabile() {
		return flSnapShotAggiornabile;
	}

	public void setFlSnapShotAggiornabile(boolean flSnapShotAggiornabile) {
		this.flSnapShotAggiornabile = flSnapShotAggiornabile;
	}

	public String getCdImei() {
		return cdImei;
	}


	public void setCdImei(String cdImei) {
		this.cdImei = cdImei;
	}
	
	public String getDescrizione() {
		return descrizione;
	}
	
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	public String getCdSito() {
		return cdSito;
	}

	public void setCdSito(String cdSito) {
		this.cdSito = cdSito;
	}

	public String getPathSito() {
		return pathSito;
	}

	public void setPathSito(String pathSito) {
		this.pathSito = pathSito;
	}

	public int getStato() {
		return stato;
	}

	public void setStato(int stato) {
		this.stato = stato;
	}
	
	
	/**
	 * Cuts the stored text into the date (chars 0-9) and the time (chars 11-18), skipping whatever
	 * separator sits at index 10, so either a space or a 'T' works. Example: "2014-08-01 09:32:25"
	 * gives "01-08-2014 09:32", dropping the seconds. Parsing and formatting both use the default
	 * time zone, so the clock time is not shifted.
	 */
	public String getDataOraUltimoPolling() {	
		String la_data=dataOraUltimoPolling;
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			String data_p1=la_data.substring(0,10); //esempio:2014-08-01
			String data_p2=la_data.substring(11,19); // esempio:09:32:25
			
			Date d;
			d = sdf.parse(data_p1+" "+data_p2);
		    SimpleDateFormat sd=new SimpleDateFormat("dd-MM-yyyy HH:mm");
		    String data2=sd.format(d);
		    
		    Log.i("DIOOOOOO", data2);
		    la_data=data2;
		}catch (ParseException e) {
		    e.printStackTrace();
		    
		} catch (java.text.ParseException e) {
		    e.printStackTrace();
		} catch(Exception e){
		
			// A null value or a string shorter than 19 characters throws from substring and lands
			// here, so the raw stored value (possibly null) is returned as it is. The two parse
			// branches above return it as well, because la_data still holds it.
			la_data=dataOraUltimoPolling;
		}
		
		
		return la_data;
	}
	
	
	

	public void setDataOraUltimoPolling(String dataOraUltimoPolling) {
		this.dataOraUltimoPolling = dataOraUltimoPolling;
	}

	public String getDescrizioneUltimoDato() {
		return descrizioneUltimoDato;
	}
	public void setDescrizioneUltimoDato(String descrizioneUltimoDato) {
		this.descrizioneUltimoDato = descrizioneUltimoDato;
	}
	public ArrayList<ImpiantoAnomalie> getElenco_anomalie() {
		return elenco_anomalie;
	}

	public void setElenco_anomalie(ArrayList<ImpiantoAnomalie> elenco_anomalie) {
		this.elenco_anomalie = elenco_anomalie;
	}
	
}
