/*
 * Checks that WKTReader.read and WktWriter turn well known text into geometries and back again.
 * Each text is written back unchanged in the writer's compact form, with no space after the type
 * name or after commas and with integers written without a decimal point. The test also covers the
 * static point and line writers, the quoted toString of GeoPoint, and a ParseException for an
 * unclosed polygon.
 */
package com.zaltetia.android.maps.v3.wkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.GeoLinearRing;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;
import com.zaltetia.android.maps.v3.geometry.MultiGeoPoint;

/** Reading and writing well known text. */
public class WKTReaderTest {
	private final WKTReader reader = WKTReader.getInstance();

	@Test
	public void everyGeometryTypeRoundTrips() throws Exception {
		String[] texts = { "POINT(116.4 39.9)", "LINESTRING(0 0,1 1,2 0.5)",
				"POLYGON((0 0,10 0,10 10,0 10,0 0),(2 2,3 2,3 3,2 2))", "MULTIPOINT((1 2),(3 4))",
				"MULTILINESTRING((0 0,1 1),(2 2,3 3))", "MULTIPOLYGON(((0 0,1 0,1 1,0 0)),((5 5,6 5,6 6,5 5)))",
				"GEOMETRYCOLLECTION(POINT(1 2),LINESTRING(0 0,1 1))", "POINT EMPTY", "GEOMETRYCOLLECTION EMPTY" };
		// Only texts already in the compact form come back exactly. The spaced polygon below shows
		// that the reader also accepts spaces, which the writer then drops.
		for (String text : texts)
			assertEquals(text, WktWriter.toWkt(reader.read(text)));

		GeoPolygon polygon = (GeoPolygon) reader.read("POLYGON ((0 0, 10 0, 10 10, 0 0), (2 2, 3 2, 3 3, 2 2))");
		assertTrue(polygon.getInteriorRingN(0) instanceof GeoLinearRing);
		assertEquals("POLYGON((0 0,10 0,10 10,0 0),(2 2,3 2,3 3,2 2))", WktWriter.getInstance().polygonToWkt(polygon));
		// MULTIPOINT is also read with its points written without inner parentheses and still
		// gives 2 geometries, though the writer puts parentheses around each point, as in the list
		// above.
		assertEquals(2, ((MultiGeoPoint) reader.read("MULTIPOINT(1 2,3 4)")).getNumGeometries());

		assertEquals("POINT(1.5 -2)", WktWriter.pointToWkt(new Coordinate(1.5, -2)));
		// Numbers are written out in full, 12957588.72833704 with all its digits and 1e-4 as
		// 0.0001, never in exponent form.
		assertEquals("LINESTRING(12957588.72833704 0.0001,0 0)",
				WktWriter.lineToWkt(new Coordinate[] { new Coordinate(12957588.72833704, 1e-4), new Coordinate(0, 0) }));
		// quoted, as GeometryEngine pastes it into GeomFromText(...)
		assertEquals("'POINT(1 2)'", new GeoPoint(1, 2).toString());
	}

	@Test
	public void badTextThrowsParseException() {
		try {
			// The text lacks a closing parenthesis and its ring is not closed, so read must throw
			// ParseException; reaching fail means that it returned.
			reader.read("POLYGON((0 0,1 0,1 1)");
			fail();
		} catch (ParseException e) {
			// expected
		}
	}
}
