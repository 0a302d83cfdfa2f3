/*
 * Splits a simple polygon of GeoPoints into triangles by ear clipping, treating each point's Y as
 * the horizontal coordinate and X as the vertical one. It holds either a list or an array contour,
 * and triangulate() calls the matching earClip overload. earClip orders vertex indices
 * counter-clockwise by the sign of computeArea, then repeatedly cuts off corners that isEar
 * accepts. Each cut appends three points to triangles, which getTriangleCount and getTrianglePoint
 * read as consecutive triples; both throw until triangulate() has been called.
 */
package com.zaltetia.android.maps.v3.support;

import com.zaltetia.android.maps.v3.geometry.GeoPoint;

import java.util.ArrayList;

/** Triangulates a simple polygon by ear clipping. */
public class PolygonTriangulator {
    private ArrayList<GeoPoint> contourList;
    private GeoPoint[] contourArray;
    /**
     * Flat list of triangle corners, three per triangle in the u, v, w order of each clipped ear;
     * earClip appends to it.
     */
    private ArrayList<GeoPoint> triangles;
    private boolean triangulated;
    /**
     * Smallest cross product a corner must reach in isEar, so clockwise and collinear corners are
     * never clipped.
     */
    private static final float epsilon = 0.0000000001f;

    public PolygonTriangulator(ArrayList<GeoPoint> contour) {
        contourList = contour;
        contourArray = null;
        triangles = new ArrayList<GeoPoint>();
    }
    
    public PolygonTriangulator(GeoPoint[] points) {
        contourArray = points;
        contourList = null;
        triangles = new ArrayList<GeoPoint>();
    }

    // triangulate:  
    // @return true if the polygon was split into triangles, false otherwise
    public boolean triangulate() {
        boolean result = false;
        // Set before clipping whatever the outcome, so after a failed run the getters still work
        // and return any triangles clipped before the failure.
        triangulated = true;
        
        if (contourArray != null) {
            result = earClip(contourArray, triangles);
        } else if (contourList != null) {
            result = earClip(contourList, triangles);
        }
        
        return result;
    }

    public int getTriangleCount() {
        if (!triangulated)
            throw new RuntimeException("Call triangulate() before accessing triangles");

        // A square of four points stores six points, so this returns 2; a simple polygon of n
        // points gives n - 2.
        return triangles.size() / 3;
    }

    public GeoPoint getTrianglePoint(int tri, int i) {
        if (!triangulated)
            throw new RuntimeException("Call triangulate() before accessing triangles");

        // tri is the triangle index and i the corner from 0 to 2; out-of-range values fail in
        // ArrayList.get.
        return triangles.get((tri * 3) + i);
    }

    private float computeArea(ArrayList<GeoPoint> contour) {
        int n = contour.size();
        float A = 0.0f;
        
        // p trails q by one, starting at the last vertex, so the closing edge from the last point
        // back to the first is included.
        for (int p = n - 1, q = 0; q < n; p = q++) {
            GeoPoint contourP = contour.get(p); 
            GeoPoint contourQ = contour.get(q);
            
            // Shoelace term with Y as the horizontal axis; for Y,X pairs (0,0),(1,0),(1,1),(0,1)
            // the terms sum to 2 and the area is +1, positive meaning counter-clockwise.
            A += contourP.getY() * contourQ.getX() - contourQ.getY() * contourP.getX();
        }
        return A * 0.5f;
    }
    
    private float computeArea(GeoPoint[] contour) {
        int n = contour.length;
        float A = 0.0f;
        
        for (int p = n - 1, q = 0; q < n; p = q++) {
            GeoPoint contourP = contour[p]; 
            GeoPoint contourQ = contour[q];
            
            A += contourP.getY() * contourQ.getX() - contourQ.getY() * contourP.getX();
        }
        return A * 0.5f;
    }

