package com.zaltetia.android.maps.v3.graphics;

import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.GeoLineString;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.symbol.SimpleLineSymbol;

/**
 * A polyline is an object composed of points plotted onto the map by their latitude and longitude coordinate, 
 * a color and a width. Valid colors are ARGB colors like Color.GREEN
 * <p>
 *
 */
public class Polyline extends Graphic{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a polyline from the given points, color and width.
	 * 
	 * @param points
	 *            the points of the polyline
	 * @param color
	 *            the ARGB color of the line
	 * @param width
	 *            the width of the line
	 */
	public Polyline(GeoPoint[] points, int color, int width) {
		// The geometry is built immediately. The color and width accessors cast symbol to
		// SimpleLineSymbol.
		super(null, new SimpleLineSymbol(color, width));
		setPoints(points);
	}
	
	/**
	 * Sets the color of the polyline as an ARGB value.
	 * 
	 * @param color
	 *            the new color value
	 * 
	 * @see #getColor()
	 */
	public void setColor(int color) {
		((SimpleLineSymbol) symbol).setColor(color);
	}

	/**
	 * Get the color of the polyline.
	 * 
	 * @return the color
	 * 
	 * @see #setColor(int)
	 */
	public int getColor() {
		return ((SimpleLineSymbol) symbol).getColor();
	}

	/**
	 * Set the width of the Polyline on the screen.
	 * 
	 * @param pixels
	 *            the width in pixels
	 * 
	 * @see #getWidth()
	 */
	public void setWidth(int pixels) {
		((SimpleLineSymbol) symbol).setWidth(pixels);
	}

	/**
	 * Get the width of the Polyline on the screen.
	 * 
	 * @return the width in pixel
	 * 
	 * @see #setWidth(int)
	 */
	public int getWidth() {
		// A fractional width is truncated.
		return (int) ((SimpleLineSymbol) symbol).getWidth();
	}

	/**
	 * Sets the points.
	 * 
	 * @param points
	 *            the new points
	 * 
	 * @see #getPoints()
	 */
	public void setPoints(GeoPoint[] points) {
		// A null array passes null coordinates to the line string, and a null element throws
		// NullPointerException.
		Coordinate[] coords = null;
		if (points!=null) {
			coords = new Coordinate[points.length];
			for (int i = 0; i < points.length; i++) 
				coords[i] = points[i].getCoordinate();
		}

		// Each call replaces the geometry object without any change notification.
		geometry = (new GeoLineString(coords));
	}

	public GeoPoint[] getPoints() {
		// Returns null when the geometry has no coordinates; otherwise a new array of new points
		// on every call.
		Coordinate[] cSeq = geometry.getCoordinates();
		if (cSeq == null) 	return null;
		else{
			GeoPoint[] points = new GeoPoint[cSeq.length];
			for (int i = 0; i < cSeq.length; i++) 
				points[i] = new GeoPoint(cSeq[i]);
			return points;
		}
	}
}
