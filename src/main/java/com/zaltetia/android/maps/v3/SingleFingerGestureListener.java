/*
 * Routes single-finger gestures from GestureDetector. Layers are asked in reverse array order, so
 * the last layer is treated as the top. Tap kinds stop at the first layer that returns true, and
 * only otherwise reach the renderer's single listener field and then its listener list. Long
 * presses and scrolls go to every visible layer. A scroll then recomputes the map centre through
 * MapUtils.
 */
package com.zaltetia.android.maps.v3;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.layers.Layer;
import com.zaltetia.android.maps.v3.support.MapUtils;

/**
 * Single-finger gestures: taps, double taps and long presses go to the visible layers from the top
 * one down, and to the map's click listeners when no layer takes them; a drag pans the map.
 */
class SingleFingerGestureListener extends GestureDetector.SimpleOnGestureListener {
	private MapRenderer renderer;

	SingleFingerGestureListener(MapRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture, so the detector goes on to deliver scroll, tap and
		// long-press callbacks.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Layer[] layers = renderer.getLayers();
		for (int k = layers.length - 1; k >= 0; k--) {
			if (layers[k].isVisible() && layers[k].onSingleTap(e)) {
				return true;
			}
		}

		// Reached only when no visible layer took the tap. The single listener field is called
		// before the list.
		GeoPoint point = toGeoPoint(e);
		if (renderer.mapClickListener != null) {
			renderer.mapClickListener.onMapClick(point);
		}
		for (EzMap.OnMapClickListener l : renderer.getMapClickListeners()) {
			l.onMapClick(point);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Layer[] layers = renderer.getLayers();
		for (int k = layers.length - 1; k >= 0; k--) {
			if (layers[k].isVisible() && layers[k].onDoubleTap(e)) {
				return true;
			}
		}

		GeoPoint point = toGeoPoint(e);
		if (renderer.mapDoubleClickListener != null) {
			renderer.mapDoubleClickListener.onMapDoubleClick(point);
		}
		for (EzMap.OnMapDoubleClickListener l : renderer.getMapDoubleClickListeners()) {
			l.onMapDoubleClick(point);
		}
		// Always consumed, so the double tap triggers no other handling through this detector.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Layer[] layers = renderer.getLayers();
		for (int k = layers.length - 1; k >= 0; k--) {
			// Unlike taps, every visible layer gets the long press, and the map listeners below
			// always fire as well.
			if (layers[k].isVisible()) {
				layers[k].onLongPress(e);
			}
		}

		GeoPoint point = toGeoPoint(e);
		if (renderer.mapLongClickListener != null) {
			renderer.mapLongClickListener.onMapLongClick(point);
		}
		for (EzMap.OnMapLongClickListener l : renderer.getMapLongClickListeners()) {
			l.onMapLongClick(point);
		}
	}

	/**
	 * The map moves with the finger: the new centre is the point under the screen centre moved by
	 * the scroll distance, through the same rotation and tilt as toGeoPoint. Two-finger moves are
	 * left to MapGestureDetector.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Layer[] layers = renderer.getLayers();
		for (int k = layers.length - 1; k >= 0; k--) {
			if (layers[k].isVisible()) {
				// Layers hear every scroll, even when the map cannot pan or the scroll is then
				// refused.
				layers[k].onScroll(e1, e2, distanceX, distanceY);
			}
		}

		GeoPoint center = renderer.getCenter();
		// Returns false without moving when panning is off, more than one finger is down, or there
		// is no centre yet.
		if (!renderer.isPannable() || e2.getPointerCount() > 1 || center == null) {
			return false;
		}

		int w = renderer.getWidth();
		int h = renderer.getHeight();
		// distanceX is the previous position minus the current one. A finger moving right by 10
		// gives -10, so the point 10 pixels left of centre becomes the new centre and the content
		// follows the finger. w / 2 is integer division: a width of 1081 gives 540.
		float[] gl = MapUtils.screenToGl(w / 2 + distanceX, h / 2 + distanceY, w, h);
		gl = MapUtils.applyTilt(gl, renderer.getMapRotation(), renderer.getTilt());
		// When applyTilt returns null, the centre stays put but the scroll is still reported as
		// handled.
		if (gl != null) {
			renderer.setCenter(MapUtils.toGeoPoint(gl, center.getX(), center.getY(), renderer.getGroundResolution()), false);
		}
		return true;
	}

	private GeoPoint toGeoPoint(MotionEvent e) {
		// Float touch coordinates are truncated to whole pixels.
		return renderer.toGeoPoint(new Point((int) e.getX(), (int) e.getY()));
	}
}
