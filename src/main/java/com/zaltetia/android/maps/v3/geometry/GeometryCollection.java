/*
 * Holds an array of member geometries and derives every property from them. Coordinates are joined
 * end to end, emptiness needs every member to be empty, validity needs every member to be valid,
 * and the dimension is the highest member's. Members are compared pairwise, in order.
 */
package com.zaltetia.android.maps.v3.geometry;

import java.util.ArrayList;

/**
 * A collection of geometries of any kind; MultiGeoPoint, MultiGeoLineString and MultiGeoPolygon
 * are collections of one kind.
 */
public class GeometryCollection extends Geometry {
	private static final long serialVersionUID = 1L;

	/**
	 * Never null: the empty collection holds an empty array.
	 */
	protected Geometry[] geometries;

	/**
	 * @param geometries the members, or null or an empty array for the empty geometry
	 */
	public GeometryCollection(Geometry[] geometries) {
		// The array is stored as given, so later edits to it by the caller change the collection.
		this.geometries = geometries == null ? new Geometry[0] : geometries;
	}

	@Override
	public int getNumGeometries() {
		return geometries.length;
	}

	@Override
	public Geometry getGeometryN(int n) {
		return geometries[n];
	}

	/**
	 * The members' coordinates one after the other, or null when there are none.
	 */
	@Override
	public Coordinate[] getCoordinates() {
		// Members that return null are skipped, and the Coordinate objects are shared with the
		// members rather than copied.
		ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
		for (Geometry geometry : geometries) {
			Coordinate[] part = geometry.getCoordinates();
			if (part != null) {
				for (Coordinate coordinate : part)
					coordinates.add(coordinate);
			}
		}
		return coordinates.isEmpty() ? null : coordinates.toArray(new Coordinate[coordinates.size()]);
	}

	@Override
	public boolean isEmpty() {
		// A collection with no members counts as empty, and isValid below counts it as valid
		// because its loop never runs.
		for (Geometry geometry : geometries) {
			if (!geometry.isEmpty())
				return false;
		}
		return true;
	}

	@Override
	public boolean isValid() {
		for (Geometry geometry : geometries) {
			if (!geometry.isValid())
				return false;
		}
		return true;
	}

	/**
	 * The highest dimension of the members.
	 */
	@Override
	public int getDimension() {
		// The count starts at 0, so a collection with no members reports the dimension of a point.
		int dimension = 0;
		for (Geometry geometry : geometries)
			dimension = Math.max(dimension, geometry.getDimension());
		return dimension;
	}

	/**
	 * Compares member by member with any collection; the Multi* classes add a class check.
	 */
	@Override
	public boolean equals(Geometry other, double tolerance) {
		// instanceof is used rather than isEquivalentClass, so a plain collection accepts any
		// subclass as other.
		if (!(other instanceof GeometryCollection))
			return false;
		Geometry[] others = ((GeometryCollection) other).geometries;
		if (geometries.length != others.length)
			return false;
		for (int i = 0; i < geometries.length; i++) {
			// Each member uses its own equals, so nested collections and polygons are compared
			// recursively.
			if (!geometries[i].equals(others[i], tolerance))
				return false;
		}
		return true;
	}
}
