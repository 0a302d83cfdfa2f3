/*
 * Computes planar measures from coordinate arrays: the signed area of a ring by the shoelace sum,
 * the summed segment length of a polyline, and the coordinate dimension from whether any z is set.
 */
package com.zaltetia.android.maps.v3.geometry;

/**
 * Measures computed from coordinate arrays.
 *
 */
public class GeometryMeasures {
	
	public static double signedRingArea(Coordinate[] ring) {
		if ((ring == null)
				|| (ring.length < 3))
			return 0.0D;

		double sum = 0.0D;

		// Pairs each point with the next; no pair from the last point back to the first is added.
		for (int i = 0; i < ring.length - 1; ++i) {
			double x1 = ring[i].x;
			double y1 = ring[i].y;

			double x2 = ring[(i + 1)].x;
			double y2 = ring[(i + 1)].y;

			sum += (x1 + x2) * (y2 - y1);
		}

		// For the unit square (0,0),(1,0),(1,1),(0,1),(0,0), traced counter-clockwise, the sum is
		// 2 and the result is -1.
		return -sum / 2.0D;
	}

	public static double polylineLength(Coordinate[] coordinates) {
		if ((coordinates == null)
				|| (coordinates.length < 1))
			return 0.0D;

		Coordinate previous = null;
		Coordinate current = null;

		double length = 0.0D;
		for (int i = 1; i < coordinates.length; ++i) {
			previous = coordinates[(i - 1)];
			current = coordinates[i];
			length += current.distance(previous);
		}

		return length;
	}

	public static int dimension(Coordinate[] coordinates) {
		if ((coordinates == null)
				|| (coordinates.length < 1)) {
			return 0;
		}

		int i = 0;
		for (Coordinate coordinate : coordinates) {
			if (!Double.isNaN(coordinate.z)) {
				i = 3;
				break;
			}
			i = 2;
		}
		return i;

	}
}
