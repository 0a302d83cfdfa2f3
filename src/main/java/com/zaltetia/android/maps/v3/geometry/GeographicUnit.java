/*
 * Describes decimal degrees as an angular unit whose factor converts degrees to radians. It
 * implements ratioTo by dividing the factors of two units of the same type.
 */
package com.zaltetia.android.maps.v3.geometry;

/**
 * The unit of geographic coordinate systems: decimal degrees. factor is radians per unit.
 */
class GeographicUnit extends Unit {
	private static final long serialVersionUID = 1L;

	GeographicUnit() {
		type = UnitType.ANGULAR;
		code = UnitCode.DECIMAL_DEGREES.ordinal();
		// π / 180 is about 0.01745.
		factor = Math.PI / 180;
		name = "degree";
		pluralName = "degrees";
		abbreviation = "deg";
		displayName = "Decimal Degrees";
	}

	/**
	 * How many of the given unit make one of this; NaN for a unit of another type.
	 */
	@Override
	public double ratioTo(Unit unit) {
		// E.g. against an angular unit whose factor is 1 the ratio is about 0.01745; a linear unit
		// gives NaN instead of an exception.
		return unit.getUnitType() == type ? factor / unit.factor : Double.NaN;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getAbbreviation() {
		return abbreviation;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public String getPluralName() {
		return pluralName;
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public UnitType getUnitType() {
		return type;
	}
}
