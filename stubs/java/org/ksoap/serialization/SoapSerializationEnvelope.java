/*
 * Stand-in for the outside SOAP client library's
 * org.ksoap.serialization.SoapSerializationEnvelope (no registry serves this package). Written
 * from the callers in com.galnelia.net.soap: a SOAP 1.1 envelope with header elements (kxml2
 * kdom) and one body object, written and read with XmlPull.
 */
package org.ksoap.serialization;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Elements written into the SOAP Header. */
	public Element[] headerOut;
	/** The request, a SoapObject. */
	public Object bodyOut;
	/** The reply: the first element of the response Body, as a SoapObject. */
	public Object bodyIn;
	/**
	 * .NET style: the request's properties are qualified by its namespace (written as the
	 * default namespace); otherwise they are unqualified.
	 */
	public boolean dotNet;

	/** Only 110 (SOAP 1.1) is written. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {

		bodyOut = soapObject;
	}

	public void write(XmlSerializer xs) throws IOException {

		xs.startDocument("UTF-8", null);
		xs.setPrefix("v", ENV);
		xs.startTag(ENV, "Envelope");
		xs.startTag(ENV, "Header");
		// Properties are written without xsi:type attributes, which kSOAP writes on each property
		// by default, so a service that needs the types sees untyped values here.
		if (headerOut != null)
			for (Element e : headerOut)
				e.write(xs);
		xs.endTag(ENV, "Header");
		xs.startTag(ENV, "Body");
		SoapObject body = (SoapObject) bodyOut;
		if (dotNet)
			xs.setPrefix("", body.namespace);
		writeObject(xs, body);
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
		xs.endDocument();
	}

	private void writeObject(XmlSerializer xs, SoapObject o) throws IOException {

		xs.startTag(o.namespace, o.name);
		String ns = dotNet ? o.namespace : "";
		for (int i = 0; i < o.names.size(); i++) {
			Object value = o.values.get(i);
			if (value instanceof SoapObject) {
				writeObject(xs, (SoapObject) value);
				continue;
			}
			xs.startTag(ns, o.names.get(i));
			if (value != null)
				xs.text(value.toString());
			xs.endTag(ns, o.names.get(i));
		}
		xs.endTag(o.namespace, o.name);
	}

	/**
	 * Reads a response envelope into bodyIn. A SOAP Fault is thrown as an IOException with its
	 * faultstring.
	 */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {

		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if (ENV.equals(p.getNamespace()) && "Header".equals(p.getName())) {
			readElement(p, true);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		if (p.nextTag() != XmlPullParser.START_TAG)
			return;

		boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
		SoapObject o = (SoapObject) readElement(p, true);
		if (fault) {
			int i = o.names.indexOf("faultstring");
			throw new IOException("SOAP Fault: " + (i < 0 ? "" : o.values.get(i)));
		}
		bodyIn = o;
	}

	/**
	 * Attributes are never read, so an href or id multi-reference stays unresolved where kSOAP
	 * resolves it, and an xsi:type on a leaf is ignored, so that leaf always comes back as a
	 * String.
	 */
	private Object readElement(XmlPullParser p, boolean asObject)
			throws IOException, XmlPullParserException {

		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = p.next()) != XmlPullParser.END_TAG) {
			// kxml2 reports a cut-off reply as END_DOCUMENT, not as an error
			if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of document");
			if (event == XmlPullParser.START_TAG)
				o.addProperty(p.getName(), readElement(p, false));
			else if (event == XmlPullParser.TEXT)
				text.append(p.getText());
		}
		return asObject || !o.names.isEmpty() ? o : text.toString();
	}
}
