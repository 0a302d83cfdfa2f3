package com.zaltetia.android.maps.v3.geometry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Supplies a set of utility methods for building Geometry objects from lists of Coordinate value.
 */
public class GeometryFactory implements Serializable {
    /*
     * The serial version UID for maintain. 
     */
    private static final long serialVersionUID = 1L;   
    
    
    /**
     * Creates a GeoPoint object with the given coordinate.
     * @param coordinate Coordinate that represents a geometry point to create
     * @return a geometry point object
     */
    public GeoPoint createPoint(Coordinate coordinate) {
        return new GeoPoint(coordinate);
    }
    
    /**
     * Creates a GeoPoint object with the given coordinates.
     * @param coordinates Coordinate[] that contains the vertices
     * @return a geometry point object
     */
    public GeoPoint createPoint(Coordinate[] coordinates) {
        // Null or empty input still yields a point built from a null coordinate, never null.
        // Coordinates after the first are ignored.
        return coordinates !=null && coordinates.length>0 ? new GeoPoint(coordinates[0]): new GeoPoint(null);
    }
    

    public GeoPoint createPoint(ArrayList<Coordinate> coordinates) {
        // Same rule as the array form: null or empty gives a point from a null coordinate, and
        // only the first element is used.
        return coordinates !=null && coordinates.size()>0 ? new GeoPoint(coordinates.get(0)): new GeoPoint(null);
    }    

    /**
     * Creates a GeoLineString object with the given coordinates.
     * @param coordinates Coordinate[] that contains the vertices
     * @return a line string object
     */
    public GeoLineString createLineString(Coordinate[] coordinates) {
        return new GeoLineString(coordinates);
    }
    
    /**
     * Creates a GeoLineString object with the given coordinates.
     * @param coordinates the list that contains the vertices
     * @return a line string object
     */
    public GeoLineString createLineString(ArrayList<Coordinate> coordinates) {
       
        // A null or empty list yields a line string built from null rather than null; toArray
        // keeps list order.
        if (coordinates != null && coordinates.size()>0) {
            Coordinate[] coord = new Coordinate[coordinates.size()];
            coord = coordinates.toArray(coord);
            return new GeoLineString(coord); 
        }
        else
            return new GeoLineString(null);  
    }   
    
    
    /**
     * Creates a GeoPolygon object with the given outer boundary.The loop contains
     * no holes.
     * @param shell The outer boundary.
     * @return a geometry polygon object
     */
    public GeoPolygon createPolygon(GeoLinearRing shell) {
        // Null holes give a polygon with no interior rings.
        return createPolygon(shell, null);
    }
    
    /**
     * Creates a GeoLinearRing object with the given coordinates.The ring must close itself
     * (first point == last point).
     * @param coordinates Coordinate[] that contains the vertices
     * @return a linear ring object
     */
    public GeoLinearRing createLinearRing(Coordinate[] coordinates) {
        return new GeoLinearRing(coordinates);
    }
    
    public GeoLinearRing createLinearRing(ArrayList<Coordinate> coordinates) {
        
        // A null or empty list yields a ring built from null; closure of the ring is not checked
        // here.
        if (coordinates != null && coordinates.size()>0) {
            Coordinate[] coord = new Coordinate[coordinates.size()];
            coord = coordinates.toArray(coord);
            return new GeoLinearRing(coord);  
        }
        else
            return new GeoLinearRing(null);  
    }    
    
    /**
     * Creates a GeoPolygon object with the given outer boundary and inner boundaries.
     * @param shell The outer boundary of the new GeoPolygon, 
     * or <code>null</code> or an empty GeoLinearRing if the empty GeoPolygon is desired.
     * @param holes The inner boundaries of the new GeoPolygon, 
     * or <code>null</code> or empty GeoLinearRing if the empty 
     * GeoPolygon is desired.
     * @return a geometry polygon object
     */
    public GeoPolygon createPolygon(GeoLinearRing shell, GeoLinearRing[] holes) {
        return new GeoPolygon(shell, holes);
    }
    
    /**
     * Creates a MultiGeoPoint object with the given points.
     * @param point the points of the new MultiGeoPoint, 
     * or <code>null</code> to create the empty geometry. 
     * @return a geometry point set object
     */
    public MultiGeoPoint createMultiPoint(GeoPoint[] point) {
        return new MultiGeoPoint(point);
    }
    
    /**
     * Creates a MultiGeoLineString using the given GeoLineString array.
     * @param lineStrings the GeoLineStrings for this MultiGeoLineString, 
     * or <code>null</code> or an empty array to create the empty geometry. 
     * @return a multi linestring object
     */
    public MultiGeoLineString createMultiLineString(GeoLineString[] lineStrings) {
        return new MultiGeoLineString(lineStrings);
    }  
    
    /**
     * Creates a MultiGeoPolygon using the given GeoPolygons array.
     * @param polygons the GeoPolygon for this MultiGeoPolygon, 
     * or <code>null</code> or an empty array to create the empty geometry. 
     * @return a multi polygon object
     */   
    public MultiGeoPolygon createMultiPolygon(GeoPolygon[] polygons) {
        return new MultiGeoPolygon(polygons);
    }    

    /**
     * Creates a GeometryCollection using the given Geometry array.
     * @param geometries the Geometry for this GeometryCollection, 
     * or <code>null</code> or an empty array to create the empty geometry. 
     * @return a geometry collection object
     */    
    public GeometryCollection createGeometryCollection(Geometry[] geometries) {
        return new GeometryCollection(geometries);
    } 
    
    /**
     * Returns the circle with the specified center and the specified radius. 
     * @param c The center of the circle
     * @param radius The radius of the circle (must be positive)
     * @return circle.
     */
    public GeoLinearRing createCircle(Coordinate c, double radius) {
        // 360 edge nodes give 361 coordinates, counting the closing one.
        return createCircle(c, radius, 360);
    } 
    
    /**
     * Returns the circle with the specified center and the specified radius. 
     * @param c The center of the circle
     * @param radius The radius of the circle (must be positive)
     * @param nodesOnEdge The number of points to use on the circumference of the circle
     * @return circle.
     */
    public GeoLinearRing createCircle(Coordinate c, double radius, int nodesOnEdge) {
        GeoLinearRing circle = null;
        Coordinate[] coordinates;
        try {
            // The extra slot repeats the first node so the ring closes.
            coordinates = new Coordinate[nodesOnEdge+1];
            for (int i=0; i<coordinates.length; i++) 
                coordinates[i] = new Coordinate();
            
            double angle = 0.0d;
            // With 4 nodes the step is 90°, giving nodes at 0°, 90°, 180° and 270° before the ring
            // closes back to 0°.
            double angleStep = 360.0 / nodesOnEdge;
            angleStep =  Math.toRadians(angleStep);
            int i = 0;
            for (i=0; i<nodesOnEdge; i++) {
                // Offsets are planar in the units of c. Angle 0 puts the first node at (c.x +
                // radius, c.y), and later nodes run counterclockwise.
                coordinates[i].x = c.x + Math.cos(angle) * radius;
                coordinates[i].y = c.y + Math.sin(angle) * radius;
                coordinates[i].z = c.z;
                angle += angleStep;
            }
            // The closing coordinate copies only x and y from the first node, so its z is not set
            // from c.
            coordinates[nodesOnEdge].x = coordinates[0].x;
            coordinates[nodesOnEdge].y = coordinates[0].y;
            circle = createLinearRing(coordinates);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return circle;
    }

}
