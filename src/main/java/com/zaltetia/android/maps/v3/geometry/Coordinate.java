/*
 * A mutable x-y vertex with an optional z, serializable along with the geometries that hold it.
 */
package com.zaltetia.android.maps.v3.geometry;

import java.io.Serializable;

/**
 * A vertex: x is the longitude or easting, y the latitude or northing. z is NaN unless set, which
 * GeometryMeasures.dimension reads as two-dimensional.
 */
public class Coordinate implements Serializable {
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;
	/**
	 * NaN marks "no z". Because NaN is never equal to itself, test it with Double.isNaN, not ==.
	 */
	public double z = Double.NaN;

	public Coordinate() {
	}

	public Coordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Planar distance in the x-y plane; z is ignored.
	 */
	public double distance(Coordinate other) {
		// Takes the units of x and y, so for longitude and latitude it gives degrees, not metres.
		// From (0,0) to (3,4) it gives 5.
		return Math.hypot(x - other.x, y - other.y);
	}
}
