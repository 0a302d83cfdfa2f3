/*
 * Animates the tilt angle linearly from the value read in begin to the target set by setTarget.
 */
package com.zaltetia.android.maps.v3.task.animation;

import com.zaltetia.android.maps.v3.MapRenderer;

/**
 * Changes the tilt angle.
 */
public class TiltAnimation extends MapAnimation {
	private float from;
	private float to;

	public TiltAnimation(MapRenderer renderer, float duration, short steps) {
		super(renderer, duration, steps);
	}

	public void setTarget(float degrees) {
		to = degrees;
	}

	@Override
	protected void begin() {
		from = renderer.getTilt();
	}

	@Override
	protected void apply(float fraction) {
		// At fraction 1 the target is set as given, not as from + (to - from) * 1, which float
		// rounding can shift.
		renderer.setTilt(fraction >= 1f ? to : from + (to - from) * fraction, false);
	}
}
