/*
 * A geographic system holding just its datum, and through it the ellipsoid.
 */
package com.zaltetia.android.maps.v3.crs;

/**
 * A longitude/latitude system on a datum (WKT GEOGCS).
 */
public class GeographicCoordinateSystem extends CoordinateSystem {
	/**
	 * Serialization version pinned like the base class.
	 */
	private static final long serialVersionUID = 1L;

	private final Datum datum;

	public GeographicCoordinateSystem(Datum datum) {
		this.datum = datum;
	}

	public Datum getDatum() {
		return datum;
	}
}
