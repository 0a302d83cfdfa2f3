/*
 * A datum reduced to its ellipsoid, which is the only part the parser keeps.
 */
package com.zaltetia.android.maps.v3.crs;

import java.io.Serializable;

/**
 * A geodetic datum (WKT DATUM) and its ellipsoid (SPHEROID).
 */
public class Datum implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Ellipsoid ellipsoid;

	public Datum(Ellipsoid ellipsoid) {
		this.ellipsoid = ellipsoid;
	}

	public Ellipsoid getEllipsoid() {
		return ellipsoid;
	}
}
