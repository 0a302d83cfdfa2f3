/*
 * A projected system reduced to the geographic system under it; the projection name and parameters
 * are not kept.
 */
package com.zaltetia.android.maps.v3.crs;

/**
 * A plane projection of a geographic system (WKT PROJCS).
 */
public class ProjectedCoordinateSystem extends CoordinateSystem {
	private static final long serialVersionUID = 1L;

	private final GeographicCoordinateSystem geographicCoordinateSystem;

	/**
	 * The parser always passes the result of its nested GEOGCS, so a parsed instance never holds
	 * null here.
	 */
	public ProjectedCoordinateSystem(GeographicCoordinateSystem geographicCoordinateSystem) {
		this.geographicCoordinateSystem = geographicCoordinateSystem;
	}

	public GeographicCoordinateSystem getGeographicCoordinateSystem() {
		return geographicCoordinateSystem;
	}
}
