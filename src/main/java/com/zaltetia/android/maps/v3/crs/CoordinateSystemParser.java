/*
 * Parses well known text by recursive descent. readNode turns each KEYWORD[...] into a Node whose
 * values are Strings, Doubles and child Nodes, and parse maps the root keyword to a result type.
 * The cursor lives in the text and pos fields, which every read method advances, so parse resets
 * them first and one instance must not parse two texts at once. Only the SPHEROID's semi-major
 * axis reaches the result; names, units and projection parameters are read and then dropped.
 */
package com.zaltetia.android.maps.v3.crs;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Reads the OGC well known text of a coordinate system, as SpatiaLite keeps it in
 * spatial_ref_sys.srtext: GEOGCS[...] gives a GeographicCoordinateSystem, PROJCS[...] a
 * ProjectedCoordinateSystem, any other keyword a plain CoordinateSystem.
 */
public class CoordinateSystemParser {
	private String text;
	/**
	 * Index of the next unread character in text. It equals text.length() once the input is used
	 * up.
	 */
	private int pos;

	/**
	 * @throws ParseException when the text is not well known text (SpatiaLite stores "Undefined"
	 *         for some identifiers) or a GEOGCS lacks its DATUM or SPHEROID
	 */
	public CoordinateSystem parse(String wkt) throws ParseException {
		text = wkt;
		pos = 0;
		Node root = readNode();
		skipSpaces();
		// Anything other than whitespace after the root's closing bracket is rejected, for example
		// "GEOGCS[...] x".
		if (pos < text.length())
			throw new ParseException("Unexpected text after the coordinate system", pos);
		if ("GEOGCS".equals(root.keyword))
			return toGeographic(root);
		if ("PROJCS".equals(root.keyword))
			return new ProjectedCoordinateSystem(toGeographic(root.child("GEOGCS")));
		return new CoordinateSystem();
	}

	private GeographicCoordinateSystem toGeographic(Node geogcs) throws ParseException {
		Node spheroid = geogcs.child("DATUM").child("SPHEROID");
		// Slot 0 holds the name and slot 1 the axis: SPHEROID["WGS 84",6378137,298.257223563]
		// gives 6378137. A quoted or bare word in slot 1 is rejected.
		if (spheroid.values.size() < 2 || !(spheroid.values.get(1) instanceof Double))
			throw new ParseException("SPHEROID has no semi-major axis", 0);
		return new GeographicCoordinateSystem(new Datum(new Ellipsoid((Double) spheroid.values.get(1))));
	}

	/**
	 * KEYWORD[value, value, ...], where a value is a quoted name, a number, a bare word or a
	 * nested node. Round brackets are allowed in place of square ones.
	 */
	private Node readNode() throws ParseException {
		// readWord upper-cases the keyword, so "geogcs[" is accepted too.
		Node node = new Node(readWord());
		skipSpaces();
		if (pos >= text.length() || (text.charAt(pos) != '[' && text.charAt(pos) != '('))
			throw new ParseException("Expected '[' after " + node.keyword, pos);
		pos++;
		char c;
		do {
			skipSpaces();
			// 0 stands for the end of the text. It falls through to readWord, which throws.
			c = pos < text.length() ? text.charAt(pos) : 0;
			if (c == '"') {
				// Scans to the next quote with no escape handling, so a name ends at the first
				// quote after the opening one.
				int end = text.indexOf('"', pos + 1);
				if (end < 0)
					throw new ParseException("Unterminated name", pos);
				node.values.add(text.substring(pos + 1, end));
				pos = end + 1;
			} else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
				int start = pos;
				// Takes the longest run of number characters; Double.valueOf then decides. "1e-5"
				// parses, while "1-2" becomes a ParseException.
				while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0)
					pos++;
				try {
					node.values.add(Double.valueOf(text.substring(start, pos)));
				} catch (NumberFormatException e) {
					throw new ParseException("Bad number", start);
				}
			} else {
				int start = pos;
				String word = readWord();
				skipSpaces();
				// A bracket after the word means a nested node. Rewinding to start lets readNode
				// read the keyword again. A bare word such as NORTH in AXIS["Lat",NORTH] is stored
				// as a String.
				if (pos < text.length() && (text.charAt(pos) == '[' || text.charAt(pos) == '(')) {
					pos = start;
					node.values.add(readNode());
				} else {
					node.values.add(word);
				}
			}
			skipSpaces();
			// Consumes the separator or closer. A comma loops for another value, so empty brackets
			// "X[]" and a trailing comma both end in readWord's "Expected a keyword".
			c = pos < text.length() ? text.charAt(pos++) : 0;
		} while (c == ',');
		// Either closer ends the node, whichever opener began it.
		if (c != ']' && c != ')')
			throw new ParseException("Expected ']' in " + node.keyword, pos);
		return node;
	}

	private String readWord() throws ParseException {
		skipSpaces();
		int start = pos;
		// Letters, digits and underscores only, so a keyword stops at the first bracket, comma or
		// space.
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		if (start == pos)
			throw new ParseException("Expected a keyword", pos);
		return text.substring(start, pos).toUpperCase();
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	/**
	 * One parsed KEYWORD[...]: values keep the text's order, so a position such as the SPHEROID's
	 * second value can be relied on.
	 */
	private static class Node {
		final String keyword;
		final ArrayList<Object> values = new ArrayList<Object>();

		Node(String keyword) {
			this.keyword = keyword;
		}

		/**
		 * Returns the first child with that keyword. The message names both parent and child, for
		 * example "DATUM has no SPHEROID", with offset 0.
		 */
		Node child(String keyword) throws ParseException {
			for (Object value : values) {
				if (value instanceof Node && keyword.equals(((Node) value).keyword))
					return (Node) value;
			}
			throw new ParseException(this.keyword + " has no " + keyword, 0);
		}
	}
}
