/*
 * Holds the one shared manager through which map animations are started; start ignores null and
 * otherwise calls the animation's package-private start.
 */
package com.zaltetia.android.maps.v3.task.animation;

/**
 * Starts the map's animations.
 */
public final class AnimationManager {
	private static final AnimationManager instance = new AnimationManager();

	private AnimationManager() {
	}

	public static AnimationManager getInstance() {
		return instance;
	}

	public void start(MapAnimation animation) {
		if (animation != null) {
			animation.start();
		}
	}
}
