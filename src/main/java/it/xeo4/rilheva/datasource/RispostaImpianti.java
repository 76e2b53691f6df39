/*
 * Wraps the plant-list reply: the list of Impianto, three counters, and a status code with error
 * text. The counters are stored as delivered; nothing here derives them from the list or checks
 * that they match its size.
 */
package it.xeo4.rilheva.datasource;

import java.util.ArrayList;

/**
 * Bean che rappresenta la risposta dell'impianto al webservice
 */

public class RispostaImpianti {
	
	/**
	 * Has no access modifier, so other classes in this package can read or replace the list
	 * directly, bypassing the setter.
	 */
	ArrayList<Impianto> impianti;
	private int impiantiOnline;
	private int impiantiOffline;
	private int impiantiInAnomalia;
	private int stato;
	private String errore;
	
	
	public ArrayList<Impianto> getImpianti() {
		return impianti;
	}
	public void setImpianti(ArrayList<Impianto> impianti) {
		this.impianti = impianti;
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
	public int getImpiantiInAnomalia() {
		return impiantiInAnomalia;
	}
	public void setImpiantiInAnomalia(int impiantiInAnomalia) {
		this.impiantiInAnomalia = impiantiInAnomalia;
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
	
	
}
