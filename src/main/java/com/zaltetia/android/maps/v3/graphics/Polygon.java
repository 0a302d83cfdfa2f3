/*
 * Fill graphic whose geometry is a GeoPolygon built from GeoPoints; setting points rebuilds the
 * outer ring but keeps the interior rings of the previous polygon, and color goes through the
 * SimpleFillSymbol made in the constructor.
 */
package com.zaltetia.android.maps.v3.graphics;

import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.GeoLinearRing;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;
import com.zaltetia.android.maps.v3.symbol.SimpleFillSymbol;

public class Polygon extends Graphic {
	private static final long serialVersionUID = 1L;

	public Polygon(GeoPoint[] points, int color) {
		super(null, new SimpleFillSymbol(color));
		setPoints(points);
	}

	public void setPoints(GeoPoint[] points) {
		Coordinate[] coords = null;
		// A null array leaves coords null, and it is passed on to the ring constructor as is.
		if (points!=null) {
			coords = new Coordinate[points.length];
			for (int i = 0; i < points.length; i++) 
				coords[i] = points[i].getCoordinate();
		}
		
		//holes
		GeoLinearRing[] rings = null;
		// On the call from the constructor geometry is still null, so no holes are copied and
		// rings stays null.
		GeoPolygon poly = (GeoPolygon)geometry;
		if (poly!= null) {
			int ringCount = poly.getNumInteriorRing() ;
			rings = new GeoLinearRing[ringCount] ;
			for (int i = 0; i < ringCount; i++) {
				rings[i] = poly.getInteriorRingN(i) ;
			}
		}

		geometry = (new GeoPolygon(new GeoLinearRing(coords), rings));
	}

	public GeoPoint[] getPoints() {
		Coordinate[] cSeq = geometry.getCoordinates();
		if (cSeq == null) 	return null;
		else{
			GeoPoint[] points = new GeoPoint[cSeq.length];
			for (int i = 0; i < cSeq.length; i++) 
				points[i] = new GeoPoint(cSeq[i]);
			return points;
		}
	}

	public void setColor(int color) {
		((SimpleFillSymbol)symbol).setColor(color);
	}

	public int getColor() {
		return ((SimpleFillSymbol)symbol).getColor();
	}
}
