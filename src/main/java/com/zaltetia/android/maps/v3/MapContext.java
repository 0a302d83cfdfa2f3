/*
 * Read-only map state shared between drawing code and code that needs no GL. All values come from
 * whatever object implements it.
 */
package com.zaltetia.android.maps.v3;

/**
 * The GL-free view of the map state that graphics filters and region helpers read: centre and
 * resolution in map units, view size in pixels and screen density. DrawContext implements it.
 */
public interface MapContext {
	public double getCenterX();

	public double getCenterY();

	/**
	 * Times getWidth gives the view's span in map units: 1080 pixels at 2 units per pixel cover
	 * 2160 units.
	 */
	public double getResolution();

	public int getWidth();

	public int getHeight();

	public float getDensity();
}
