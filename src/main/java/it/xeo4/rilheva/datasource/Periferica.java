/*
 * Describes one peripheral of a plant: a numeric code, an ordering value, a description, an error
 * flag with its text, and the signals it owns. It has plain getters and setters with no checks. It
 * is Serializable, which works because Segnale is Serializable too.
 */
package it.xeo4.rilheva.datasource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean che rapresenta una periferica
 */

public class Periferica implements Serializable {
	
	private int cdPeriferica;
	private int vlOrdine;
	private String dePeriferica;
	/**
	 * Nothing here ties flInErrore to deErrore; either one can be set without the other.
	 */
	private boolean flInErrore;
	private String deErrore;
	private ArrayList<Segnale> segnali;
	
	public int getCdPeriferica() {
		return cdPeriferica;
	}

	public void setCdPeriferica(int cdPeriferica) {
		this.cdPeriferica = cdPeriferica;
	}

	public String getDePeriferica() {
		return dePeriferica;
	}

	public void setDePeriferica(String dePeriferica) {
		this.dePeriferica = dePeriferica;
	}

	public int getVlOrdine() {
		return vlOrdine;
	}

	public void setVlOrdine(int vlOrdine) {
		this.vlOrdine = vlOrdine;
	}

	public boolean isFlInErrore() {
		return flInErrore;
	}

	public void setFlInErrore(boolean flInErrore) {
		this.flInErrore = flInErrore;
	}
	
	public String getDeErrore() {
		return deErrore;
	}

	public void setDeErrore(String deErrore) {
		this.deErrore = deErrore;
	}

	public ArrayList<Segnale> getSegnali() {
		return segnali;
	}

	public void setSegnali(ArrayList<Segnale> segnali) {
		this.segnali = segnali;
	}


	
}
