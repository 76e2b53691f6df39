/*
 * Carries a login reply as a token, an int status and an error text, all set through setters after
 * the empty constructor.
 */
package it.xeo4.rilheva.datasource;

/**
 * Login response object 
 */

public class DataLoginResponse {	
	private String tokenGuid;
	/**
	 * Stays 0 until setStato is called.
	 */
	private int stato; 
	private String error;
	public DataLoginResponse() {		 
	} 
	
	public String getTokenGuid() {
		return tokenGuid;
	}
	public void setTokenGuid(String tokenGuid) {
		this.tokenGuid = tokenGuid;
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
