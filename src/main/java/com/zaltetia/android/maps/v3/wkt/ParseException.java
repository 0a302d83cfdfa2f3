/*
 * Checked exception carrying a message about where reading well known text failed.
 */
package com.zaltetia.android.maps.v3.wkt;

/**
 * Thrown by WKTReader when text is not well known text of a geometry.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
