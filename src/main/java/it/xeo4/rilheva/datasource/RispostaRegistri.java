package it.xeo4.rilheva.datasource;

import java.util.ArrayList;

/**
 * Classe che rapresenta la risposta del webservice al medoto per l'ottenimento dei registri
 */
public class RispostaRegistri  {
	
	private ArrayList<DataRegistri> registri;
	private int stato;
	private String error;
	
	public ArrayList<DataRegistri> getRegistri() {
		return registri;
	}
	public void setRegistri(ArrayList<DataRegistri> registri) {
		this.registri = registri;
	}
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

	
}
