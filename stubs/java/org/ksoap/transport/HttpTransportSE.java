/*
 * Stand-in for the outside SOAP client library's org.ksoap.transport.HttpTransportSE (no registry
 * serves this package). Written from the callers in com.galnelia.net.soap: POSTs the envelope
 * with its SOAPAction over HttpURLConnection and parses the reply (kxml2).
 */
package org.ksoap.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	/** timeout in ms, for connecting and for reading. */
	public HttpTransportSE(String url, int timeout) {

		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {

		ByteArrayOutputStream request = new ByteArrayOutputStream();
		KXmlSerializer xs = new KXmlSerializer();
		xs.setOutput(request, "UTF-8");
		envelope.write(xs);
		xs.flush();
		byte[] body = request.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// A null action is sent as "null" in quotes, where kSOAP sends an empty quoted action
			// instead.
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			// A .NET service answers a fault with HTTP 500 and the Fault in the body.
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + status);
			try {
				KXmlParser parser = new KXmlParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(in, null);
				envelope.parse(parser);
			} finally {
				in.close();
			}
			if (status >= 400)
				throw new IOException("HTTP " + status);
		} finally {
			conn.disconnect();
		}
	}
}
