/*
 * List-to-list transform that a layer applies to its graphics before drawing them, given the
 * current MapContext.
 */
package com.zaltetia.android.maps.v3.graphics;

import com.zaltetia.android.maps.v3.MapContext;

import java.util.List;

/**
 * Transforms the list of graphics a layer is about to draw, for the given view. A layer runs its
 * filters in order, each one on the previous one's result. Not to be confused with GraphicFilter,
 * which visits a single graphic.
 */
public interface GraphicsFilter {
	public List<Graphic> filter(List<Graphic> graphics, MapContext context);
}
