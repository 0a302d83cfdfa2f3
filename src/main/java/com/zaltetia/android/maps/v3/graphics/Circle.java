package com.zaltetia.android.maps.v3.graphics;

import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeometryFactory;
import com.zaltetia.android.maps.v3.symbol.LineSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleFillSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleLineSymbol;

/**
 * A circle on the map is defined by the geodetix coordinate of its center
 * and its radius.
 *
 */
public class Circle extends Graphic{
	
	private static final long serialVersionUID = 1L;
	
	private GeoPoint center = null; 	//Circle center
	private double radius = 0;		//Circle radius
	
	/**
	 * Constructor for creating a circle by taking in a center GeoPoint, a radius
	 * and a fill color for the circle.
	 * @param center location of the circle's center.
	 * @param radius circle's radius
	 * @param fillColor fill colour to apply on the circle
	 */
	public Circle(GeoPoint center, double radius, int fillColor) {
		// The geometry starts as null and is filled in by updateGeometry. Every accessor below
		// casts symbol to SimpleFillSymbol, so it must stay that type.
		super(null, new SimpleFillSymbol(fillColor, SimpleFillSymbol.STYLE.SOLID));
		this.center = center;
		this.radius = radius;
		// A null center fails inside updateGeometry; the error is logged and the geometry stays
		// null.
		updateGeometry();
		
	}
	
	/**
	 * Constructor for creating a circle by taking in a center GeoPoint, a radius,
	 * a fill color and a stroke colour for the circle.
	 * @param center location of the circle's center.
	 * @param radius circle's radius
	 * @param fillColor fill colour to apply on the circle
	 * @param strokeColor stroke colour to apply on the circle
	 * @param strokeWidth stroke width to apply on the circle
	 */
	public Circle(GeoPoint center, double radius, int fillColor, int strokeColor, int strokeWidth){
		// The outline is added after the base constructor has built the geometry.
		this(center, radius, fillColor);
		((SimpleFillSymbol)symbol).setOutline(new SimpleLineSymbol(strokeColor, strokeWidth));
	}
	
	/**
	 * Sets the circle's center to the specified geodetix coordinate.
	 * @param center geodetix coordinate to set as circle center
	 * @see #getCenter()
	 */
	public void setCenter(GeoPoint center) {
		this.center = center;
		// Every change to the center or radius rebuilds the whole polygon.
		updateGeometry();
	}
	
	/**
	 * Gets the center of the circle represented by geodetix coordinate.
	 * @return center of the circle as a geodetix coordinate.
	 * @see #setCenter(GeoPoint)
	 */
	public GeoPoint getCenter() {
		return center;
	}
	
	/**
	 * Sets the radius for the circle.
	 * @param radius Radius of the circle.
	 * @see #getRadius()
	 */
	public void setRadius(double radius) {
		this.radius = radius;
		updateGeometry();
	}

	/**
	 * Gets the radius of the circle.
	 * @return Radius of the circle
	 * @see #setRadius(double)
	 */
	public double getRadius() {
		return radius;
	}
	
	/**
	 * Sets the stroke color for the circle.
	 * @param color Stroke color of the circle.
	 * @see #getStrokeColor()
	 */
	public void setStrokeColor(int color) {
		// Only the symbol changes here, so the geometry is not rebuilt.
		LineSymbol lineSymbol = ((SimpleFillSymbol)symbol).getOutline();
		// With no outline yet, one is created with width 1.
		if (lineSymbol == null)
			lineSymbol = new SimpleLineSymbol(color,1f);
		lineSymbol.setColor(color);
		((SimpleFillSymbol)symbol).setOutline(lineSymbol);
	}
	
	/**
	 * Returns the stroke color of the circle.
	 * @return stroke color of the circle, or the fill color if there is no outline
	 * @see #setStrokeColor(int color)
	 */
	public int getStrokeColor() {
		// Without an outline, the fill color is reported as the stroke color.
		LineSymbol lineSymbol = ((SimpleFillSymbol)symbol).getOutline();
		if(lineSymbol != null)
			return lineSymbol.getColor();
		
		return ((SimpleFillSymbol)symbol).getColor();
	}

	/**
	 * Sets the stroke width of the circle.
	 * @param width int value of stroke width.
	 * @see #getStrokeWidth()
	 */
	public void setStrokeWidth(int width) {
		LineSymbol lineSymbol = ((SimpleFillSymbol)symbol).getOutline();
		if (lineSymbol == null)
			lineSymbol = new SimpleLineSymbol(((SimpleFillSymbol) symbol).getColor(), 1f);
		lineSymbol.setWidth(width);
		((SimpleFillSymbol)symbol).setOutline(lineSymbol);
		
		
	}
	
	/**
	 * Get the stroke width of the circle.
	 * @return width of stroke width.
	 * @see #setStrokeWidth(int)
	 */
	public int getStrokeWidth() {
		LineSymbol lineSymbol = ((SimpleFillSymbol)symbol).getOutline();
		if (lineSymbol != null)
			return (int)lineSymbol.getWidth();
		// 0 means there is no outline.
		return 0;
	}
	
	/**
	 * Sets the fill color of the circle.
	 * @param color Fill color of the circle
	 * @see #getFillColor()
	 */
	public void setFillColor(int color) {
		((SimpleFillSymbol)symbol).setColor(color);
	}
	
	/**
	 * Returns the fill color of the circle.
	 * @return fill color of the circle
	 * @see #setFillColor(int color)
	 */
	public int getFillColor() {
		return ((SimpleFillSymbol)symbol).getColor();
	}
	
	/**
	 * Factory reused to build the circle's polygon geometry.
	 */
	private GeometryFactory geometryFactory = null;
	/**
	 * 360 segments, one per degree of the circle.
	 */
	private final int segmentCount = 360 ;
	
	/**
	 * Generate the polygon geometry that reflects the current circle's parameters
	 * (center,radius).
	 */
	private void updateGeometry(){
		try{
			// Created lazily and reused by every later rebuild.
			if(geometryFactory==null) geometryFactory = new GeometryFactory();
			// On failure the error is logged and the previous geometry is kept.
			geometry = geometryFactory.createPolygon(geometryFactory.createCircle(center.getCoordinate(), radius, segmentCount));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
