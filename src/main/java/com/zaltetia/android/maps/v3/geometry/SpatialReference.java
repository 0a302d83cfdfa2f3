package com.zaltetia.android.maps.v3.geometry;

import java.io.Serializable;
import java.text.ParseException;

import com.zaltetia.android.maps.v3.crs.CoordinateSystem;
import com.zaltetia.android.maps.v3.crs.CoordinateSystemParser;
import com.zaltetia.android.maps.v3.crs.GeographicCoordinateSystem;
import com.zaltetia.android.maps.v3.crs.ProjectedCoordinateSystem;
import com.zaltetia.android.maps.v3.support.SpatialiteDatabase;

import jsqlite.Stmt;

/**
 * Spatial reference describes the coordinate system of an {@link Geometry}.
 * <p>Spatial reference is identified by the spatial reference identifier (SRID) or 
 * well known identifier (WKID). ZalteTia default support WGS84.
 * <p>Get a spatial reference:
 * <pre>
 * SpatialReference sr = SpatialReference.create(4326) //WGS84
 * </pre>
 *
 */
public class SpatialReference implements Serializable{
	
	protected SpatialReference() {}
	/**
	 * The requested srid is stored before the lookup, so getSRID returns it even when there is no
	 * database, no matching row or a failure; in those cases crs, text, unit, type and extent stay
	 * null.
	 */
	protected SpatialReference(int srid) throws Exception  {
		this.srid = srid;
		SpatialiteDatabase db = SpatialiteDatabase.getInstance();
		if (db != null) {
			// srid is an int, so the concatenated query can only contain digits at this point.
			String sql = "select * from [spatial_ref_sys] where srid = " + srid;
			Stmt st = null;
			try {
				st = db.prepare(sql);
				if ((st != null) && (st.step())) {
					// Only the first matching row is read, and column 5 of it is taken as the well
					// known text. Parsing is skipped when that column is null.
					this.text = st.column_string(5);
					if(this.text != null){
						CoordinateSystemParser parser = new CoordinateSystemParser();
						this.crs = parser.parse(this.text);
						this.updateFromCrs();
					}
				}
			} catch (ParseException e) {
				// Only a parse failure leaves the constructor as an exception, which makes create
				// return null.
				throw new Exception("给定的空间参考有误或不支持，请确认空间参考是否正确。");
			}catch (Exception e) {
				// Any other failure is logged and swallowed, and the instance keeps whatever
				// fields were set before it.
				e.printStackTrace();
			} finally {
				// The statement is closed on every path. A failure while closing is logged, not
				// thrown.
				if (st != null) {
					try {
						st.close();
					} catch (Exception closeException) {
						closeException.printStackTrace();
					}
				}
			}
		}				
	}
    
    /**
     * isWGS84 compares against the current value of this public, non-final field.
     */
    public static int WKID_WGS84 = 4326;
	private static final long serialVersionUID = 1L;
	
    private int srid = 0;
    private CoordinateSystem crs = null;
    private Unit unit = null;
    private Type coordinateSystemType = null;
    private String name = null;
    private String text = null;
    private double tolerance = Double.NaN;
    private Envelope pannableExtent=null;
    
	/**
	 * Returns null only when the constructor throws. A missing database or row still yields an
	 * instance that has just the srid set.
	 */
	public static SpatialReference create(int wkid) {
		SpatialReference reference = null;
		try {
			reference = new SpatialReference(wkid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reference;
	}
    
    /**
     * Gets the type of coordinate system.
     * @return one of {@link Type#GEOGRAPHIC}, {@link Type#PROJECTED}, {@link Type#LOCAL}.
     */
    public Type getCoordinateSystemType()
    {
      return this.coordinateSystemType;
    }
    
    /**
     * Returns the spatial reference identifier.
     * @return the spatial reference identifier, 0 if it was not set.
     */
    public int getSRID()
    {
      return this.srid;
    }
    
    /**
     * Gets the name of the coordinate system.
     * @return coordinate system name
     */
    public String getName()
    {
      return this.name;
    }

    /**
     * Gets the pannableExtent of the coordinate system.
     * @return coordinate system pannableExtent
     */
    public Envelope getPannableExtent()
    {
      return this.pannableExtent;
    }

    
    /**
     * Gets the well known text of the coordinate system.
     * @return the well known text of the coordinate system
     */
    public String getText()
    {
      if (this.text == null)
      {
      }
      return this.text;
    }
    
    /**
     * Gets the tolerance of the coordinate system.
     * @return tolerance, NaN if it was not set
     */
    public double getTolerance()
    {
      return this.tolerance;
    }
    
    /**
     * Gets the default unit of the coordinate system.
     * @return default unit of the coordinate system
     */
    public Unit getUnit()
    {
      if (this.unit == null)
      {
      }
      return this.unit;
    }
    

    /**
     * Gets the coordinate system parsed from the well known text.
     * @return the parsed coordinate system.
     */
    public CoordinateSystem getCRS() {
    	return this.crs;
    }
    
    /**
     * Returns true if this spatial reference is WGS-84.
     * @return true if WGS-84, false if not.
     */
    public boolean isWGS84()
    {
      // Compares the identifier only, not the parsed coordinate system.
      return this.srid == WKID_WGS84;
    }

    /**
     * Not supported.
     * @return always null
     */
    public String toJson() {
    	return null;
	}

    
    /**
     * Derives the coordinate system type, pannable extent and unit from the parsed coordinate system.
     */
    private void updateFromCrs()
    {
      if (this.crs != null)
      {
        if ((this.crs instanceof GeographicCoordinateSystem))
        {
          this.coordinateSystemType = Type.GEOGRAPHIC;
          this.pannableExtent = new Envelope(-180.0D, -90.0D, 180.0D, 90.0D);
          this.unit = new GeographicUnit();
        }
        else if ((this.crs instanceof ProjectedCoordinateSystem))
        {
          this.coordinateSystemType = Type.PROJECTED;
          double semiMajorAxis = ((ProjectedCoordinateSystem)crs).getGeographicCoordinateSystem().getDatum().getEllipsoid().getSemiMajorAxis();
          // The half extent is half the equator length, PI times the semi-major axis. For a =
          // 6378137 that is about 20037508.34. Stored as a float, it becomes 20037508, because
          // floats are spaced 2 apart at this size.
          float halfExtent = (float)(6.283185307179586D * semiMajorAxis / 2.0D);
          this.pannableExtent = new Envelope(-halfExtent, -halfExtent, halfExtent, halfExtent);
          this.unit = new ProjectedUnit(this.srid);
        }
        else
        {
          // Any other parsed system gets the degree extent, but unit is left null.
          this.coordinateSystemType = Type.LOCAL;
          this.pannableExtent = new Envelope(-180.0D, -90.0D, 180.0D, 90.0D);
        }
      }
    }
    
    /**
     * Enumerates the spatial reference coordinate system types.<br>
     * <pre>
     * Different types have different pannable extents:
     * GEOGRAPHIC=-180,-90,180,90
     * PROJECTED=-PI*semiMajorAxis,-PI*semiMajorAxis,PI*semiMajorAxis,PI*semiMajorAxis
     * LOCAL=-180,-90,180,90
     * </pre>
     *
     */
     public enum Type {
    	/**
         * Geographic coordinate systems 
         */
    	GEOGRAPHIC, 
   	    /**
         * Projected coordinate systems 
         */
    	PROJECTED, 
   	    /**
         * For unknown/unsupported coordinate systems
         */
    	LOCAL;
    }
}
