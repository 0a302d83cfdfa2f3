/*
 * Defines the contract every geometry shares: coordinate access, emptiness, validity, dimension
 * and tolerant structural equality, plus a filter hook. apply hands the geometry to a
 * GeometryFilter. geometryHasChanged goes through one shared filter, so that subclasses caching
 * derived values can drop them in geometryChangedAction. Collections override getNumGeometries and
 * getGeometryN, while simple geometries answer with themselves.
 */
package com.zaltetia.android.maps.v3.geometry;

import java.io.Serializable;

import com.zaltetia.android.maps.v3.wkt.WktWriter;

/**
 * Base class of the geometries: points, line strings, linear rings, polygons and collections.
 */
public abstract class Geometry implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A single filter instance is shared by all geometries.
	 */
	private static final GeometryFilter DEFAULT_FILTER = new GeometryChangeNotifyFilter();

	/**
	 * Execute the specified filter on this Geometry.
	 */
	public void apply(GeometryFilter filter) {
		filter.filter(this);
	}

	/**
	 * Call after the coordinates were changed in place: applies the default filter, which runs
	 * geometryChangedAction.
	 */
	public void geometryHasChanged() {
		apply(DEFAULT_FILTER);
	}

	/**
	 * Hook for subclasses that keep values derived from their coordinates.
	 */
	protected void geometryChangedAction() {
	}

	/**
	 * A simple geometry is its own only member.
	 */
	public int getNumGeometries() {
		return 1;
	}

	/**
	 * n is ignored, so any index returns this geometry.
	 */
	public Geometry getGeometryN(int n) {
		return this;
	}

	/**
	 * retrieves a String indicating the kind of this geometry
	 */
	public String getType() {
		return getClass().getSimpleName();
	}

	/**
	 * Returns the vertices, or null when the geometry has none.
	 */
	public abstract Coordinate[] getCoordinates();

	public abstract boolean isEmpty();

	public abstract boolean isValid();

	public abstract int getDimension();

	/**
	 * Compares the structure and, within tolerance, the coordinates.
	 */
	public abstract boolean equals(Geometry other, double tolerance);

	protected boolean isEquivalentClass(Geometry other) {
		// The classes must match exactly: a GeoLinearRing is not equivalent to a GeoLineString
		// with the same points, and a null other gives false.
		return other != null && getClass() == other.getClass();
	}

	/**
	 * The OGC WKT as a quoted SQL literal, e.g. 'POINT(1 2)': GeometryEngine pastes it into
	 * GeomFromText(...).
	 */
	@Override
	public String toString() {
		return "'" + WktWriter.toWkt(this) + "'";
	}

	/**
	 * Two null arrays count as equal, but one null array does not. Only x and y are compared, each
	 * within the tolerance inclusive: e.g. a tolerance of 0.001 accepts 1.0 against 1.0005 but
	 * rejects 1.0 against 1.002. Order matters, so the same vertices rotated compare unequal.
	 */
	static boolean sameCoordinates(Coordinate[] a, Coordinate[] b, double tolerance) {
		if (a == null || b == null)
			return a == b;
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++) {
			if (Math.abs(a[i].x - b[i].x) > tolerance || Math.abs(a[i].y - b[i].y) > tolerance)
				return false;
		}
		return true;
	}
}
