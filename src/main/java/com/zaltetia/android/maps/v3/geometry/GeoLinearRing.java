/*
 * Specializes the line string for polygon boundaries, changing only the validity rule so that a
 * closing point is not counted as a corner.
 */
package com.zaltetia.android.maps.v3.geometry;

/**
 * The boundary of a polygon. The coordinates are kept as given, closed (first point repeated at
 * the end) or not.
 */
public class GeoLinearRing extends GeoLineString {
	private static final long serialVersionUID = 1L;

	public GeoLinearRing(Coordinate[] coordinates) {
		super(coordinates);
	}

	/**
	 * A ring needs three corners, not counting the closing point.
	 */
	@Override
	public boolean isValid() {
		// E.g. four points whose last equals the first give 4 - 1 = 3 corners and are valid; three
		// unclosed points also give 3.
		return getNumPoints() - (isClosed() ? 1 : 0) >= 3;
	}
}
