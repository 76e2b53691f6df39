/*
 * A small stand-in for kSOAP2's SoapFault, written for this project: the soap:Fault a service
 * answered, raised as an IOException with the fault's reason as its message.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	public SoapFault(String reason) {
		super(reason);
	}
}
