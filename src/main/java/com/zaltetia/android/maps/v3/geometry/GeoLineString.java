/*
 * Models an ordered polyline over a Coordinate array supplied by the caller, deriving emptiness,
 * validity and closure from the array's length and endpoints.
 */
package com.zaltetia.android.maps.v3.geometry;

/**
 * A line through its coordinates, in the given order.
 */
public class GeoLineString extends Geometry {
	private static final long serialVersionUID = 1L;

	/**
	 * Not copied: getCoordinates returns this same array, so edits through it change the line.
	 */
	protected Coordinate[] coordinates;

	/**
	 * @param coordinates the vertices, kept as given; null gives the empty line
	 */
	public GeoLineString(Coordinate[] coordinates) {
		this.coordinates = coordinates;
	}

	@Override
	public Coordinate[] getCoordinates() {
		return coordinates;
	}

	public int getNumPoints() {
		return coordinates == null ? 0 : coordinates.length;
	}

	/**
	 * true when the first and the last point are the same.
	 */
	public boolean isClosed() {
		// An empty line is never closed, while a single point counts as closed because its first
		// and last point are the same element.
		if (isEmpty())
			return false;
		Coordinate first = coordinates[0];
		Coordinate last = coordinates[coordinates.length - 1];
		// The comparison is exact and ignores z.
		return first.x == last.x && first.y == last.y;
	}

	@Override
	public boolean isEmpty() {
		return getNumPoints() == 0;
	}

	@Override
	public boolean isValid() {
		// A single point is non-empty but invalid; two points make the shortest valid line.
		return getNumPoints() >= 2;
	}

	@Override
	public int getDimension() {
		return 1;
	}

	@Override
	public boolean equals(Geometry other, double tolerance) {
		return isEquivalentClass(other) && sameCoordinates(coordinates, other.getCoordinates(), tolerance);
	}
}
