/*
 * Holds one top-level row: an id, a row type, a name, sampling and anomaly texts, and the Impianto
 * and Sito it refers to, all set and read through plain accessors with no checks.
 */
package it.xeo4.rilheva.datasource;

public class DataRigaRoot {
	private String id;
	/**
	 * Defaults to 0, and the object fields to null, until their setters run.
	 */
	private int tipo_riga;
	private String nome;
	private String campionamento;
	private String anomalie;
	private Impianto impianto;
	private Sito sito;
	
	public Impianto getImpianto() {
		return impianto;
	}
	public void setImpianto(Impianto impianto) {
		this.impianto = impianto;
	}
	public Sito getSito() {
		return sito;
	}
	public void setSito(Sito sito) {
		this.sito = sito;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getTipo_riga() {
		return tipo_riga;
	}
	public void setTipo_riga(int tipo_riga) {
		this.tipo_riga = tipo_riga;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCampionamento() {
		return campionamento;
	}
	public void setCampionamento(String campionamento) {
		this.campionamento = campionamento;
	}
	public String getAnomalie() {
		return anomalie;
	}
	public void setAnomalie(String anomalie) {
		this.anomalie = anomalie;
	}
}
