/*
 * Represents a polygon as a shell ring plus hole rings, and triangulates the shell on demand for
 * drawing. getVertexes keeps the triangles in a transient field, and geometryChangedAction,
 * reached through Geometry.geometryHasChanged, clears it so the next call rebuilds them. After
 * coordinates are edited in place, geometryHasChanged must be called, or the old triangles are
 * returned. Equality compares the shell and then the holes ring by ring, in order.
 */
package com.zaltetia.android.maps.v3.geometry;

import java.util.ArrayList;

import com.zaltetia.android.maps.v3.support.Triangulator;

/**
 * A polygon: an exterior ring (shell) and interior rings (holes).
 */
public class GeoPolygon extends Geometry {
	private static final long serialVersionUID = 1L;

	private GeoLinearRing shell;
	/**
	 * Never null after construction: a null argument becomes an empty array, so getNumInteriorRing
	 * returns 0.
	 */
	private GeoLinearRing[] holes;
	/**
	 * Triangles of the shell, computed once by getVertexes and dropped when the geometry changes.
	 */
	private transient double[] vertexes;

	public GeoPolygon(GeoLinearRing shell) {
		this(shell, null);
	}

	/**
	 * @param shell the outer boundary; null or an empty ring gives the empty polygon
	 * @param holes the inner boundaries, or null
	 */
	public GeoPolygon(GeoLinearRing shell, GeoLinearRing[] holes) {
		this.shell = shell;
		this.holes = holes == null ? new GeoLinearRing[0] : holes;
	}

	public GeoLinearRing getExteriorRing() {
		return shell;
	}

	public int getNumInteriorRing() {
		return holes.length;
	}

	public GeoLinearRing getInteriorRingN(int n) {
		return holes[n];
	}

	/**
	 * The shell's coordinates (graphics.Polygon rebuilds its shell from them).
	 */
	@Override
	public Coordinate[] getCoordinates() {
		return shell == null ? null : shell.getCoordinates();
	}

	/**
	 * The shell cut into triangles by ear clipping, six values (x, y of three corners) per
	 * triangle, in map units; holes are not cut out. Null when the shell is invalid or cannot be
	 * triangulated (e.g. it crosses itself).
	 */
	public double[] getVertexes() {
		// A failed triangulation leaves vertexes null, so every later call tries again; a cached
		// result is returned without checking validity again.
		if (vertexes == null && isValid()) {
			Coordinate[] ring = shell.getCoordinates();
			// The closing point is left out: a corner lying on a candidate triangle blocks the ear.
			int n = shell.isClosed() ? ring.length - 1 : ring.length;
			// Coordinates are flattened as x0, y0, x1, y1 and so on; e.g. a closed square of five
			// points gives n = 4 and an eight-value contour.
			double[] contour = new double[n * 2];
			for (int i = 0; i < n; i++) {
				contour[i * 2] = ring[i].x;
				contour[i * 2 + 1] = ring[i].y;
			}
			Triangulator triangulator = new Triangulator(contour);
			if (triangulator.triangulate()) {
				ArrayList<Double> triangles = triangulator.getTriangles();
				double[] values = new double[triangles.size()];
				for (int i = 0; i < values.length; i++)
					values[i] = triangles.get(i);
				vertexes = values;
			}
		}
		return vertexes;
	}

	@Override
	protected void geometryChangedAction() {
		vertexes = null;
	}

	@Override
	public boolean isEmpty() {
		return shell == null || shell.isEmpty();
	}

	@Override
	public boolean isValid() {
		return shell != null && shell.isValid();
	}

	@Override
	public int getDimension() {
		return 2;
	}

	@Override
	public boolean equals(Geometry other, double tolerance) {
		if (!isEquivalentClass(other))
			return false;
		GeoPolygon polygon = (GeoPolygon) other;
		// Two empty polygons are equal and an empty one never equals a non-empty one; this check
		// also keeps a null shell away from the dereference below.
		if (isEmpty() || polygon.isEmpty())
			return isEmpty() == polygon.isEmpty();
		// The holes must match in count and order, so the same holes listed in another order
		// compare unequal.
		if (!shell.equals(polygon.shell, tolerance) || holes.length != polygon.holes.length)
			return false;
		for (int i = 0; i < holes.length; i++) {
			if (!holes[i].equals(polygon.holes[i], tolerance))
				return false;
		}
		return true;
	}
}
