/*
 * Describes the metre as a linear unit with factor 1, and converts between linear units by
 * dividing their factors.
 */
package com.zaltetia.android.maps.v3.geometry;

/**
 * The unit of projected coordinate systems: metres. factor is metres per unit.
 */
class ProjectedUnit extends Unit {
	private static final long serialVersionUID = 1L;

	/**
	 * @param srid the projected system; the systems the library uses (such as 2436) are in metres
	 */
	ProjectedUnit(int srid) {
		type = UnitType.LINEAR;
		code = UnitCode.METERS.ordinal();
		// Factor 1 makes the metre the reference: ratioTo against a linear unit with factor 0.3048
		// gives 1 / 0.3048, about 3.28.
		factor = 1;
		name = "metre";
		pluralName = "metres";
		abbreviation = "m";
		displayName = "Meters";
	}

	/**
	 * How many of the given unit make one of this; NaN for a unit of another type.
	 */
	@Override
	public double ratioTo(Unit unit) {
		// An angular unit gives NaN rather than an exception.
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
