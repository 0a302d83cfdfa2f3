/*
 * Parses well known text with a small recursive descent: read wraps the string in a Text cursor,
 * readGeometry reads a type word and dispatches to helpers for points, coordinate lists and
 * polygons, recursing for collection members. Text skips whitespace on every peek and reports
 * errors with the position and the whole text. Type words are matched after upper-casing, so case
 * does not matter, and only two ordinates per coordinate are read.
 */
package com.zaltetia.android.maps.v3.wkt;

import java.util.ArrayList;

import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.GeoLineString;
import com.zaltetia.android.maps.v3.geometry.GeoLinearRing;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;
import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.geometry.GeometryCollection;
import com.zaltetia.android.maps.v3.geometry.MultiGeoLineString;
import com.zaltetia.android.maps.v3.geometry.MultiGeoPoint;
import com.zaltetia.android.maps.v3.geometry.MultiGeoPolygon;

/**
 * Reads OGC well known text, as SpatiaLite's AsWKT writes it, into geometries: POINT, LINESTRING,
 * POLYGON (its rings as GeoLinearRing), MULTIPOINT, MULTILINESTRING, MULTIPOLYGON,
 * GEOMETRYCOLLECTION, each also EMPTY.
 * The reader keeps no state, so the shared instance may be used from any thread.
 */
public class WKTReader {
	private static final WKTReader INSTANCE = new WKTReader();

	private WKTReader() {
	}

	public static WKTReader getInstance() {
		return INSTANCE;
	}

	public Geometry read(String wkt) throws ParseException {
		// A null string is rejected as a ParseException rather than failing later on a null text.
		if (wkt == null)
			throw new ParseException("No well known text");
		Text in = new Text(wkt);
		Geometry geometry = readGeometry(in);
		// Anything but whitespace after the first geometry is an error, so "POINT(1 2) POINT(3 4)"
		// fails.
		if (!in.atEnd())
			throw in.error("Unexpected text");
		return geometry;
	}

	private Geometry readGeometry(Text in) throws ParseException {
		String type = in.word();
		// EMPTY is only checked for, not required: when it is absent the body must start with '('
		// and the helpers below reject anything else.
		boolean empty = in.peekWord().equals("EMPTY");
		if (empty)
			in.word();
		if (type.equals("POINT"))
			return empty ? new GeoPoint((Coordinate) null) : new GeoPoint(readPoint(in));
		if (type.equals("LINESTRING"))
			return new GeoLineString(empty ? null : readCoordinates(in));
		if (type.equals("POLYGON"))
			return empty ? new GeoPolygon(null) : readPolygon(in);
		if (!type.equals("MULTIPOINT") && !type.equals("MULTILINESTRING") && !type.equals("MULTIPOLYGON")
				&& !type.equals("GEOMETRYCOLLECTION"))
			throw in.error("Unknown geometry type " + type);

		ArrayList<Geometry> members = new ArrayList<Geometry>();
		if (!empty) {
			in.expect('(');
			do {
				// MULTIPOINT members may be written either as (x y) or as bare x y, so
				// MULTIPOINT((1 2),(3 4)) and MULTIPOINT(1 2,3 4) both give two points.
				if (type.equals("MULTIPOINT"))
					members.add(new GeoPoint(in.peek() == '(' ? readPoint(in) : readCoordinate(in)));
				else if (type.equals("MULTILINESTRING"))
					members.add(new GeoLineString(readCoordinates(in)));
				else if (type.equals("MULTIPOLYGON"))
					members.add(readPolygon(in));
				else
					members.add(readGeometry(in));
			} while (in.accept(','));
			// An empty Multi* or collection produces an object with a zero-length member array.
			in.expect(')');
		}
		if (type.equals("MULTIPOINT"))
			return new MultiGeoPoint(members.toArray(new GeoPoint[members.size()]));
		if (type.equals("MULTILINESTRING"))
			return new MultiGeoLineString(members.toArray(new GeoLineString[members.size()]));
		if (type.equals("MULTIPOLYGON"))
			return new MultiGeoPolygon(members.toArray(new GeoPolygon[members.size()]));
		return new GeometryCollection(members.toArray(new Geometry[members.size()]));
	}

	/** (x y) */
	private Coordinate readPoint(Text in) throws ParseException {
		in.expect('(');
		Coordinate coordinate = readCoordinate(in);
		in.expect(')');
		return coordinate;
	}

	/** ((shell), (hole), ...) */
	private GeoPolygon readPolygon(Text in) throws ParseException {
		in.expect('(');
		GeoLinearRing shell = new GeoLinearRing(readCoordinates(in));
		ArrayList<GeoLinearRing> holes = new ArrayList<GeoLinearRing>();
		while (in.accept(','))
			holes.add(new GeoLinearRing(readCoordinates(in)));
		in.expect(')');
		return new GeoPolygon(shell, holes.toArray(new GeoLinearRing[holes.size()]));
	}

	/** (x y, x y, ...) */
	private Coordinate[] readCoordinates(Text in) throws ParseException {
		ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
		in.expect('(');
		do {
			coordinates.add(readCoordinate(in));
		} while (in.accept(','));
		in.expect(')');
		return coordinates.toArray(new Coordinate[coordinates.size()]);
	}

	/** x y */
	private Coordinate readCoordinate(Text in) throws ParseException {
		// Exactly two numbers; a third ordinate such as x y z fails at the ',' or ')' expected
		// next.
		return new Coordinate(in.number(), in.number());
	}

	/**
	 * The text being read and the position in it.
	 */
	private static class Text {
		private final String text;
		private int pos;

		Text(String text) {
			this.text = text;
		}

		char peek() {
			// Peeking moves pos past whitespace, so every later read starts at a non-space
			// character.
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
			// Character 0 stands for the end of the text, which is how atEnd tests for it.
			return pos < text.length() ? text.charAt(pos) : 0;
		}

		boolean atEnd() {
			return peek() == 0;
		}

		boolean accept(char c) {
			if (peek() != c)
				return false;
			pos++;
			return true;
		}

		void expect(char c) throws ParseException {
			if (!accept(c))
				throw error("Expected '" + c + "'");
		}

		String peekWord() {
			peek();
			int end = pos;
			while (end < text.length() && Character.isLetter(text.charAt(end)))
				end++;
			// Only letters count, so peekWord returns an empty string when the next character is a
			// bracket or digit.
			return text.substring(pos, end).toUpperCase();
		}

		String word() throws ParseException {
			String word = peekWord();
			if (word.length() == 0)
				throw error("Expected a word");
			// word advances by the length of the upper-cased word to step over the letters just
			// matched.
			pos += word.length();
			return word;
		}

		boolean atNumber() {
			char c = peek();
			return c == '-' || c == '+' || c == '.' || Character.isDigit(c);
		}

		double number() throws ParseException {
			if (!atNumber())
				throw error("Expected a number");
			int start = pos;
			// Takes the longest run of sign, point, exponent and digit characters, e.g. "1e-3" in
			// "1e-3 4" gives 0.001; a run like "1-2" is taken whole and then rejected below.
			while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0)
				pos++;
			try {
				return Double.parseDouble(text.substring(start, pos));
			} catch (NumberFormatException e) {
				// The position reported is where the bad number starts, not where scanning
				// stopped.
				throw new ParseException("Bad number at " + start + " in: " + text);
			}
		}

		ParseException error(String message) {
			return new ParseException(message + " at " + pos + " in: " + text);
		}
	}
}
