/*
 * Checks Triangulator and the triangles that GeoPolygon makes from its exterior ring: a unit
 * square gives two triangles, an L-shaped hexagon gives triangles covering its area of 3, and a
 * self-intersecting ring gives null. Triangles come as flat runs of six numbers, the x and y of
 * three corners, and the polygon keeps them until geometryHasChanged is called.
 */
package com.zaltetia.android.maps.v3.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.GeoLinearRing;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;

/** Triangulating polygons. */
public class TriangulatorTest {

	/**
	 * Builds a polygon from x,y pairs and closes the ring by putting the first Coordinate object
	 * again at the end, so n corners make a ring of n+1 entries.
	 */
	private static GeoPolygon polygon(double... xy) {
		Coordinate[] ring = new Coordinate[xy.length / 2 + 1];
		for (int i = 0; i < xy.length / 2; i++)
			ring[i] = new Coordinate(xy[i * 2], xy[i * 2 + 1]);
		ring[ring.length - 1] = ring[0];
		return new GeoPolygon(new GeoLinearRing(ring));
	}

	/**
	 * Reads six numbers per triangle and adds half the absolute cross product of its two edges
	 * from the first corner. For (0,0),(1,0),(0,1) that is (1*1 - 0*0) / 2 = 0.5, and the abs
	 * makes the sum ignore winding.
	 */
	private static double area(double[] triangles) {
		double area = 0;
		for (int i = 0; i < triangles.length; i += 6)
			area += Math.abs((triangles[i + 2] - triangles[i]) * (triangles[i + 5] - triangles[i + 1])
					- (triangles[i + 4] - triangles[i]) * (triangles[i + 3] - triangles[i + 1])) / 2;
		return area;
	}

	@Test
	public void squareGivesTwoTriangles() {
		Triangulator triangulator = new Triangulator(new double[] { 0, 0, 1, 0, 1, 1, 0, 1 });
		assertTrue(triangulator.triangulate());
		// getTriangles holds six numbers per triangle, so 12 numbers are the 2 triangles counted
		// below.
		assertEquals(12, triangulator.getTriangles().size());
		assertEquals(2, triangulator.getTriangleCount());
	}

	@Test
	public void polygonVertexesFollowItsRing() {
		// An L shape: a 2 by 2 square less its 1 by 1 corner at x and y from 1 to 2, so its area
		// is 3 and four triangles of six numbers each cover it.
		GeoPolygon shape = polygon(0, 0, 2, 0, 2, 1, 1, 1, 1, 2, 0, 2);
		double[] vertexes = shape.getVertexes();
		assertEquals(4 * 6, vertexes.length);
		assertEquals(3, area(vertexes), 1e-12);

		// moved in place: the triangles are made again once the change is announced
		Coordinate corner = shape.getExteriorRing().getCoordinates()[2];
		// Moving corner (2,1) up to (2,2) adds the triangle (1,1),(2,1),(2,2) of area 0.5, giving
		// 3.5. The coordinate is changed in place, so the kept triangles still sum to 3 until
		// geometryHasChanged is called.
		corner.y = 2;
		assertEquals(3, area(shape.getVertexes()), 1e-12);
		shape.geometryHasChanged();
		assertEquals(3.5, area(shape.getVertexes()), 1e-12);
	}

	@Test
	public void selfIntersectingRingHasNoTriangles() {
		// The edges from (0,0) to (1,1) and from (1,0) to (0,1) cross at (0.5,0.5), making a bow
		// tie, and getVertexes answers null instead of triangles.
		assertNull(polygon(0, 0, 1, 1, 1, 0, 0, 1).getVertexes());
	}
}
