/*
 * Turns geometries back into well known text by joining a type name with a body: toWkt picks the
 * name by instanceof and body builds the parenthesised coordinates, recursing for polygon rings
 * and collection members. Numbers are written by number, which drops trailing zeros and never uses
 * exponents. The static helpers do the work; the instance methods only forward to them.
 */
package com.zaltetia.android.maps.v3.wkt;

import java.math.BigDecimal;

import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.GeoLineString;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;
import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.geometry.MultiGeoLineString;
import com.zaltetia.android.maps.v3.geometry.MultiGeoPoint;
import com.zaltetia.android.maps.v3.geometry.MultiGeoPolygon;

/**
 * Writes geometries as OGC well known text, two-dimensional, numbers in plain notation, e.g.
 * POINT(116.4 39.9), LINESTRING(0 0,1 1), POLYGON((0 0,1 0,1 1,0 0)). The text holds no quotes.
 */
public class WktWriter {
	private static final WktWriter INSTANCE = new WktWriter();

	public static WktWriter getInstance() {
		return INSTANCE;
	}

	public static String pointToWkt(Coordinate coordinate) {
		return toWkt(new GeoPoint(coordinate));
	}

	public static String lineToWkt(Coordinate[] coordinates) {
		return toWkt(new GeoLineString(coordinates));
	}

	public String polygonToWkt(GeoPolygon polygon) {
		return toWkt(polygon);
	}

	public static String toWkt(Geometry geometry) {
		String body = body(geometry);
		// An empty geometry becomes e.g. "POINT EMPTY" with a space, a non-empty one "POINT(1 2)"
		// without one.
		return type(geometry) + (body.equals("EMPTY") ? " EMPTY" : body);
	}

	private static String type(Geometry geometry) {
		if (geometry instanceof GeoPoint)
			return "POINT";
		if (geometry instanceof GeoLineString)
			return "LINESTRING";
		if (geometry instanceof GeoPolygon)
			return "POLYGON";
		if (geometry instanceof MultiGeoPoint)
			return "MULTIPOINT";
		if (geometry instanceof MultiGeoLineString)
			return "MULTILINESTRING";
		if (geometry instanceof MultiGeoPolygon)
			return "MULTIPOLYGON";
		return "GEOMETRYCOLLECTION";
	}

	/**
	 * The text after the type name: "(...)" or "EMPTY".
	 */
	private static String body(Geometry geometry) {
		if (geometry.isEmpty())
			return "EMPTY";
		StringBuilder builder = new StringBuilder("(");
		if (geometry instanceof GeoPoint || geometry instanceof GeoLineString) {
			Coordinate[] coordinates = geometry.getCoordinates();
			for (int i = 0; i < coordinates.length; i++) {
				if (i > 0)
					builder.append(',');
				// Coordinates are joined by a comma without a space and only x and y are written.
				builder.append(number(coordinates[i].x)).append(' ').append(number(coordinates[i].y));
			}
			return builder.append(')').toString();
		}
		if (geometry instanceof GeoPolygon) {
			GeoPolygon polygon = (GeoPolygon) geometry;
			// Each ring's body comes with its own parentheses, so a square with one hole becomes
			// POLYGON((...),(...)).
			builder.append(body(polygon.getExteriorRing()));
			for (int i = 0; i < polygon.getNumInteriorRing(); i++)
				builder.append(',').append(body(polygon.getInteriorRingN(i)));
			return builder.append(')').toString();
		}
		// A plain collection names each member's type; the Multi* kinds leave it out.
		boolean named = !(geometry instanceof MultiGeoPoint || geometry instanceof MultiGeoLineString
				|| geometry instanceof MultiGeoPolygon);
		for (int i = 0; i < geometry.getNumGeometries(); i++) {
			if (i > 0)
				builder.append(',');
			Geometry member = geometry.getGeometryN(i);
			// E.g. two points give MULTIPOINT((1 2),(3 4)) from their bodies, while a collection
			// gives GEOMETRYCOLLECTION(POINT(1 2),LINESTRING(0 0,1 1)).
			builder.append(named ? toWkt(member) : body(member));
		}
		return builder.append(')').toString();
	}

	private static String number(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		// BigDecimal.valueOf goes through the double's shortest decimal form, so 116.40 gives
		// "116.4" and 100.0 gives "100" rather than "1E+2".
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}
}
