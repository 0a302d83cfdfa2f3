/*
 * Base of the parsed coordinate system types. It holds no data of its own, so a plain instance
 * only says that the root keyword was neither GEOGCS nor PROJCS.
 */
package com.zaltetia.android.maps.v3.crs;

import java.io.Serializable;

/**
 * A coordinate system read from OGC well known text by CoordinateSystemParser. Systems that are
 * neither geographic nor projected stay plain CoordinateSystem objects.
 */
public class CoordinateSystem implements Serializable {
	/**
	 * Fixed, so a build of the class that differs only in compiled detail still reads the same
	 * serialized form.
	 */
	private static final long serialVersionUID = 1L;
}
