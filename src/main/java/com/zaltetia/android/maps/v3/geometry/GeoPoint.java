/*
 * Wraps one Coordinate as a zero-dimensional geometry, with a null coordinate standing for the
 * empty point. getCoordinates exposes it as a one-element array so that the shared coordinate
 * comparison applies.
 */
package com.zaltetia.android.maps.v3.geometry;

/**
 * A point. GeoPoint takes longitude (or easting) before latitude (or northing).
 */
public class GeoPoint extends Geometry {
	private static final long serialVersionUID = 1L;

	/**
	 * Null only when the point was built from a null coordinate.
	 */
	private Coordinate coordinate;

	public GeoPoint(double x, double y) {
		this.coordinate = new Coordinate(x, y);
	}

	/**
	 * Copies the coordinate, so the new point does not follow later changes of it. Null gives
	 * the empty point.
	 */
	public GeoPoint(Coordinate coordinate) {
		if (coordinate != null) {
			this.coordinate = new Coordinate(coordinate.x, coordinate.y);
			// z is copied on its own because the two-argument constructor takes only x and y.
			this.coordinate.z = coordinate.z;
		}
	}

	/**
	 * Returns the point's own coordinate: changing it moves the point (call geometryHasChanged
	 * afterwards).
	 */
	public Coordinate getCoordinate() {
		return coordinate;
	}

	public double getX() {
		return coordinate.x;
	}

	public double getY() {
		return coordinate.y;
	}

	@Override
	public Coordinate[] getCoordinates() {
		// The array is new on each call, but it holds the point's own coordinate object.
		return coordinate == null ? null : new Coordinate[] { coordinate };
	}

	@Override
	public boolean isEmpty() {
		return coordinate == null;
	}

	@Override
	public boolean isValid() {
		// A point with a NaN x or y is non-empty but invalid.
		return coordinate != null && !Double.isNaN(coordinate.x) && !Double.isNaN(coordinate.y);
	}

	@Override
	public int getDimension() {
		return 0;
	}

	@Override
	public boolean equals(Geometry other, double tolerance) {
		return isEquivalentClass(other) && sameCoordinates(getCoordinates(), other.getCoordinates(), tolerance);
	}
}
