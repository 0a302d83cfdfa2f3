/*
 * Places a bitmap at a point by pairing the point geometry with a PictureMarkerSymbol built from
 * the icon and the anchor fractions.
 */
package com.zaltetia.android.maps.v3.graphics;

import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.symbol.PictureMarkerSymbol;

/**
 * A picture placed at a point, anchored at the fractions (anchorU, anchorV) of the picture.
 */
public class Marker extends Graphic {
	private static final long serialVersionUID = 1L;

	public Marker(GeoPoint position, BitmapDescriptor icon, float anchorU, float anchorV) {
		super(position, new PictureMarkerSymbol(icon, anchorU, anchorV));
	}

	/**
	 * The cast relies on the symbol still being the PictureMarkerSymbol that the constructor set.
	 */
	public void setIcon(BitmapDescriptor icon) {
		((PictureMarkerSymbol) symbol).setPicture(icon);
	}

	/**
	 * The point itself is kept, so later changes to its coordinates move the marker.
	 */
	public void setPosition(GeoPoint position) {
		geometry = position;
	}
}
