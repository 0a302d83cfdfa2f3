/*
 * Callback that Geometry.apply invokes with the geometry itself.
 */
package com.zaltetia.android.maps.v3.geometry;

/**
 * Operation run on a geometry by {@link Geometry#apply(GeometryFilter)}.
 */
public interface GeometryFilter {
	void filter(Geometry geom);
}