    /**
     * True when P lies inside triangle ABC or on its edge, provided ABC runs counter-clockwise.
     */
    private boolean isPointInTriangle(float Ax, float Ay,
                                      float Bx, float By,
                                      float Cx, float Cy,
                                      float Px, float Py)

    {
        float ax = Cx - Bx;  
        float ay = Cy - By;
        float bx = Ax - Cx;  
        float by = Ay - Cy;
        float cx = Bx - Ax;  
        float cy = By - Ay;
        float apx = Px - Ax;  
        float apy = Py - Ay;
        float bpx = Px - Bx;  
        float bpy = Py - By;
        float cpx = Px - Cx;  
        float cpy = Py - Cy;
        // Each cross product is non-negative when P lies left of, or on, the edge opposite that
        // vertex; for A(0,0), B(1,0), C(0,1) and P(0.25,0.25), aCROSSbp is 0.5.
        float aCROSSbp = ax * bpy - ay * bpx;
        float cCROSSap = cx * apy - cy * apx;
        float bCROSScp = bx * cpy - by * cpx;
        
        return ((aCROSSbp >= 0.0f) && (bCROSScp >= 0.0f) && (cCROSSap >= 0.0f));
    }

    /**
     * u, v and w are positions in V, whose first n entries are the contour indices still in the
     * polygon.
     */
    private boolean isEar(ArrayList<GeoPoint> contour, int u, int v, int w, int n, int[] V)

    {
        // Y feeds the x coordinate and X the y coordinate, as in computeArea, so the winding
        // chosen from the area holds here.
        float Ax = (float) contour.get(V[u]).getY();
        float Ay = (float) contour.get(V[u]).getX();

        float Bx = (float) contour.get(V[v]).getY();
        float By = (float) contour.get(V[v]).getX();

        float Cx = (float) contour.get(V[w]).getY();
        float Cy = (float) contour.get(V[w]).getX();

        // The corner at B must turn left by at least epsilon; reflex and flat corners are
        // rejected.
        if (epsilon > (((Bx - Ax) * (Cy - Ay)) - ((By - Ay) * (Cx - Ax)))) 
            return false;

        // Any other remaining vertex inside or on the candidate triangle blocks the ear, so a
        // clipped triangle cannot cover part of the rest of the polygon.
        for (int p = 0; p < n; p++)
        {
            if ((p == u) || (p == v) || (p == w)) continue;
            float Px = (float) contour.get(V[p]).getY();
            float Py = (float) contour.get(V[p]).getX();
            if (isPointInTriangle(Ax, Ay, Bx, By, Cx, Cy, Px, Py)) return false;
        }

        return true;
    }
    
    private boolean isEar(GeoPoint[] contour, int u, int v, int w, int n, int[] V)

    {
        float Ax = (float) contour[V[u]].getY();
        float Ay = (float) contour[V[u]].getX();

        float Bx = (float) contour[V[v]].getY();
        float By = (float) contour[V[v]].getX();

        float Cx = (float) contour[V[w]].getY();
        float Cy = (float) contour[V[w]].getX();

        if (epsilon > (((Bx - Ax) * (Cy - Ay)) - ((By - Ay) * (Cx - Ax)))) 
            return false;

        for (int p = 0; p < n; p++)
        {
            if ((p == u) || (p == v) || (p == w)) continue;
            float Px = (float) contour[V[p]].getY();
            float Py = (float) contour[V[p]].getX();
            if (isPointInTriangle(Ax, Ay, Bx, By, Cx, Cy, Px, Py)) return false;
        }

        return true;
    }

