/*
 * Describes one process signal: its peripheral, order, label, unit, current value as a number or a
 * string, allowed range, decimals and a set of flags. Almost every member is a plain getter or
 * setter. compareTo is the one with logic, and it gives a sort order based only on the
 * flScrivibile and flDigitale flags.
 */
package it.xeo4.rilheva.datasource;

import java.io.Serializable;

/**
 * Bean che rapresenta un segnale di processo(anagrafica)
 */
public class Segnale implements Serializable,Comparable<Segnale>{
	
	private int cdPeriferica;
	private int vlOrdine;
	private String deSegnale;
	private String deUM;
	/**
	 * A primitive double that defaults to 0.0 and cannot be null. vlValoreNumericoNull is stored
	 * separately beside it, and nothing here keeps the two in step.
	 */
	private double vlValoreNumerico;
	/**
	 * Defaults to false. No code here links it to the minimum and maximum fields, which stay 0.0
	 * until they are set.
	 */
	private boolean isnullvlValoreMaxoMin=false;
	private boolean flRegistroAParametri=false;
	private boolean flInAnomalia;
	private boolean flDigitale;
	private boolean flLeggibile;
	private boolean flScrivibile;
	private boolean flContatore;
	private boolean isSelezionato=false;
	/**
	 * Stored independently of the String field flStatoContatempo2 below; setting one leaves the
	 * other as it was.
	 */
	private boolean flStatoContatempo;
	private String flStatoContatempo2;
	private String vlValoreNonValido;
	private String vlValoreStringa;
	/**
	 * Both limits default to 0.0, and no check here keeps the minimum below the maximum.
	 */
	private double vlValoreMinimoConsentito;
	private double vlValoreMassimoConsentito;
	private int vlCifreDec;
	private int cdIngresso;
	private boolean vlValoreNumericoNull=false;
	private boolean flInAllarme=false;
	private int idRegistroD;
	
	
	public boolean isFlRegistroAParametri() {
		return flRegistroAParametri;
	}

	public void setFlRegistroAParametri(boolean flRegistroAParametri) {
		this.flRegistroAParametri = flRegistroAParametri;
	}

	public boolean isIsnullvlValoreMaxoMin() {
		return isnullvlValoreMaxoMin;
	}

	public void setIsnullvlValoreMaxoMin(boolean isnullvlValoreMaxoMin) {
		this.isnullvlValoreMaxoMin = isnullvlValoreMaxoMin;
	}

	public boolean isVlValoreNumericoNull() {
		return vlValoreNumericoNull;
	}

	public void setVlValoreNumericoNull(boolean vlValoreNumericoNull) {
		this.vlValoreNumericoNull = vlValoreNumericoNull;
	}

	public boolean isFlInAllarme() {
		return flInAllarme;
	}

	public void setFlInAllarme(boolean flInAllarme) {
		this.flInAllarme = flInAllarme;
	}

	public boolean isSelezionato() {
		return isSelezionato;
	}

	/**
	 * The parameter has the same name as the field, so this.isSelezionato is needed to reach the
	 * field.
	 */
	public void setSelezionato(boolean isSelezionato) {
		this.isSelezionato = isSelezionato;
	}

	
	public int getIdRegistroD() {
		return idRegistroD;
	}

	public void setIdRegistroD(int idRegistroD) {
		this.idRegistroD = idRegistroD;
	}

	public String getVlValoreStringa() {
		return vlValoreStringa;
	}

	public void setVlValoreStringa(String vlValoreStringa) {
		this.vlValoreStringa = vlValoreStringa;
	}

	public String getVlValoreNonValido() {
		return vlValoreNonValido;
	}

	public void setVlValoreNonValido(String vlValoreNonValido) {
		this.vlValoreNonValido = vlValoreNonValido;
	}

	public int getCdIngresso() {
		return cdIngresso;
	}

	public void setCdIngresso(int cdIngresso) {
		this.cdIngresso = cdIngresso;
	}
	
	public boolean isFlStatoContatempo() {
		return flStatoContatempo;
	}

