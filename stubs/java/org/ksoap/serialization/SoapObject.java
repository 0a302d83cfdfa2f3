/*
 * Stand-in for the outside SOAP client library's org.ksoap.serialization.SoapObject (no registry
 * serves this package). Written from the callers in com.galnelia.net.soap; only the members they
 * call, plus what the envelope needs to write and read it.
 */
package org.ksoap.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element with named properties: a String for a text-only child element, a SoapObject for
 * one with child elements.
 */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {

		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {

		names.add(name);
		values.add(value);
		return this;
	}

	public Object getProperty(int index) {

		return values.get(index);
	}
}