    /**
     * Appends triangles to result and returns false for fewer than three points or when a full
     * round of tries finds no ear.
     */
    private boolean earClip(ArrayList<GeoPoint> contour, ArrayList<GeoPoint> result)
    {
        /*  allocate and initialize list of Vertices in polygon */
        int n = contour.size();
        if (n < 3)
            return false;

        int[] V = new int[n];

        /* we want a counter-clockwise polygon in V */
        if (0.0f < computeArea(contour)) {
            // Positive area keeps the input order, and otherwise the order is reversed, so a
            // clockwise contour is walked counter-clockwise as isEar requires.
            for (int v = 0; v < n; v++) {
                V[v] = v;
            }
        } else {
            for (int v = 0; v < n; v++) {
                V[v] = (n - 1) - v;
            }
        }

        int nv = n;

        /*  remove nv-2 Vertices, creating 1 triangle every time */
        int count = 2 * nv;

        /* error detection */
        for (int m = 0, v = nv - 1; nv > 2;)
        {
            /* if we loop, it is probably a non-simple polygon */
            if (0 >= (count--)) {
                // count allows 2 * nv tries without an ear; without it a self-intersecting or
                // degenerate contour would loop forever. Triangles already clipped stay in result.
                return false;
            }

            /* three consecutive vertices in current Polygon, <u,v,w> */
            int u = v; 
            // Each try moves one vertex on, with indices wrapping to 0 at nv; with nv = 4 and v =
            // 3 the triple becomes u=3, v=0, w=1.
            if (nv <= u) u = 0; /* previous */
            v = u + 1; 
            if (nv <= v) v = 0; /* new v    */
            int w = v + 1; 
            if (nv <= w) w = 0; /* next     */

            if (isEar(contour, u, v, w, nv, V))
            {
                int ia = V[u]; 
                int ib = V[v]; 
                int ic = V[w];
                // s and t shift the tail of V one place left over position v, dropping the ear tip
                // and keeping the other vertices in order.
                int s = v, t = v + 1;

                result.add(contour.get(ia));
                result.add(contour.get(ib));
                result.add(contour.get(ic));

                ++m;

                // remove v from remaining polygon
                while (t < nv)
                {
                    V[s] = V[t]; 
                    ++s; 
                    ++t;                         
                }

                // The loop then continues from the same v, which now names the next vertex, and
                // count restarts because an ear was found.
                --nv;
                /* reset error detection counter */
                count = 2 * nv;
            }
        }

        // Reached once nv is 2, after n - 2 triangles have been appended.
        return true;
    }
    
    /**
     * Same steps as the list overload, reading points from the array.
     */
    private boolean earClip(GeoPoint[] contour, ArrayList<GeoPoint> result)
    {
        // allocate and initialize list of Vertices in polygon 
        int n = contour.length;
        if (n < 3)
            return false;

        int[] V = new int[n];

        // we want a counter-clockwise polygon in V 
        if (0.0f < computeArea(contour)) {
            for (int v = 0; v < n; v++) {
                V[v] = v;
            }
        } else {
            for (int v = 0; v < n; v++) {
                V[v] = (n - 1) - v;
            }
        }

        int nv = n;

        // remove nv-2 Vertices, creating 1 triangle every time 
        int count = 2 * nv;

        // error detection
        for (int m = 0, v = nv - 1; nv > 2;)
        {
            // if we loop, it is probably a non-simple polygon 
            if (0 >= (count--)) {
                return false;
            }

            // three consecutive vertices in current Polygon, <u,v,w> 
            int u = v; 
            if (nv <= u) u = 0; // previous 
            v = u + 1; 
            if (nv <= v) v = 0; // new v    
            int w = v + 1; 
            if (nv <= w) w = 0; // next     

            if (isEar(contour, u, v, w, nv, V))
            {
                int ia = V[u]; 
                int ib = V[v]; 
                int ic = V[w];
                int s = v, t = v + 1;

                result.add(contour[ia]);
                result.add(contour[ib]);
                result.add(contour[ic]);

                ++m;

                // remove v from remaining polygon 
                while (t < nv)
                {
                    V[s] = V[t]; 
                    ++s; 
                    ++t;                         
                }

                --nv;
                // reset error detection counter 
                count = 2 * nv;
            }
        }

        return true;
    }
}
