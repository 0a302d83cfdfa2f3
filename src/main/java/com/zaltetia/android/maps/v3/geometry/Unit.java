/*
 * Abstract base for units of measure: subclasses report name, abbreviation, code, type and ratio
 * through the abstract getters, the protected fields hold that state, and the nested enums name
 * unit kinds and unit codes.
 */
package com.zaltetia.android.maps.v3.geometry;

import java.io.Serializable;

abstract class Unit implements Serializable {
	
	public enum UnitType
	{
		ANGULAR, 
		AREA, 
		LINEAR; 
	
		/**
		 * Enum.valueOf needs the exact constant name, such as "LINEAR"; any other name throws
		 * IllegalArgumentException and null throws NullPointerException.
		 */
		public static UnitType fromName(String name){
			return Enum.valueOf(UnitType.class, name);
		}
		
		/**
		 * Clones the values array, so each call hands back an array the caller can change freely.
		 */
		public static UnitType[] copyValues(){
			return values().clone();
		}
	}
	
	public enum UnitCode { 
		UNKNOWN,
		DECIMAL_DEGREES,
		GRAD,
		
		CENTIMETERS,
		DECIMETERS,
		FEET,
		INCHES,
		KILOMETERS,
		METERS,
		MILES,
		MILLIMETERS,
		NAUTICAL_MILES,
		POINTS,
		YARDS ;
		
		public static UnitCode fromName(String name){
			return Enum.valueOf(UnitCode.class, name);
		}
		public static UnitCode[] copyValues(){
			return values().clone();
		}

		/**
		 * Returns DECIMAL_DEGREES whatever string is given.
		 */
		public static UnitCode defaultUnit(String unit) {
			return DECIMAL_DEGREES;
		}
	}
	
	public Unit() {
	}

	@Override
	public boolean equals(Object that) {
		return false;
	}

	public static Unit fromWkid(int wkid) {
		return null;
	}

	public static double convert(double factor, Unit unit1, Unit unit2) {
		return factor ;
	}

	public static void convertArray(double[] values, int offset, Unit unit1, Unit unit2, double[] resultValues) {
	}

	public abstract double ratioTo(Unit unit);
	public abstract String getDisplayName();
	public abstract String getAbbreviation();
	public abstract int getCode();
	public abstract String getPluralName();
	public abstract String getLabel();
	public abstract UnitType getUnitType();
	
 
	  private static final long serialVersionUID = 1L;
	  
	  protected UnitType type;
	  /**
	   * Stores the enum ordinal rather than the constant, so reordering UnitCode changes what
	   * stored codes mean; UNKNOWN gives 0.
	   */
	  protected int code = UnitCode.UNKNOWN.ordinal();
	  protected double factor = -1.0D;
	  protected double baseFactor = -1.0D;
	  protected String name = null;
	  protected String abbreviation = null;
	  protected String pluralName = null;
	  protected String displayName = null;
	  

	public double getMetersPerUnit() {
		return 1 ;
	}


}
