/*
 * Builds the activity, then plays the GL thread once on a separate thread: surface creation and a
 * W by H surface change, followed by a first frame. After that, tests call frame to draw and drain
 * the main looper. They call await to poll a condition while real and looper time pass, and close
 * to remove layers and destroy the activity.
 */
package com.zaltetia.android.maps.v3;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Drives a map under Robolectric as a device would: a device reporting OpenGL ES 2.0, an activity
 * holding the MapView, and the GL thread's calls of the renderer's callbacks (Robolectric runs no
 * GL thread of its own).
 */
public final class MapHarness {
	public static final int W = 800;
	public static final int H = 600;

	public final ActivityController<MapActivity> controller;
	public final MapView mapView;
	public final MapRenderer renderer;
	public final EzMap map;

	public MapHarness() throws Exception {
		reportGlEs2();
		// setup drives the activity through creation, start and resume, so the MapView exists and
		// has had onCreate.
		controller = Robolectric.buildActivity(MapActivity.class).setup();
		mapView = controller.get().mapView;
		// The renderer is the MapView's first child.
		renderer = (MapRenderer) mapView.getChildAt(0);
		// The renderer keeps the thread of onSurfaceCreated and interrupts it on destroy.
		Thread glThread = new Thread(new Runnable() {
			@Override
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, W, H);
			}
		});
		glThread.start();
		// Joining makes sure the surface is set up before the first frame is drawn.
		glThread.join();
		frame();
		map = mapView.getMap();
	}

	public static void reportGlEs2() {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = new ConfigurationInfo();
		// The high 16 bits hold the major version and the low 16 bits the minor, so 0x20000 reads
		// as 2.0.
		info.reqGlEsVersion = 0x20000;
		shadowOf(am).setDeviceConfigurationInfo(info);
	}

	/**
	 * One frame on the "GL thread", then the posted per-frame work on the main thread.
	 */
	public void frame() {
		renderer.onDrawFrame(null);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper until the condition holds, letting worker threads (tile downloads,
	 * queries) finish; fails after 10 s.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The real sleep lets worker threads progress. idleFor then moves the looper clock by
			// the same 20 ms so delayed posts come due.
			Thread.sleep(20);
			idleFor(20);
		}
	}

	public void close() {
		map.removeAll();
		controller.pause().stop().destroy();
		// Clears any interrupt flag left on the test thread, so a later sleep does not throw
		// InterruptedException.
		Thread.interrupted();
	}

	public static long now() {
		return SystemClock.uptimeMillis();
	}
}
