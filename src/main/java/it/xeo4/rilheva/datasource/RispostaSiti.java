package it.xeo4.rilheva.datasource;

import java.util.ArrayList;

/**
 * Bean che rappresenta la risposta del webservice per i siti: il sito richiesto e i suoi figli
 */

public class RispostaSiti {
	
	private int stato;
	private String error;
	private Sito sitoPadre;
	private ArrayList<Sito> sitiFigli;
	
	public int getStato() {
		return stato;
	}
	public void setStato(int stato) {
		this.stato = stato;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
	public Sito getSitoPadre() {
		return sitoPadre;
	}
	public void setSitoPadre(Sito sitoPadre) {
		this.sitoPadre = sitoPadre;
	}
	public ArrayList<Sito> getSitiFigli() {
		return sitiFigli;
	}
	public void setSitiFigli(ArrayList<Sito> sitiFigli) {
		this.sitiFigli = sitiFigli;
	}
	
}
