/*
 * Holds one site with its code, description and path, plus six plant counters in two groups: a
 * plain set and a Globali set. It has getters and setters only and is Serializable. Nothing here
 * derives one counter group from the other or checks them against each other.
 */
package it.xeo4.rilheva.datasource;

import java.io.Serializable;

/**
 * Bean che rapresenta un sito
 */
public class Sito implements Serializable{
	
	private String cdSito;
	private String descrizione;
	private String pathSito;
	private int impiantiOnline;
	private int impiantiOffline;
	private int impiantiAnomalia;
	/**
	 * The Globali counters are fields separate from the three above. Each pair, such as
	 * impiantiOnline and impiantiOnlineGlobali, is set independently.
	 */
	private int impiantiOnlineGlobali;
	/**
	 * The getter and setter for this field are spelled OffLine with a capital L, unlike
	 * getImpiantiOffline above, so callers must use that exact spelling.
	 */
	private int impiantiOffLineGlobali;
	private int impiantiAnomaliaGlobali;
	
	public String getCdSito() {
		return cdSito;
	}
	public void setCdSito(String cdSito) {
		this.cdSito = cdSito;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public String getPathSito() {
		return pathSito;
	}
	public void setPathSito(String pathSito) {
		this.pathSito = pathSito;
	}
	public int getImpiantiOnline() {
		return impiantiOnline;
	}
	public void setImpiantiOnline(int impiantiOnline) {
		this.impiantiOnline = impiantiOnline;
	}
	public int getImpiantiOffline() {
		return impiantiOffline;
	}
	public void setImpiantiOffline(int impiantiOffline) {
		this.impiantiOffline = impiantiOffline;
	}
	public int getImpiantiAnomalia() {
		return impiantiAnomalia;
	}
	public void setImpiantiAnomalia(int impiantiAnomalia) {
		this.impiantiAnomalia = impiantiAnomalia;
	}
	public int getImpiantiOnlineGlobali() {
		return impiantiOnlineGlobali;
	}
	public void setImpiantiOnlineGlobali(int impiantiOnlineGlobali) {
		this.impiantiOnlineGlobali = impiantiOnlineGlobali;
	}
	public int getImpiantiOffLineGlobali() {
		return impiantiOffLineGlobali;
	}
	public void setImpiantiOffLineGlobali(int impiantiOffLineGlobali) {
		this.impiantiOffLineGlobali = impiantiOffLineGlobali;
	}
	public int getImpiantiAnomaliaGlobali() {
		return impiantiAnomaliaGlobali;
	}
	public void setImpiantiAnomaliaGlobali(int impiantiAnomaliaGlobali) {
		this.impiantiAnomaliaGlobali = impiantiAnomaliaGlobali;
	}

}
