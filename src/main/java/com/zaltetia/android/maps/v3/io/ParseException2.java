package com.zaltetia.android.maps.v3.io;

/**
 * Thrown when text is not well known text of a geometry. The wkt package's ParseException2 is this
 * exception under that package's name.
 */
public class ParseException2 extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException2(String message) {
		super(message);
	}
}