	public void setFlStatoContatempo(boolean flStatoContatempo) {
		this.flStatoContatempo = flStatoContatempo;
	}

	public String getFlStatoContatempo2() {
		return flStatoContatempo2;
	}

	public void setFlStatoContatempo2(String flStatoContatempo2) {
		this.flStatoContatempo2 = flStatoContatempo2;
	}

	public int getCdPeriferica() {
		return cdPeriferica;
	}

	public void setCdPeriferica(int cdPeriferica) {
		this.cdPeriferica = cdPeriferica;
	}

	public int getVlOrdine() {
		return vlOrdine;
	}

	public void setVlOrdine(int vlOrdine) {
		this.vlOrdine = vlOrdine;
	}

	public boolean isFlDigitale() {
		return flDigitale;
	}

	public void setFlDigitale(boolean flDigitale) {
		this.flDigitale = flDigitale;
	}

	public boolean isFlLeggibile() {
		return flLeggibile;
	}

	public void setFlLeggibile(boolean flLeggibile) {
		this.flLeggibile = flLeggibile;
	}

	public boolean isFlScrivibile() {
		return flScrivibile;
	}

	public void setFlScrivibile(boolean flScrivibile) {
		this.flScrivibile = flScrivibile;
	}

	public String getDeSegnale() {
		return deSegnale;
	}

	public void setDeSegnale(String deSegnale) {
		this.deSegnale = deSegnale;
	}

	public double getVlValoreNumerico() {
		return vlValoreNumerico;
	}

	public void setVlValoreNumerico(double vlValoreNumerico) {
		this.vlValoreNumerico = vlValoreNumerico;
	}

	/**
	 * Only stored here; nothing in this class applies it to vlValoreNumerico.
	 */
	public int getVlCifreDec() {
		return vlCifreDec;
	}

	public void setVlCifreDec(int vlCifreDec) {
		this.vlCifreDec = vlCifreDec;
	}

	public String getDeUM() {
		return deUM;
	}

	public void setDeUM(String deUM) {
		this.deUM = deUM;
	}

	public boolean isFlInAnomalia() {
		return flInAnomalia;
	}

	public void setFlInAnomalia(boolean flInAnomalia) {
		this.flInAnomalia = flInAnomalia;
	}

	public double getVlValoreMinimoConsentito() {
		return vlValoreMinimoConsentito;
	}

	public void setVlValoreMinimoConsentito(double vlValoreMinimoConsentito) {
		this.vlValoreMinimoConsentito = vlValoreMinimoConsentito;
	}

	public double getVlValoreMassimoConsentito() {
		return vlValoreMassimoConsentito;
	}

	public void setVlValoreMassimoConsentito(double vlValoreMassimoConsentito) {
		this.vlValoreMassimoConsentito = vlValoreMassimoConsentito;
	}
	
	public boolean isFlContatore() {
		return flContatore;
	}

	public void setFlContatore(boolean flContatore) {
		this.flContatore = flContatore;
	}


	/**
	 * Returns -1, 1 or 0 from two flags. Writable signals sort before non-writable ones, and only
	 * when that ties do analog signals (flDigitale false) come before digital ones. Example: a
	 * writable digital signal compared with a non-writable analog one gives -1, since writability
	 * is tested first. Every other field, vlOrdine included, is ignored. Signals equal in both
	 * flags therefore compare as 0, and a stable sort such as Collections.sort keeps their
	 * incoming order.
	 */
	@Override
	public int compareTo(Segnale another) {
		// Stays 0 when the two signals agree on both flags.
		int i=0;
		
		//Scrivibile prima di non scrivibile
		if(this.flScrivibile && another.flScrivibile==false)
			i=-1;
		else
			if(this.flScrivibile==false && another.flScrivibile)
				i=1;
			else
				//Analogico prima di digitale
				if(this.flDigitale==false && another.flDigitale)
					i=-1;
				else
					if(this.flDigitale && another.flDigitale==false)
						i=1;
						
		return i;
	}

}
