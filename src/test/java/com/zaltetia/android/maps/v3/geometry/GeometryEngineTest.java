/*
 * Checks GeometryEngine's SpatiaLite-backed overlay, buffer and containment operations on WGS 84
 * geometries, and its geodesic and planar distances. It also checks GeometryMeasures' ring area
 * and length, and what every operation returns when the SpatiaLite module cannot load. square
 * builds closed squares, and area sums the absolute ring areas of a geometry's parts so that
 * multi-part results can be measured.
 */
package com.zaltetia.android.maps.v3.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.zaltetia.android.maps.v3.support.SpatialiteDatabase;

/** Spatial operations on SpatiaLite and measures. */
public class GeometryEngineTest {
	private final SpatialReference wgs84 = SpatialReference.create(4326);

	private static GeoPolygon square(double x, double y, double size) {
		// The ring closes by repeating its first coordinate, which gives five coordinates for four
		// corners.
		return new GeoPolygon(new GeoLinearRing(new Coordinate[] { new Coordinate(x, y), new Coordinate(x + size, y),
				new Coordinate(x + size, y + size), new Coordinate(x, y + size), new Coordinate(x, y) }));
	}

	private static double area(Geometry geometry) {
		double area = 0;
		for (int i = 0; i < geometry.getNumGeometries(); i++)
			area += Math.abs(GeometryMeasures.signedRingArea(geometry.getGeometryN(i).getCoordinates()));
		return area;
	}

	@Test
	public void bufferAndContains() {
		// With a buffer of radius 1 around (10,20), the point (10.5,20.5) lies about 0.71 away and
		// is inside. The point (11,21) lies about 1.41 away and is outside.
		GeoPolygon buffer = GeometryEngine.buffer(new GeoPoint(10, 20), wgs84, 1);
		assertNotNull(buffer);
		assertTrue(GeometryEngine.contains(buffer, new GeoPoint(10.5, 20.5), wgs84));
		assertFalse(GeometryEngine.contains(buffer, new GeoPoint(11, 21), wgs84));
	}

	@Test
	public void overlayOperationsAndTouches() {
		GeoPolygon a = square(0, 0, 2);
		GeoPolygon b = square(1, 1, 2);
		Geometry intersection = GeometryEngine.intersect(a, b, wgs84);
		assertTrue(intersection instanceof GeoPolygon);
		// The squares 0..2 and 1..3 overlap in a 1 × 1 square. The union is 4 + 4 − 1 = 7, and the
		// expected difference of 6 is the union less that overlap.
		assertEquals(1, area(intersection), 1e-9);
		assertEquals(7, area(GeometryEngine.union(a, b, wgs84)), 1e-9);
		Geometry difference = GeometryEngine.difference(a, b, wgs84);
		assertTrue(difference instanceof MultiGeoPolygon);
		assertEquals(6, area(difference), 1e-9);
		// square(2,0,1) shares only part of the edge x = 2, so it touches a. b overlaps a's
		// interior, so it does not touch.
		assertTrue(GeometryEngine.touches(a, square(2, 0, 1), wgs84));
		assertFalse(GeometryEngine.touches(a, b, wgs84));
	}

	@Test
	public void geodesicAndPlanarMeasures() {
		// Moving 90 degrees along the equator gives a quarter of 2π × 6378137, which is
		// 10018754.17 m.
		assertEquals(10018754.17, GeometryEngine.geodesicDistance(new GeoPoint(0, 0), new GeoPoint(90, 0), wgs84), 0.01);
		assertEquals(0, GeometryEngine.geodesicDistance(new GeoPoint(1, 1), new GeoPoint(1, 1), wgs84), 0);
		// SRID 2436 is projected, so the distance is planar: the 3-4-5 triangle gives 5.
		assertEquals(5, GeometryEngine.geodesicDistance(0, 0, 3, 4, SpatialReference.create(2436)), 1e-9);
		// A point without a coordinate gives NaN rather than an exception.
		assertTrue(Double.isNaN(GeometryEngine.geodesicDistance(new GeoPoint(0, 0), new GeoPoint((Coordinate) null), wgs84)));
		Coordinate[] ring = square(0, 0, 1).getCoordinates();
		// Under GeometryMeasures' sign convention this unit ring has a signed area of -1, and its
		// perimeter is 4.
		assertEquals(-1, GeometryMeasures.signedRingArea(ring), 1e-12);
		assertEquals(4, GeometryMeasures.polylineLength(ring), 1e-12);
	}

	@Test
	public void withoutSpatialiteEveryOperationFails() throws Exception {
		// Reflection clears the cached singleton, and the module property points at a name that
		// does not exist, so getInstance cannot open SpatiaLite. The finally block restores both
		// so that later tests keep the opened instance.
		Field field = SpatialiteDatabase.class.getDeclaredField("instance");
		field.setAccessible(true);
		Object opened = field.get(null);
		field.set(null, null);
		System.setProperty("jsqlite.spatialite", "no_such_module");
		try {
			assertNull(SpatialiteDatabase.getInstance());
			assertNull(GeometryEngine.buffer(new GeoPoint(0, 0), wgs84, 1));
			assertFalse(GeometryEngine.contains(square(0, 0, 2), new GeoPoint(1, 1), wgs84));
			SpatialReference reference = SpatialReference.create(4326);
			// A reference still keeps its SRID without SpatiaLite, but it gets no CRS and no
			// pannable extent.
			assertEquals(4326, reference.getSRID());
			assertNull(reference.getCRS());
			assertNull(reference.getPannableExtent());
		} finally {
			System.clearProperty("jsqlite.spatialite");
			field.set(null, opened);
		}
	}
}
