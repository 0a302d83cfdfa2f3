package com.zaltetia.android.maps.v3.support;

import java.util.ArrayList;

/**
 * Ear-clipping triangulator for a simple polygon given as interleaved coordinate pairs. Each
 * clipped triangle adds six values to the result.
 */
public class Triangulator {
	private static final double EPSILON = 1e-30;
	private double[] contour;
	private ArrayList<Double> triangles;
	private boolean triangulated;

	public Triangulator(double polygon[]){
		contour=polygon;
		triangles=new ArrayList<Double>();
	}

	/**
	 * This sets triangulated even when clipping fails, so the getters then return whatever was
	 * added, possibly nothing.
	 */
	public boolean triangulate(){
		triangulated=true;
		if(contour!=null){
			return	earClip(contour,triangles);
		}
		return false;
	}

	public int getTriangleCount(){
		if(!triangulated){
			throw new RuntimeException("Call triangulate() before accessing triangles");
		}
		return triangles.size()/6;
	}

	public ArrayList<Double> getTriangles(){
		if(!triangulated){
			throw new RuntimeException("Call triangulate() before accessing triangles");
		}
		return triangles;
	}

	private double signedArea(double[] contour){
		int n=contour.length/2;
		double a=0.0;
		for(int p=n-1,q=0;q<n;p=q++){
			a+=contour[p*2+1]*contour[2*q]-contour[q*2+1]*contour[2*p];
		}
		return a*0.5;
	}

	private boolean pointInTriangle(double Ax,double Ay,double Bx,double By,double Cx,double Cy,double Px,double Py){
		double ax, ay, bx, by, cx, cy, apx, apy, bpx, bpy, cpx, cpy;
		double aCROSSbp, cCROSSap, bCROSScp;

		ax = Cx - Bx;  ay = Cy - By;
		bx = Ax - Cx;  by = Ay - Cy;
		cx = Bx - Ax;  cy = By - Ay;
		apx= Px - Ax;  apy= Py - Ay;
		bpx= Px - Bx;  bpy= Py - By;
		cpx= Px - Cx;  cpy= Py - Cy;

		aCROSSbp = ax*bpy - ay*bpx;
		cCROSSap = cx*apy - cy*apx;
		bCROSScp = bx*cpy - by*cpx;

		// Points on an edge count as inside, so a vertex touching the candidate triangle blocks
		// the ear.
		return((aCROSSbp >= 0.0) && (bCROSScp >= 0.0) && (cCROSSap >= 0.0));
	}

	/**
	 * The odd element is read as x and the even one as y, matching the element order signedArea
	 * uses; changing one alone reverses the winding test.
	 */
	private boolean isEar(double[] contour,int u,int v,int w,int n,int[] V){
		double Ax,Ay,Bx,By,Cx,Cy,Px,Py;

		Ax=contour[V[u]*2+1];
		Ay=contour[V[u]*2];

		Bx=contour[V[v]*2+1];
		By=contour[V[v]*2];

		Cx=contour[V[w]*2+1];
		Cy=contour[V[w]*2];

		// Twice the signed area of u, v, w. Below EPSILON the corner is collinear or reflex and is
		// never clipped.
		double twiceArea=(Bx-Ax)*(Cy-Ay)-(By-Ay)*(Cx-Ax);
		if(EPSILON>twiceArea){
			return false;
		}
		for (int p=0;p<n;p++){
			if((p==u)||(p==v)||(p==w)){
				continue;
			}
			Px=contour[V[p]*2+1];
			Py=contour[V[p]*2];
			if(pointInTriangle(Ax,Ay,Bx,By,Cx,Cy,Px,Py)){
				return false;
			}
		}
		return true;
	}

	private boolean earClip(double[] contour,ArrayList<Double> result){

		// allocate and initialize list of Vertices in polygon
		int n=contour.length/2;
		if(n<3){
			return false;
		}
		int[] V=new int[n];

		// we want a counter-clockwise polygon in V
		if(0.0 < signedArea(contour)){
			for(int v=0;v<n;v++){
				V[v]=v;
			}
		}else{
			for(int v=0;v<n;v++){
				V[v]=(n-1)-v;
			}
		}
		// After 2*nv candidates without an ear the polygon is rejected, and triangles already
		// added stay in result.
		int nv=n;
		//  remove nv-2 Vertices, creating 1 triangle every time
		int count = 2*nv;   // error detection
		// v starts at nv-1, so the first triple is u=nv-1, v=0, w=1; with nv=4 that is 3, 0, 1.
		for(int v=nv-1;nv>2;){
			// if we loop, it is probably a non-simple polygon
			if(0 >= (count--)) {
				//Polygon is invalid: probably self-intersecting draw nothing
				return false;
			}
			// three consecutive vertices in current polygon, <u,v,w>
			int u = v  ; if (nv <= u) u = 0;     // previous
			v = u+1; if (nv <= v) v = 0;     // new v
			int w = v+1; if (nv <= w) w = 0;     // next

			if(isEar(contour, u, v, w, nv, V)){
				int a,b,c,s,t;
				// triangle found
				a = V[u]; b = V[v]; c = V[w];
				//Store the triangle to our list of Triangles;
				result.add((contour[a*2]));
				result.add((contour[a*2+1]));
				result.add((contour[b*2]));
				result.add((contour[b*2+1]));
				result.add((contour[c*2]));
				result.add((contour[c*2+1]));
				// remove v from remaining polygon
				for(s=v,t=v+1;t<nv;s++,t++){
					V[s] = V[t];
				}
				// Shifting left drops v, so index v now holds the old w, which the next pass takes
				// as u.
				nv--;
				// reset error detection counter
				count = 2*nv;
			}
		}

		return true;
	}

}
