/*
 * Turns rotate, tilt and scale gestures into renderer calls. Each call reads the renderer's
 * current value, adds the gesture's delta and writes the result back at once.
 */
package com.zaltetia.android.maps.v3;

import android.view.MotionEvent;

/**
 * Applies the two-finger deltas of MapGestureDetector to the renderer without animation. The
 * detector checks the scaleEnabled, rotateEnabled and tiltEnabled switches before it reports.
 */
class MapTransformListener implements MapGestureDetector.GestureListener {
	private MapRenderer renderer;

	MapTransformListener(MapRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * delta is in degrees.
	 */
	@Override
	public void onRotate(float delta) {
		// The sum is not wrapped here; setRotation receives whatever total the deltas reach.
		renderer.setRotation(renderer.getMapRotation() + delta, false);
	}

	/**
	 * delta is in degrees; setTilt keeps the result within [-60, 0].
	 */
	@Override
	public void onTilt(float delta) {
		renderer.setTilt(renderer.getTilt() + delta, false);
	}

	/**
	 * delta is the ratio of the new finger distance to the last one, so doubling the distance
	 * zooms in one level.
	 */
	@Override
	public void onScale(float delta) {
		// log2 of the ratio: a ratio of 2 adds 1 level, 0.5 subtracts 1, and about 1.41 adds about
		// 0.5.
		renderer.setZoom(renderer.getZoom() + (float) (Math.log(delta) / Math.log(2)), false);
	}

	/**
	 * Deltas are applied as they arrive, so a cancelled gesture leaves the map where it had got to
	 * and there is nothing to undo.
	 */
	@Override
	public void onCancel(MotionEvent event) {
	}
}
