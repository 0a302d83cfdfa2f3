package com.zaltetia.android.maps.v3.geometry;

/**
 * Filter that notifies a geometry that it has changed.
 */
final class GeometryChangeNotifyFilter implements GeometryFilter {
	@Override
	public void filter(Geometry geom) {
		// Called once for each geometry the filter visits, to run that geometry's change handling.
		geom.geometryChangedAction();
	}
}
