package com.zaltetia.android.maps.v3.geometry;

/**
 * Represents a collection of Points, not nessecary independent.
 */
public class MultiGeoPoint extends GeometryCollection {
    /**
     * The serial version UID for maintain.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a MultiGeoPoint using the given GeoPoint array.
     * @param point the GeoPoint for this MultiGeoPoint,
     * or <code>null</code> or an empty array to create the empty geometry.
     */
    public MultiGeoPoint(GeoPoint[] point) {
        super(point);
    }

    /**
     * Returns the dimension of this geometric object's
     * inherent dimension.
     * Note that this may be less than the coordinate
     * dimension of the coordinate sequences containing
     * the points defining the geometry.
     * @return the dimension of the geometry
     */
    @Override
    public int getDimension() {
        // Points have dimension 0.
        return 0;
    }

    /**
     * retrieves a String indicating the kind of this geometry
     */
    @Override
    public String getType() {
        return "MultiGeoPoint";
    }

    /**
     * A MultiGeoPoint is always considered valid.
     * @return true
     */
    @Override
    public boolean isValid() {
        // Any set of points passes, including empty sets and sets with repeated points.
        return true;
    }

    /**
     * Compares two MultiGeoPoints for equality.
     * @param other the MultiGeoPoint to compare to
     * @param tolerance the tolerance value to use
     * @return true if this MultiGeoPoints is equivalent to the argument
     */
    @Override
    public boolean equals(Geometry other, double tolerance) {
        // The class check stops a plain collection with the same points from comparing equal.
        if (!isEquivalentClass(other)) {
            return false;
        }
        return super.equals(other, tolerance);
    }

    /**
     * Returns the Coordinate at a given index.
     * @param n the index of the Coordinate to retrieve, beginning at 0
     * @return the Coordinate at the given index.
     */
    protected Coordinate getCoordinate(int n) {
        // n indexes member points; an out-of-range n throws, and every member must be a GeoPoint
        // for the cast.
        return ((GeoPoint) geometries[n]).getCoordinate();
    }
}
