/*
 * A small stand-in for kSOAP2's HttpTransportSE, written for this project: it posts the envelope's
 * request as a SOAP 1.2 message over HttpURLConnection and parses the answer into SoapObjects
 * (elements with child elements) and SoapPrimitives (text leaves); a soap:Fault becomes a
 * SoapFault.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);

		// request: <Envelope><Body><method xmlns="namespace"><param>value</param>...
		SoapObject request = envelope.bodyOut;
		String ns = request.getNamespace();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		XmlSerializer xs = factory.newSerializer();
		xs.setOutput(body, "utf-8");
		xs.startDocument("utf-8", null);
		// The envelope's version field is never read, so the request is always a SOAP 1.2 message;
		// kSOAP2 instead takes the envelope namespace from that version and can also send SOAP
		// 1.1.
		xs.setPrefix("soap", SoapEnvelope.ENV12);
		xs.startTag(SoapEnvelope.ENV12, "Envelope");
		xs.startTag(SoapEnvelope.ENV12, "Body");
		xs.setPrefix("", ns);
		xs.startTag(ns, request.getName());
		for (int i = 0; i < request.getPropertyCount(); i++) {
			PropertyInfo p = request.getPropertyInfo(i);
			xs.startTag(ns, p.getName());
			if (p.getValue() != null)
				xs.text(p.getValue().toString());
			xs.endTag(ns, p.getName());
		}
		xs.endTag(ns, request.getName());
		xs.endTag(SoapEnvelope.ENV12, "Body");
		xs.endTag(SoapEnvelope.ENV12, "Envelope");
		xs.endDocument();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body.toByteArray());
			out.close();

			// a SOAP 1.2 fault comes with an HTTP error status
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + conn.getResponseCode());
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(in, null);
			xp.nextTag(); // Envelope
			xp.nextTag(); // Body
			envelope.bodyIn = null;
			if (xp.nextTag() == XmlPullParser.START_TAG) {
				Object risposta = read(xp);
				if (xp.getName().equals("Fault")) {
					SoapObject fault = (SoapObject) risposta;
					throw new SoapFault(fault.hasProperty("Reason") ? ((SoapObject) fault.getProperty("Reason")).getPropertyAsString("Text") : "soap fault");
				}
				envelope.bodyIn = risposta instanceof SoapObject ? (SoapObject) risposta : new SoapObject(xp.getNamespace(), xp.getName());
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the element the parser is on, up to its end tag. */
	private Object read(XmlPullParser xp) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(xp.getNamespace(), xp.getName());
		StringBuilder text = new StringBuilder();
		while (xp.next() != XmlPullParser.END_TAG) {
			if (xp.getEventType() == XmlPullParser.START_TAG) {
				PropertyInfo p = new PropertyInfo();
				p.setName(xp.getName());
				p.setValue(read(xp));
				o.addProperty(p);
			} else if (xp.getEventType() == XmlPullParser.TEXT) {
				text.append(xp.getText());
			}
		}
		if (o.getPropertyCount() == 0)
			return new SoapPrimitive(o.getNamespace(), o.getName(), text.toString());
		return o;
	}
}
