/*
 * Runs one stepped change on the main looper: start calls begin for the subclass to read its start
 * value, then posts this object with the step interval. Each run adds one to step, calls apply
 * with step / steps and posts itself again until step reaches steps. The last call always receives
 * exactly 1, which subclasses use to set the target exactly. Cancel stops the chain by a flag and
 * by removing the pending post.
 */
package com.zaltetia.android.maps.v3.task.animation;

import android.os.Handler;
import android.os.Looper;

import com.zaltetia.android.maps.v3.MapRenderer;

/**
 * One animated change of the map. It moves from the renderer's value at start to the target in
 * the given number of equal steps over duration seconds, on the main thread, by calling the
 * renderer's setter without animation; the last step sets the target exactly. Animations of
 * different kinds run side by side.
 */
public abstract class MapAnimation implements Runnable {
	protected final MapRenderer renderer;
	private final long interval;
	private final short steps;
	private short step = 0;
	private volatile boolean cancelled = false;
	private Handler handler = null;

	protected MapAnimation(MapRenderer renderer, float duration, short steps) {
		this.renderer = renderer;
		// Non-positive step counts become 1, so the animation jumps to the target after one
		// interval; e.g. duration 0.5 s over 10 steps gives an interval of 50 ms.
		this.steps = steps > 0 ? steps : 1;
		this.interval = (long) (duration * 1000 / this.steps);
	}

	/**
	 * Stops the animation before its next step.
	 */
	public void cancel() {
		cancelled = true;
		// Before start the handler is still null, so cancel only sets the flag and the first run
		// returns at once.
		if (handler != null) {
			handler.removeCallbacks(this);
		}
	}

	void start() {
		begin();
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(this, interval);
	}

	@Override
	public void run() {
		// Catches a run already taken off the queue when cancel removed the pending callbacks.
		if (cancelled) {
			return;
		}
		step++;
		apply((float) step / steps);
		if (step < steps) {
			handler.postDelayed(this, interval);
		}
	}

	/**
	 * Reads the start value from the renderer.
	 */
	protected abstract void begin();

	/**
	 * Sets the value at the given fraction of the way, 1 being the target.
	 */
	protected abstract void apply(float fraction);
}
