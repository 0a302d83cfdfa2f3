package com.zaltetia.android.maps.v3.wkt;

/**
 * Thrown by WKTReader when text is not well known text of a geometry.
 */
public class ParseException2 extends com.zaltetia.android.maps.v3.io.ParseException2 {
	private static final long serialVersionUID = 1L;

	public ParseException2(String message) {
		super(message);
	}
}
