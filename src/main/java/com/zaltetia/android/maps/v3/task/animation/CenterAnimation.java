/*
 * Animates the map centre in a straight line in map coordinates, moving x and y separately from
 * the centre read in begin towards the target given to setTarget.
 */
package com.zaltetia.android.maps.v3.task.animation;

import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;

/**
 * Moves the map centre. Each step hands the renderer a new point, since the renderer keeps the
 * point it is given as its centre.
 */
public class CenterAnimation extends MapAnimation {
	private double fromX;
	private double fromY;
	private double toX;
	private double toY;

	public CenterAnimation(MapRenderer renderer, float duration, short steps) {
		super(renderer, duration, steps);
	}

	public void setTarget(GeoPoint target) {
		toX = target.getX();
		toY = target.getY();
	}

	@Override
	protected void begin() {
		GeoPoint center = renderer.getCenter();
		// With no current centre the start equals the target, so every step sets the target;
		// setTarget must therefore be called before the animation starts.
		fromX = center != null ? center.getX() : toX;
		fromY = center != null ? center.getY() : toY;
	}

	@Override
	protected void apply(float fraction) {
		if (fraction >= 1f) {
			// The last step uses the stored target itself rather than a value computed with
			// fraction 1.
			renderer.setCenter(new GeoPoint(toX, toY), false);
		} else {
			renderer.setCenter(new GeoPoint(fromX + (toX - fromX) * fraction, fromY + (toY - fromY) * fraction), false);
		}
	}
}
