/*
 * Builds geometries through one GeometryFactory and checks circle rings and their node spacing. It
 * also checks the kind, dimension and closedness of multi-geometries, equality within a tolerance,
 * and the empty results given for null or empty coordinate input.
 */
package com.zaltetia.android.maps.v3.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/** Building geometries with GeometryFactory. */
public class GeometryFactoryTest {
	private final GeometryFactory factory = new GeometryFactory();

	@Test
	public void circleStepsByNodesAndCloses() {
		// Four nodes of radius 1 around the origin sit at 0, 90, 180 and 270 degrees. A repeat of
		// the first node closes the ring, so c[1] is (0,1) and c[3] is (0,-1).
		GeoLinearRing circle = factory.createCircle(new Coordinate(0, 0), 1, 4);
		Coordinate[] c = circle.getCoordinates();
		assertEquals(5, c.length);
		assertEquals(1, c[0].x, 1e-9);
		assertEquals(0, c[1].x, 1e-9);
		assertEquals(1, c[1].y, 1e-9);
		assertEquals(0, c[3].x, 1e-9);
		assertEquals(-1, c[3].y, 1e-9);
		assertTrue(circle.isClosed());
		assertTrue(circle.isValid());
		assertEquals(2, GeometryMeasures.dimension(c));
	}

	@Test
	public void multiGeometriesKeepTheirKindAndCompareWithinTolerance() {
		GeoLinearRing ring = factory.createCircle(new Coordinate(5, 5), 2);
		GeoLineString open = factory.createLineString(new Coordinate[] { new Coordinate(0, 0), new Coordinate(1, 1) });
		// A multi-line string is closed only when every part is closed, so adding the open line
		// makes it not closed.
		assertTrue(factory.createMultiLineString(new GeoLineString[] { ring }).isClosed());
		MultiGeoLineString lines = factory.createMultiLineString(new GeoLineString[] { ring, open });
		assertFalse(lines.isClosed());
		assertEquals(1, lines.getDimension());

		MultiGeoPolygon polygons = factory.createMultiPolygon(new GeoPolygon[] { factory.createPolygon(ring) });
		assertEquals(2, polygons.getDimension());
		assertTrue(polygons.getGeometryN(0).isValid());

		MultiGeoPoint points = factory.createMultiPoint(new GeoPoint[] { new GeoPoint(1, 2), new GeoPoint(3, 4) });
		// Each near point is 0.01 off its partner, which lies within the 0.05 tolerance but
		// outside 0.001.
		MultiGeoPoint near = factory.createMultiPoint(new GeoPoint[] { new GeoPoint(1.01, 2), new GeoPoint(3, 4.01) });
		assertEquals(0, points.getDimension());
		assertTrue(points.equals(near, 0.05));
		assertFalse(points.equals(near, 0.001));
		// a plain collection of the same points is another kind of geometry
		assertFalse(points.equals(factory.createGeometryCollection(new Geometry[] { new GeoPoint(1, 2), new GeoPoint(3, 4) }), 0.05));
	}

	@Test
	public void missingCoordinatesGiveEmptyGeometriesNotNull() {
		// A null coordinate array gives an empty, invalid point rather than null.
		GeoPoint point = factory.createPoint((Coordinate[]) null);
		assertTrue(point.isEmpty());
		assertFalse(point.isValid());
		assertTrue(factory.createLineString(new ArrayList<Coordinate>()).isEmpty());
		assertTrue(factory.createPolygon(factory.createLinearRing(new ArrayList<Coordinate>())).isEmpty());
		// A null polygon array gives a multi-polygon with zero parts.
		MultiGeoPolygon none = factory.createMultiPolygon(null);
		assertEquals(0, none.getNumGeometries());
		assertTrue(none.isEmpty());
	}
}
