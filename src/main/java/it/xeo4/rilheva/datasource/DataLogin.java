/*
 * Holds login credentials and a token as plain mutable fields, filled either through the
 * four-argument constructor or through the setters after the empty constructor.
 */
package it.xeo4.rilheva.datasource;

/**
 * Login data object 
 */

public class DataLogin {	
	/**
	 * Fields are protected, so subclasses and same-package code can read them without the getters.
	 */
	protected String codiceCliente;
	protected String codiceUtente;
	protected String password;
	protected String myToken;
	
	
	public DataLogin() {		 
	} 
	
	/**
	 * Assigns the four values as given, with no checks, so any may be null or empty.
	 */
	public DataLogin(String codiceCliente, String codiceUtente,String password,String myToken) {
		this.codiceCliente = codiceCliente;
		this.codiceUtente = codiceUtente;
		this.password = password;
		this.myToken = myToken;
	}
	public String getMyToken() {
		return myToken;
	}

	public void setMyToken(String mytoken) { 
		this.myToken = mytoken;
	}
	public String getCodiceCliente() {
		return codiceCliente;
	}

	public void setCodiceCliente(String codiceCliente) {
		this.codiceCliente = codiceCliente;
	}

	public String getCodiceUtente() {
		return codiceUtente;
	}

	public void setCodiceUtente(String codiceUtente) {
		this.codiceUtente = codiceUtente;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	

	
 
	
	

	
	
	
}// End of class DataLogin
