/*
 * A small stand-in for kSOAP2's SoapSerializationEnvelope, written for this project: it holds the
 * request (bodyOut) and the parsed body of the answer (bodyIn) for HttpTransportSE.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Kept for the callers; parameters are always written in the method's namespace, as .NET services want. */
	public boolean dotNet;
	public SoapObject bodyOut;
	public SoapObject bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The result: the first child of the method's response element, null when there is none. */
	public Object getResponse() {
		if (bodyIn == null || bodyIn.getPropertyCount() == 0)
			return null;
		return bodyIn.getProperty(0);
	}
}
