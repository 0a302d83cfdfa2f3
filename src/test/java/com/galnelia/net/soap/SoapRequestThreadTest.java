/*
 * Runs SoapRequestThread against an in-process com.sun HttpServer on a free loopback port. The
 * responder parses each SOAP envelope and checks the SOAPAction header. It answers with a Result
 * that echoes the method name, the deviceId from the WebHeader and every argument, so the
 * assertions can see exactly what the thread sent. The listener records each callback as a string
 * in order. delivered idles the main looper first, because the callbacks are delivered there.
 */
package com.galnelia.net.soap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galnelia.net.NetResponse;
import com.galnelia.net.OnRequestListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class SoapRequestThreadTest {

	/**
	 * The namespace the thread is built with. The responder expects the header, the arguments and
	 * the SOAPAction to use it.
	 */
	private static final String NS = "GalneLia.Phone.Explosive.WebService";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Callbacks in the order they arrived; tests clear it between calls.
	 */
	private final List<String> events = new ArrayList<String>();
	private HttpServer server;
	private String url;

	/** Answers <M>Result with "M|deviceId header|arg=value,..." taken from the request. */
	@Before
	public void startResponder() throws Exception {
		// Port 0 takes a free port, and url is built from the actual port once the server is
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ExplosiveService.asmx", exchange -> {
			String answer;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				// Namespace awareness is required for getElementsByTagNameNS and getNamespaceURI
				// to match anything.
				f.setNamespaceAware(true);
				Document doc = f.newDocumentBuilder().parse(exchange.getRequestBody());
				Element header = (Element) doc.getElementsByTagNameNS(SOAP, "Header").item(0);
				Element webHeader = (Element) header.getElementsByTagNameNS(NS, "WebHeader").item(0);
				String deviceId = webHeader.getElementsByTagNameNS(NS, "deviceId").item(0).getTextContent();
				Element body = (Element) doc.getElementsByTagNameNS(SOAP, "Body").item(0);
				Element method = firstElement(body.getFirstChild());
				StringBuilder args = new StringBuilder();
				// Only elements in NS count as arguments, and each is appended as name=value with
				// a trailing comma.
				for (Element a = firstElement(method.getFirstChild()); a != null; a = firstElement(a.getNextSibling()))
					if (NS.equals(a.getNamespaceURI()))
						args.append(a.getLocalName()).append('=').append(a.getTextContent()).append(',');
				String m = method.getLocalName();
				// A failed assertion here is caught by the Throwable handler and sent back as the
				// body, so a wrong SOAPAction shows up as a mismatched result in the test.
				assertEquals("\"" + NS + "/" + m + "\"", exchange.getRequestHeaders().getFirst("SOAPAction"));
				// For GetUser with one name argument, this yields GetUserResponse/GetUserResult
				// containing "GetUser|860000011112222|name=...,".
				answer = "<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body><" + m + "Response xmlns=\"" + NS + "\"><"
						+ m + "Result>" + m + "|" + deviceId + "|" + args + "</" + m + "Result></" + m
						+ "Response></soap:Body></soap:Envelope>";
			} catch (Throwable e) {
				answer = e.toString();
			}
			byte[] bytes = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// Status 200 is sent even for an error text, so parse errors reach the thread as
			// ordinary answers.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ExplosiveService.asmx";
	}

	@After
	public void stopResponder() {
		server.stop(0);
	}

	/**
	 * Skips whitespace and other non-element nodes. It returns null when no element follows, which
	 * ends the argument loop.
	 */
	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private SoapRequestThread newThread() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("companyId", "KNF330100000001");
		header.put("deviceId", "860000011112222");
		SoapRequestThread thread = new SoapRequestThread(NS, header, 5);
		thread.setOnRequestListener(new OnRequestListener() {
			public void onSuccess(NetResponse r) { events.add("success " + r.errorCode + " " + r.result); }
			public void onProgress(NetResponse r) { events.add("progress " + r.errorInfo + " " + r.result); }
			public void onFailed(NetResponse r) { events.add("failed " + r.errorCode); }
			public void onComplete() { events.add("complete"); }
		});
		return thread;
	}

	private List<String> delivered() {
		// The thread's callbacks are posted to the main looper, so they must run before the events
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		return events;
	}

	@Test
	public void callMethodHandsTheResultToTheListener() {
		newThread().callMethod(context, url, "GetTime");
		// A call without arguments leaves the argument part empty after the second bar.
		assertEquals(Arrays.asList("success 0 GetTime|860000011112222|", "complete"), delivered());

		events.clear();
		Map<String, String> args = new HashMap<String, String>();
		args.put("name", "张三");
		newThread().callMethod(context, url, "GetUser", args);
		assertEquals(Arrays.asList("success 0 GetUser|860000011112222|name=张三,", "complete"), delivered());
	}

	@Test
	public void listFormReportsProgressPerCall() {
		List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
		for (String id : new String[] { "A1", "B2" }) {
			// LinkedHashMap keeps bh before callback, so the echoed argument order is fixed.
			Map<String, String> args = new LinkedHashMap<String, String>();
			args.put("bh", id);
			args.put("callback", "row-" + id);
			calls.add(args);
		}
		newThread().callMethod(context, url, "Upload", calls);
		// Each call in the list reports progress, with errorInfo taken from its callback argument.
		// A final success carries the last call's result.
		assertEquals(Arrays.asList(
				"progress row-A1 Upload|860000011112222|bh=A1,callback=row-A1,",
				"progress row-B2 Upload|860000011112222|bh=B2,callback=row-B2,",
				"success 0 Upload|860000011112222|bh=B2,callback=row-B2,",
				"complete"), delivered());
	}

	@Test
	public void failsWhenNothingAnswers() throws Exception {
		// The port is bound and released at once, so nothing listens on it. The refused connection
		// reports failed -9 and then complete.
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		newThread().callMethod(context, "http://127.0.0.1:" + port + "/ExplosiveService.asmx", "GetTime",
				new HashMap<String, String>());
		assertEquals(Arrays.asList("failed -9", "complete"), delivered());
	}
}
