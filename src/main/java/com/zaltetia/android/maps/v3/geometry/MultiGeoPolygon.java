package com.zaltetia.android.maps.v3.geometry;

/**
 * Models a collection of Polygons.
 */
public class MultiGeoPolygon extends GeometryCollection {
    /**
     * The serial version UID for maintain.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a MultiGeoPolygon using the given GeoPolygons array.
     * @param polygons the GeoPolygon for this MultiGeoPolygon,
     * or <code>null</code> or an empty array to create the empty geometry.
     */
    public MultiGeoPolygon(GeoPolygon[] polygons) {
        super(polygons);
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
        // Polygons cover area, so the dimension is 2 whatever the coordinate dimension.
        return 2;
    }

    /**
     * retrieves a String indicating the kind of this geometry
     */
     public String getGeometryType(){
         return "MultiGeoPolygon";
     }

     /**
     * Compares two MultiGeoPolygons for equality.
     * @param other  the MultiGeoPolygons to compare to
     * @param tolerance  the tolerance value to use
     * @return true if this MultiGeoPolygons is equivalent to the argument
     */
    @Override
    public boolean equals(Geometry other,  double tolerance) {
        // The class check stops a plain collection holding the same polygons from comparing equal.
        if (!isEquivalentClass( other)){
            return false;
        }
        return super.equals(other, tolerance);
    }
}
