/*
 * Holds an axis-aligned box as four doubles and answers containment, overlap and union questions
 * about it. Every predicate checks isEmpty first, so a box with a NaN bound or inverted bounds
 * never contains, covers or intersects anything. intersection returns a new envelope, while
 * expandToInclude changes this one in place.
 */
package com.zaltetia.android.maps.v3.geometry;

import java.io.Serializable;

/**
 * An axis-aligned box (xMin, yMin, xMax, yMax). It is empty while a bound is unset (NaN) or a
 * minimum lies above its maximum.
 */
public class Envelope implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * NaN marks an unset bound: any comparison with NaN is false, and isEmpty relies on that.
	 */
	private double xMin = Double.NaN;
	private double yMin = Double.NaN;
	private double xMax = Double.NaN;
	private double yMax = Double.NaN;

	/**
	 * The empty envelope; it holds a box once its four bounds are set.
	 */
	public Envelope() {
	}

	public Envelope(double xMin, double yMin, double xMax, double yMax) {
		this.xMin = xMin;
		this.yMin = yMin;
		this.xMax = xMax;
		this.yMax = yMax;
	}

	/**
	 * An independent copy; null gives the empty envelope.
	 */
	public Envelope(Envelope other) {
		if (other != null) {
			xMin = other.xMin;
			yMin = other.yMin;
			xMax = other.xMax;
			yMax = other.yMax;
		}
	}

	public double getxMin() {
		return xMin;
	}

	public double getyMin() {
		return yMin;
	}

	public double getxMax() {
		return xMax;
	}

	public double getyMax() {
		return yMax;
	}

	public void setxMin(double xMin) {
		this.xMin = xMin;
	}

	public void setyMin(double yMin) {
		this.yMin = yMin;
	}

	public void setxMax(double xMax) {
		this.xMax = xMax;
	}

	public void setyMax(double yMax) {
		this.yMax = yMax;
	}

	/**
	 * Not guarded: the width is negative for an inverted box and NaN while a bound is unset.
	 */
	public double getWidth() {
		return xMax - xMin;
	}

	public double getHeight() {
		return yMax - yMin;
	}

	/**
	 * E.g. xMin 5 and xMax 3 make 5 <= 3 false, so the box is empty; xMin equal to xMax gives a
	 * zero-width box that is not empty.
	 */
	public boolean isEmpty() {
		// Written so that a NaN bound also counts as empty.
		return !(xMin <= xMax && yMin <= yMax);
	}

	/**
	 * E.g. (0, 0, 10, 4) gives (5, 2); an empty envelope with NaN bounds gives NaN values.
	 */
	public Coordinate centre() {
		return new Coordinate((xMin + xMax) / 2, (yMin + yMax) / 2);
	}

	/**
	 * true when the point lies inside or on the border.
	 */
	public boolean contains(GeoPoint p) {
		return !isEmpty() && p.getX() >= xMin && p.getX() <= xMax && p.getY() >= yMin && p.getY() <= yMax;
	}

	/**
	 * true when this box covers the other one completely.
	 */
	public boolean contain(Envelope other) {
		return other != null && !isEmpty() && !other.isEmpty() && other.xMin >= xMin && other.xMax <= xMax
				&& other.yMin >= yMin && other.yMax <= yMax;
	}

	/**
	 * true when the boxes overlap or touch; false for null or an empty box.
	 */
	public boolean intersects(Envelope other) {
		// The comparisons are non-strict, so (0, 0, 1, 1) and (1, 0, 2, 1) intersect along x = 1.
		return other != null && !isEmpty() && !other.isEmpty() && other.xMin <= xMax && other.xMax >= xMin
				&& other.yMin <= yMax && other.yMax >= yMin;
	}

	/**
	 * The overlap as a new envelope, empty (never null) when the boxes do not overlap.
	 */
	public Envelope intersection(Envelope other) {
		if (!intersects(other))
			return new Envelope();
		// E.g. (0, 0, 4, 4) with (2, 1, 6, 3) gives (2, 1, 4, 3); boxes that only touch give a
		// zero-width envelope.
		return new Envelope(Math.max(xMin, other.xMin), Math.max(yMin, other.yMin), Math.min(xMax, other.xMax),
				Math.min(yMax, other.yMax));
	}

	/**
	 * Grows this box to take in the other one; an empty other changes nothing.
	 */
	public void expandToInclude(Envelope other) {
		if (other == null || other.isEmpty())
			return;
		// The bounds are copied rather than combined with min and max because Math.min with a NaN
		// argument returns NaN, which would keep an unset box empty forever.
		if (isEmpty()) {
			xMin = other.xMin;
			yMin = other.yMin;
			xMax = other.xMax;
			yMax = other.yMax;
		} else {
			xMin = Math.min(xMin, other.xMin);
			yMin = Math.min(yMin, other.yMin);
			xMax = Math.max(xMax, other.xMax);
			yMax = Math.max(yMax, other.yMax);
		}
	}
}
