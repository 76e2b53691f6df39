/*
 * Carries one anomaly of a plant, a timestamp and a description, and is serializable so it can
 * travel inside Impianto's list.
 */
package it.xeo4.rilheva.datasource;

import android.net.ParseException;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bean che rappresenta un'anomalia di un impianto
 */

public class ImpiantoAnomalie implements Serializable {
	
	private String dataOraAnomalia;
	private String descrizione;
	
	/**
	 * Uses the same slicing as Impianto's polling date but keeps the seconds: "2014-08-01
	 * 09:32:25" becomes "01-08-2014 09:32:25". Any failure, including null or a too-short string,
	 * returns the stored text unchanged.
	 */
	public String getDataOraAnomalia()  {
		String la_data;
		
		// A fresh formatter per call means no SimpleDateFormat instance is shared between calls or
		// threads.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			 la_data=dataOraAnomalia;
			String data_p1=la_data.substring(0,10); //esempio:2014-08-01
			String data_p2=la_data.substring(11,19); // esempio:09:32:25
			
			Date d;
			d = sdf.parse(data_p1+" "+data_p2);
		    SimpleDateFormat sd=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		    String data2=sd.format(d);		    
		    Log.i("DATAORAPOLLING2", data2);
		    la_data=data2;
		}catch (ParseException e) {
		    e.printStackTrace();
		    la_data=dataOraAnomalia;
		} catch (java.text.ParseException e) {
		    e.printStackTrace();
		    la_data=dataOraAnomalia;
		} catch(Exception e){
		
			la_data=dataOraAnomalia;
		}
		
		
		
		return la_data;
		
	}
	public void setDataOraAnomalia(String dataOraAnomalia) {
		this.dataOraAnomalia = dataOraAnomalia;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	
}
