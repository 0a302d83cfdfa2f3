package com.zaltetia.android.maps.v3.geometry;

/**
 * Models a collection of LineStrings.
 */
public class MultiGeoLineString extends GeometryCollection {
    /**
     * The serial version UID for maintain.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a MultiGeoLineString using the given GeoLineString array.
     * @param lineStrings the GeoLineStrings for this MultiGeoLineString,
     * or <code>null</code> or an empty array to create the empty geometry.
     */
    public MultiGeoLineString(GeoLineString[] lineStrings) {
        super(lineStrings);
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
        // Line strings are one-dimensional whatever their coordinate dimension.
        return 1;
    }

    /**
     * retrieves a String indicating the kind of this geometry
     */
    public String getGeometryType() {
        return "MultiGeoLineString";
    }

    /**
     * true if all of this MultiGeoLineString component LineStrings
     * are closed
     * @return true if all of the MultiGeoLineString component LineStrings are closed
     */
    public boolean isClosed() {
        // An empty collection reports false rather than a vacuous true.
        if (isEmpty()) {
            return false;
        }
        for (int i = 0; i < this.geometries.length; i++) {
            // The cast relies on every member being a GeoLineString, as the constructor's array
            // type requires.
            if (!((GeoLineString) this.geometries[i]).isClosed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares two MultiGeoLineStrings for equality, within a tolerance
     * @param other the Geometry to compare
     * @param tolerance the tolerance value to use
     * @return true if the two Geometry is equivalent
     */
     @Override
     public boolean equals(Geometry other, double tolerance) {
         // The class check runs first, so a plain collection holding the same line strings never
         // compares equal.
         if (!isEquivalentClass(other)) {
             return false;
         }
         return super.equals(other, tolerance);
     }
}
