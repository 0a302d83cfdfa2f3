/*
 * Creates spatial references by SRID and checks their coordinate system type, datum, unit and
 * pannable extent. It projects one point from WGS 84 into two projected systems, and covers SRIDs
 * that yield no coordinate system.
 */
package com.zaltetia.android.maps.v3.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zaltetia.android.maps.v3.crs.GeographicCoordinateSystem;
import com.zaltetia.android.maps.v3.crs.ProjectedCoordinateSystem;

/** Spatial references from spatial_ref_sys and projection between them. */
public class SpatialReferenceTest {

	@Test
	public void geographicAndProjectedSystems() {
		SpatialReference wgs84 = SpatialReference.create(SpatialReference.WKID_WGS84);
		assertEquals(SpatialReference.Type.GEOGRAPHIC, wgs84.getCoordinateSystemType());
		assertEquals(6378137, ((GeographicCoordinateSystem) wgs84.getCRS()).getDatum().getEllipsoid().getSemiMajorAxis(), 0);
		Envelope extent = wgs84.getPannableExtent();
		assertEquals(-180, extent.getxMin(), 0);
		assertEquals(90, extent.getyMax(), 0);
		assertEquals(Unit.UnitType.ANGULAR, wgs84.getUnit().getUnitType());

		SpatialReference gaussKruger = SpatialReference.create(2436);
		assertEquals(SpatialReference.Type.PROJECTED, gaussKruger.getCoordinateSystemType());
		assertTrue(gaussKruger.getCRS() instanceof ProjectedCoordinateSystem);
		// The extent's xMax is π × 6378245, half the circumference of a circle of that radius,
		// compared after narrowing to float.
		assertEquals((float) (Math.PI * 6378245), gaussKruger.getPannableExtent().getxMax(), 0);
		assertEquals(Unit.UnitType.LINEAR, gaussKruger.getUnit().getUnitType());
	}

	@Test
	public void projectsAPointBetweenSystems() {
		GeoPoint beijing = new GeoPoint(116.4, 39.9);
		GeoPoint mercator = GeometryEngine.project(beijing, SpatialReference.create(4326), SpatialReference.create(3857));
		// The Mercator x is the semi-major axis times the longitude in radians: 6378137 × 116.4 ×
		// π / 180 ≈ 12957588.73.
		assertEquals(12957588.73, mercator.getX(), 0.01);
		assertEquals(4851421.18, mercator.getY(), 0.01);
		GeoPoint gaussKruger = GeometryEngine.project(beijing, SpatialReference.create(4326), SpatialReference.create(2436));
		assertEquals(448688.00, gaussKruger.getX(), 0.01);
		assertEquals(4418676.15, gaussKruger.getY(), 0.01);
	}

	@Test
	public void unknownOrUndefinedSystems() {
		SpatialReference unknown = SpatialReference.create(999999);
		assertEquals(999999, unknown.getSRID());
		// An SRID that is not known keeps its number but has no CRS and no type, and projecting
		// into it gives null.
		assertNull(unknown.getCRS());
		assertNull(unknown.getCoordinateSystemType());
		assertNull(GeometryEngine.project(new GeoPoint(116.4, 39.9), SpatialReference.create(4326), unknown));
		// srid -1 is in spatial_ref_sys with the text "Undefined", which is no coordinate system
		assertNull(SpatialReference.create(-1));
	}
}
