/*
 * Graphics filter that walks the list and calls getVertexes on every polygon, whether the geometry
 * itself is one or it is a polygon member of a geometry collection. It then returns the same list
 * unchanged; a null list comes back as null.
 */
package com.zaltetia.android.maps.v3.layers;

import com.zaltetia.android.maps.v3.MapContext;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;
import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.geometry.GeometryCollection;
import com.zaltetia.android.maps.v3.graphics.Graphic;
import com.zaltetia.android.maps.v3.graphics.GraphicsFilter;

import java.util.List;

/**
 * 一个简单的图元过滤器的实现，访问多边形的顶点，图元原样返回。
 */
final class VertexFilter implements GraphicsFilter {  
    @Override  
    public List<Graphic> filter(List<Graphic> graphics, MapContext context) {
    	
    	if(graphics != null) {
    		Geometry geometry;
    		for(Graphic graphic: graphics) {
    			geometry = graphic.getGeometry();
    			if(geometry != null) {
    				if(geometry instanceof GeoPolygon) {
    					((GeoPolygon)geometry).getVertexes();
    				} else if(geometry instanceof GeometryCollection) {
    					// Only direct members of a collection are visited; null members and
    					// non-polygons are skipped.
    					for(int i = 0; i < geometry.getNumGeometries(); i++) {
    						Geometry geo_n = geometry.getGeometryN(i);
    						if(geo_n != null && geo_n instanceof GeoPolygon) {
    							((GeoPolygon)geo_n).getVertexes();
    						}
    					}
    				}
    			}
    		}
    	}
        return graphics;  
    }  
}
