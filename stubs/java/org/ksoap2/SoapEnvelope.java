/*
 * A small stand-in for kSOAP2's SoapEnvelope, written for this project: only the SOAP 1.2 version
 * constant and envelope namespace that the app's calls use.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER12 = 120;
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
