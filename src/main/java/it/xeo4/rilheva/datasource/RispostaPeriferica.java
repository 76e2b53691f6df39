/*
 * Wraps the peripheral-list reply for one plant code: a status, error text and the list of
 * Periferica, all stored as given with no checks. It is Serializable, and so are its Periferica
 * elements and their Segnale lists.
 */
package it.xeo4.rilheva.datasource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean che rapresenta la risposta del webservice per periferiche
 */
public class RispostaPeriferica implements Serializable {
	
	private String cdCustom;
	private int stato;
	private String error;
	private ArrayList<Periferica> elenco_periferiche;	
	
	
	public ArrayList<Periferica> getElenco_periferiche() {
		return elenco_periferiche;
	}
	public void setElenco_periferiche(ArrayList<Periferica> elenco_periferiche) {
		this.elenco_periferiche = elenco_periferiche;
	}
	public String getCdCustom() {
		return cdCustom;
	}
	public void setCdCustom(String cdCustom) {
		this.cdCustom = cdCustom;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public int getStato() {
		return stato;
	}
	public void setStato(int stato) {
		this.stato = stato;
	}
	
	
}
