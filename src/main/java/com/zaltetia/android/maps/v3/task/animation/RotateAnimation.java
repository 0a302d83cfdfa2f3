/*
 * Animates the map rotation, turning by the signed shortest angle between the rotation read in
 * begin and the target.
 */
package com.zaltetia.android.maps.v3.task.animation;

import com.zaltetia.android.maps.v3.MapRenderer;

/**
 * Changes the rotation the shorter way round, so 350 to 0 degrees turns by +10.
 */
public class RotateAnimation extends MapAnimation {
	private float from;
	private float to;
	private float turn;

	public RotateAnimation(MapRenderer renderer, float duration, short steps) {
		super(renderer, duration, steps);
	}

	public void setTarget(float degrees) {
		to = degrees;
	}

	@Override
	protected void begin() {
		from = renderer.getMapRotation();
		// Maps the difference into [-180, 180): from 350 to 0 gives (-350 + 540) % 360 - 180 = 10,
		// and from 10 to 350 gives -20; the +540 keeps the left side positive, since Java's %
		// keeps the dividend's sign.
		turn = ((to - from) % 360 + 540) % 360 - 180;
	}

	@Override
	protected void apply(float fraction) {
		renderer.setRotation(fraction >= 1f ? to : from + turn * fraction, false);
	}
}
