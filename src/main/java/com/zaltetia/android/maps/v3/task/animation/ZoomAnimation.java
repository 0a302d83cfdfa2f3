/*
 * Animates the zoom level linearly from the level read in begin to the target set by setTarget.
 */
package com.zaltetia.android.maps.v3.task.animation;

import com.zaltetia.android.maps.v3.MapRenderer;

/**
 * Changes the zoom level.
 */
public class ZoomAnimation extends MapAnimation {
	private float from;
	private float to;

	public ZoomAnimation(MapRenderer renderer, float duration, short steps) {
		super(renderer, duration, steps);
	}

	public void setTarget(float zoom) {
		to = zoom;
	}

	@Override
	protected void begin() {
		from = renderer.getZoom();
	}

	@Override
	protected void apply(float fraction) {
		// The last step sets the target as given, so rounding never leaves the map slightly off
		// the requested level.
		renderer.setZoom(fraction >= 1f ? to : from + (to - from) * fraction, false);
	}
}
