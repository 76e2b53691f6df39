package it.xeo4.rilheva.datasource;

import java.io.Serializable;

/**
 * Bean che rappresenta un valore ammesso di un registro a parametri
 */

public class DataRegistri implements Serializable {
	
	private String description;
	private double valore;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public double getValore() {
		return valore;
	}
	public void setValore(double valore) {
		this.valore = valore;
	}
	
}
