package com.zaltetia.android.maps.v3.io;

/**
 * The wkt package's reader under this package's name: read throws the wkt ParseException2, which
 * is this package's ParseException2.
 */
public class WKTReader extends com.zaltetia.android.maps.v3.wkt.WKTReader {
	private static final WKTReader INSTANCE = new WKTReader();

	protected WKTReader() {
	}

	public static WKTReader getInstance() {
		return INSTANCE;
	}
}
