package com.zaltetia.android.maps.v3.geometry;

import com.zaltetia.android.maps.v3.crs.GeographicCoordinateSystem;
import com.zaltetia.android.maps.v3.wkt.ParseException;
import com.zaltetia.android.maps.v3.wkt.WKTReader;
import com.zaltetia.android.maps.v3.support.SpatialiteDatabase;

import jsqlite.Stmt;

/**
 * 通用的几何功能: 缓冲 相交 并集 差集 包含 触及
 *
 *  一个几何对象可以通过三种形式表示:
 * 	(1) 标准平面坐标系的笛卡尔坐标(x,y);
 * 	(2) 采用特定椭球经纬度地理坐标系(lon,lat)
 * 	(3) 投影平面直角坐标(X,Y)
 * 	对于用法二, 则只适用于GEOGRAPHIC空间参考系统
 * 	对于用法三, 则只适用于PROJECTED空间参考系统
 */
public class GeometryEngine {

    /**
     * buffers the input Geometry by the given input distances using Spatialite.
     * 使用Spatialite进行缓冲区分析
     * Spatialite是一个开源的支持OGC（OpenGIS Consortium）标准的空间数据库
     * @param geom Geometry
     * @param sr SpatialReference
     * @param dis double
     * @return GeoPolygon
     */
	public static GeoPolygon buffer(Geometry geom, SpatialReference sr,
			double dis) {
		// Every operation runs as SQL on the shared Spatialite instance; with no instance the
		// method returns its failure value instead of throwing.
		SpatialiteDatabase db = SpatialiteDatabase.getInstance();
		if (db == null)
			return null;
		Stmt st = null;
		try {
			String sql = "select AsWKT(ST_Buffer(GeomFromText("
					+ geom.toString() + ", " + sr.getSRID() + "),"
					+ dis + "))";
			st = db.prepare(sql);
			// Only the first row is read; no row, or a null or empty column, falls through to the
			// null return.
			if (st != null && st.step()) {
				String strGeom = st.column_string(0);
				if (strGeom != null && strGeom.length() > 0) {
					WKTReader reader = WKTReader.getInstance();
					// The cast requires the buffer result to parse as a polygon; a
					// ClassCastException is not among the caught exceptions.
					return (GeoPolygon) reader.read(strGeom);
				}
			}
		} catch (jsqlite.Exception e) {
			// Database and parse failures are logged and end in the null return below.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the statement on every path, including the return from
			// inside the try.
			try {
				if (st != null)
					st.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

    /**
     * Determines whether the first Geometry contains the second Geometry.
     * @param g1 Geometry
     * @param g2 Geometry
     * @param sr SpatialReference
     * @return boolean
     */
	public static boolean contains(Geometry g1, Geometry g2, SpatialReference sr) {
		SpatialiteDatabase db = SpatialiteDatabase.getInstance();
		if (db == null)
			return false;
		Stmt st = null;
		try {
			String sql = "select ST_Contains(GeomFromText(" + g1.toString()
					+ ", " + sr.getSRID() + "),GeomFromText("
					+ g2.toString() + ", " + sr.getSRID() + "))";
			st = db.prepare(sql);
			if (st != null && st.step()) {
				// Only a positive result counts as true; zero and negative results both give
				// false.
				int ret = st.column_int(0);
				if (ret > 0)
					return true;
			}
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

    /**
     * Computes the symmetric difference among two Geometryobjects
     * @param g1 Geometry
     * @param g2 Geometry
     * @param sr SpatialReference
     * @return Geometry
     */
	public static Geometry difference(Geometry g1, Geometry g2,
			SpatialReference sr) {
		SpatialiteDatabase db = SpatialiteDatabase.getInstance();
		if (db == null)
			return null;
		Stmt st = null;
		try {
			String sql = "select AsWKT(ST_SymDifference(GeomFromText("
					+ g1.toString() + ", " + sr.getSRID()
					+ "),GeomFromText(" + g2.toString() + ", "
					+ sr.getSRID() + ")))";
			st = db.prepare(sql);
			if (st != null && st.step()) {
				String strGeom = st.column_string(0);
				if (strGeom != null && strGeom.length() > 0) {
					WKTReader reader = WKTReader.getInstance();
					return reader.read(strGeom);
				}
			}
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}


    /**
     * Calculates geodesic distance between two points.The distance 表示地理坐标之间的最短距离
     * Geometry Lat-Lng to X-Y conversion does not happen. Points are of Geometry
     * type POINT.
     * @param p1 GeoPoint
     * @param p2 GeoPoint
     * @param sr SpatialReference
     * @return double
     */
    public static double geodesicDistance(GeoPoint p1, GeoPoint p2, SpatialReference sr) {
        // A null or invalid point, or a null reference, gives NaN instead of throwing, so callers
        // must test with Double.isNaN.
        if (p1 == null || !p1.isValid() || p2 == null || !p2.isValid() || sr == null)
            return Double.NaN;
        return  geodesicDistance(p1.getX(), p1.getY(), p2.getX(), p2.getY(), sr);
    }

    /**
     * Calculates geodesic distance between two points.The distance 表示地理坐标之间的最短距离
     * Geometry Lat-Lng to X-Y conversion does not happen.
     * @param x1 double
     * @param y1 double
     * @param x2 double
     * @param y2 double
     * @param sr SpatialReference
     * @return double
     */
	public static double geodesicDistance(double x1, double y1,double x2, double y2, SpatialReference sr) {
		// Only GEOGRAPHIC and PROJECTED references are handled; any other type, or a missing CRS,
		// yields NaN.
		if (sr == null)
			return Double.NaN;
		SpatialReference.Type type = sr.getCoordinateSystemType();
		if (SpatialReference.Type.GEOGRAPHIC == type) {
			GeographicCoordinateSystem crs = (GeographicCoordinateSystem) sr.getCRS();
			if (crs == null)
				return Double.NaN;
			// Spherical law of cosines with x as longitude and y as latitude in degrees. d1 + d2
			// expands cos(lat1)cos(lat2)cos(lon1 - lon2), and d3 adds sin(lat1)sin(lat2).
			double rx1 =Math.toRadians(x1);
			double ry1 = Math.toRadians(y1);
			double rx2 = Math.toRadians(x2);
			double ry2 = Math.toRadians(y2);
			double cosa = Math.cos(ry1);
			double cosb = Math.cos(ry2);
			double d1 = Math.cos(rx1) * cosa * cosb * Math.cos(rx2);
			double d2 = Math.sin(rx1) * cosa * cosb * Math.sin(rx2);
			double d3 = Math.sin(ry1) * Math.sin(ry2);
			double cosAngle = d1 + d2 + d3;
			// acos gives the central angle in radians, in [0, π]. Example: (0,0) to (90,0) gives
			// d1 = d2 = d3 = 0, so the angle is π/2.
			double angle = Math.acos(Math.max(-1, Math.min(1, cosAngle)));
			// 计算测地线长度
			return crs.getDatum().getEllipsoid().getSemiMajorAxis() * angle;
		} else if (SpatialReference.Type.PROJECTED == type) {
			// Projected coordinates are planar, so this is straight-line distance in map units,
			// e.g. (0,0) to (3,4) gives 5.
			return Math.hypot(x1 - x2, y1 - y2);
		} else
			return Double.NaN;
	}

    /**
     * Computes the intersection of two Geometry objects.
     * @param g1 Geometry
     * @param g2 Geometry
     * @param sr SpatialReference
     * @return  Geometry
     */
	public static Geometry intersect(Geometry g1,Geometry g2, SpatialReference sr) {
		SpatialiteDatabase db = SpatialiteDatabase.getInstance();
		if (db == null)
			return null;
		Stmt st = null;
		try {
			String sql = "select AsWKT(ST_Intersection(GeomFromText("
					+ g1.toString() + ", " + sr.getSRID()
					+ "),GeomFromText(" + g2.toString() + ", "
					+ sr.getSRID() + ")))";
			st = db.prepare(sql);
			if (st != null && st.step()) {
				String strGeom = st.column_string(0);
				if (strGeom != null && strGeom.length() > 0) {
					WKTReader reader = WKTReader.getInstance();
					return reader.read(strGeom);
				}
			}
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

    /**
     * Projects a point geometry from one spatial reference system to another.
     * @param p GeoPoint
     * @param inputSR SpatialReference
     * @param outputSR SpatialReference
     * @return the projected GeoPoint, or null if the projection failed
     */
    public static  GeoPoint project(GeoPoint p, SpatialReference inputSR, SpatialReference outputSR) {
        if (p == null || !p.isValid() || inputSR == null || outputSR == null)
            return null;
        SpatialiteDatabase db = SpatialiteDatabase.getInstance();
        if (db == null)
            return null;
        GeoPoint point = null;
        Stmt st = null;
        try {
            // MakePoint builds the point from raw coordinates tagged with the input SRID, and
            // ST_Transform reprojects it to the output SRID.
            String sql = "select AsWKT(ST_Transform(MakePoint(" + p.getX() + ","
                    + p.getY() + "," + inputSR.getSRID() + "),"
                    + outputSR.getSRID() + "))";
            st = db.prepare(sql);
            if (st != null) {
                if (st.step()) {
                    String strPoint = st.column_string(0);
                    if (strPoint != null && strPoint.length() > 0) {
                        WKTReader reader = WKTReader.getInstance();
                        point = (GeoPoint) reader.read(strPoint);
                        return point;
                    }
                }
                st.close();
            }
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (jsqlite.Exception e) {
                // failures while closing are ignored
            }
        }
        // Every path that reaches here has point still null.
        return point;
    }


    /**
     * Determines whether the OGC Simple Features definition of touches holds with other Geometry.
     * @param g1 Geometry
     * @param g2 Geometry
     * @param sr SpatialReference
     * @return boolean
     */
	public static boolean touches(Geometry g1, Geometry g2, SpatialReference sr) {
		SpatialiteDatabase db = SpatialiteDatabase.getInstance();
		if (db == null)
			return false;
		Stmt st = null;
		try {
			String sql = "select ST_Touches(GeomFromText(" + g1.toString()
					+ ", " + sr.getSRID() + "),GeomFromText("
					+ g2.toString() + ", " + sr.getSRID() + "))";
			st = db.prepare(sql);
			if (st != null && st.step()) {
				int ret = st.column_int(0);
				if (ret > 0)
					return true;
			}
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (st != null)
					st.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
    /**
     * combine two input Geometry using Spatialite;
     * 使用Spatialite进行联合分析
     * @param g1 Geometry
     * @param g2 Geometry
     * @param sr SpatialReference
     * @return Geometry
     */
    public static Geometry union(Geometry g1, Geometry g2, SpatialReference sr) {
        SpatialiteDatabase db = SpatialiteDatabase.getInstance();
        if (db == null)
            return null;
        Stmt st = null;
        try {
            String sql = "select AsWKT(ST_Union(GeomFromText(" + g1.toString() + ", "
                    + sr.getSRID() + "),GeomFromText(" + g2.toString() + ", "
                    + sr.getSRID() + ")))";
            st = db.prepare(sql);
            if (st != null && st.step()) {
                String strGeom = st.column_string(0);
                if (strGeom != null && strGeom.length() > 0) {
                    WKTReader reader = WKTReader.getInstance();
                    return reader.read(strGeom);
                }
            }
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            try {
                if (st != null)
                    st.close();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Projects the point with x,y coordinates from one spatial reference system to another.
     * @param x double
     * @param y double
     * @param inputSR SpatialReference
     * @param outputSR SpatialReference
     * @return true if successful, false otherwise.
     */
	public static boolean project(double x, double y, SpatialReference inputSR,
			SpatialReference outputSR) {
		if (inputSR == null || outputSR == null)
			return false;
		// Equal SRIDs need no transformation, so success is reported without touching the
		// database.
		if (inputSR.getSRID() == outputSR.getSRID())
			return true;
		// The caller learns only whether the transformation succeeded.
		GeoPoint point = project(new GeoPoint(x, y), inputSR, outputSR);
		if (point == null)
			return false;
		double x1 = point.getX();
		double y1 = point.getY();
		return true;
	}
	
}
