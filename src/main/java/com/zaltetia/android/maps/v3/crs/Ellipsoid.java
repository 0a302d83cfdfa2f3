/*
 * An ellipsoid reduced to its semi-major axis, the second value of a WKT SPHEROID.
 */
package com.zaltetia.android.maps.v3.crs;

import java.io.Serializable;

/**
 * The earth's ellipsoid (WKT SPHEROID).
 */
public class Ellipsoid implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Taken straight from the WKT number, with no unit conversion.
	 */
	private final double semiMajorAxis;

	public Ellipsoid(double semiMajorAxis) {
		this.semiMajorAxis = semiMajorAxis;
	}

	/**
	 * @return the equatorial radius in metres, e.g. 6378137 for WGS 84
	 */
	public double getSemiMajorAxis() {
		return semiMajorAxis;
	}
}
