/*
 * Single-method visitor that is applied to one graphic and returns a graphic as its result.
 */
package com.zaltetia.android.maps.v3.graphics;

/**
 * Visits a single graphic (see Graphic.apply). Not to be confused with GraphicsFilter, which
 * transforms a layer's list of graphics.
 */
public interface GraphicFilter {
	public Graphic filter(Graphic graphic);
}
