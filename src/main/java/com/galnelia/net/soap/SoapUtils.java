/*
 * Builds and sends one SOAP request over HTTP with the ksoap transport and returns the first
 * property of the response body as a string. Every request carries a WebHeader element built from
 * the header map given to the constructor, in the same namespace as the method. Exceptions are
 * printed and rethrown to the caller.
 */
package com.galnelia.net.soap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ksoap.serialization.SoapObject;
import org.ksoap.serialization.SoapSerializationEnvelope;
import org.ksoap.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

/**
 * 执行基于Soap请求的类
 * 
 * 该类执行Soap请求，返回字符串结果，解析结果字符串由调用者自行完成
 *
 */
public class SoapUtils {

	private int timeout = 20000;
	private String nameSpace = "";
	private Map<String, String> headerArgs = null;

	public SoapUtils(String nameSpace, Map<String, String> headerArgs,
			int timeout) {

		this.nameSpace = nameSpace;
		this.headerArgs = headerArgs;
		// Converts seconds to the milliseconds HttpTransportSE takes: 20 becomes 20000.
		this.timeout = timeout * 1000;
	}

	/**
	 * Soap请求
	 * 根据请求地址、方法名调用远程接口
	 * 
	 * @param url 调用地址（URL）
	 * @param methodName 请求方法名
	 * @return 调用返回信息
	 */
	public String request(String url, String methodName) throws Exception {

		return request(url, methodName, null);
	}

	/**
	 * Soap请求
	 * 根据请求地址、方法名调用远程接口
	 * 
	 * @param url 调用地址（URL）
	 * @param methodName 请求方法名
	 * @param methodArgs 请求参数
	 * @return 调用返回信息
	 */
	public String request(String url, String methodName,
			Map<String, String> methodArgs) throws Exception {

		SoapSerializationEnvelope envelope;
		try {
			Element[] header = makeSoapHeader(this.nameSpace, this.headerArgs);

			SoapObject soapObject = new SoapObject(this.nameSpace, methodName);
			if (methodArgs != null && methodArgs.size() > 0) {

				Set<String> keySet = methodArgs.keySet();
				Iterator<String> iterator = keySet.iterator();

				// Parameters are sent in the map's iteration order. A LinkedHashMap keeps
				// insertion order, but a HashMap guarantees none.
				while (iterator.hasNext()) {
					String key = iterator.next();
					soapObject.addProperty(key, methodArgs.get(key));
				}
			}

			// SOAP 1.1
			envelope = new SoapSerializationEnvelope(110);

			envelope.headerOut = header;
			envelope.bodyOut = soapObject;
			// dotNet switches ksoap to the encoding that .NET web services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soapObject);

			HttpTransportSE httpTransportSE = new HttpTransportSE(url,timeout);
			// The SOAPAction is the namespace, a slash and the method name, so namespace
			// "urn:demo" and method "GetUser" give "urn:demo/GetUser".
			httpTransportSE.call(this.nameSpace + "/" + methodName, envelope);
			return ((SoapObject) envelope.bodyIn).getProperty(0).toString();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	private Element[] makeSoapHeader(String nameSpace,
			Map<String, String> headerArgs) {

		Element[] header = new Element[1];

		Element webHeader = new Element().createElement(nameSpace,
				"WebHeader");
		// With no header map the WebHeader element is still sent, just empty.
		if (headerArgs != null) {

			Set<String> keys = headerArgs.keySet();
			Iterator<String> iterator = keys.iterator();

			while (iterator.hasNext()) {
				String key = iterator.next();
				Element headerE = new Element().createElement(nameSpace, key);
				headerE.addChild(Element.TEXT, headerArgs.get(key));
				webHeader.addChild(Element.ELEMENT, headerE);
			}
		}

		header[0] = webHeader;

		return header;
	}

}
