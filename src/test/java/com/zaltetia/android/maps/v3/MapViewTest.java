/*
 * Each test starts from a harness map with one world-sized WGS84 graphics layer and a drawn frame,
 * and closes the harness afterwards. Widgets are found by tags equal to their classes. frame
 * draws, and idleFor advances the main looper so animations and delayed listener calls run. Taps
 * go through dispatchTouchEvent, while gestures are fed straight to onTouchEvent.
 */
package com.zaltetia.android.maps.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.layers.GraphicsLayer;
import com.zaltetia.android.maps.v3.widget.CompassView;
import com.zaltetia.android.maps.v3.widget.LocationMarkerView;
import com.zaltetia.android.maps.v3.widget.LogoView;
import com.zaltetia.android.maps.v3.widget.ScaleBar;
import com.zaltetia.android.maps.v3.widget.ZoomControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The map view, its widgets, navigation, listeners, coordinates, screenshot, layers and gestures
 * on a world map in WGS84.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
	private MapHarness h;
	private EzMap map;

	@Before
	public void setUp() throws Exception {
		h = new MapHarness();
		map = h.map;
		map.addLayer(new GraphicsLayer(SpatialReference.create(4326), new Envelope(-180, -90, 180, 90)));
		// The frame after adding the layer lets every test start from a drawn map.
		h.frame();
	}

	@After
	public void tearDown() {
		h.close();
	}

	private View widget(Class<?> tag) {
		return h.mapView.findViewWithTag(tag);
	}

	@Test
	public void showsMapWithWidgetsAndLicenceFailure() {
		assertNotNull(map);
		assertTrue(h.mapView.getChildAt(0) instanceof MapRenderer);
		// The harness sets up no licence, so the banner, child 1 above the renderer, is visible
		// with the failure text and an unknown reason.
		TextView banner = (TextView) h.mapView.getChildAt(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("许可验证失败，可能原因：\r\n未知", banner.getText().toString());
		for (Class<?> c : new Class<?>[] { CompassView.class, LogoView.class, ScaleBar.class, ZoomControl.class,
				LocationMarkerView.class }) {
			assertNotNull(c.getSimpleName(), widget(c));
		}
		assertNotNull(h.mapView.infoWindowHost);
		assertTrue(widget(LogoView.class).getMeasuredHeight() > 0);
		assertTrue(widget(ZoomControl.class).getMeasuredHeight() > 0);
		assertTrue(widget(CompassView.class).getWidth() > 0);
		// The location button stays disabled until a location layer is added.
		assertTrue(!widget(LocationMarkerView.class).isEnabled());

		// The scale bar follows each frame: zoom 2 at the equator is 2465 km per screen centimetre.
		map.zoomTo(2, false);
		h.frame();
		assertEquals("2465公里", widget(ScaleBar.class).getContentDescription().toString());

		map.setCompassVisible(false);
		map.setScaleViewVisible(false);
		assertEquals(View.INVISIBLE, widget(CompassView.class).getVisibility());
		assertEquals(View.INVISIBLE, widget(ScaleBar.class).getVisibility());

		// Zoom buttons step one level, animated; the compass resets rotation and tilt.
		((ZoomControl) widget(ZoomControl.class)).getZoomInButton().performClick();
		// 600 ms outlasts the half-second zoom animation, so the level read is the final one.
		MapHarness.idleFor(600);
		assertEquals(3f, map.getZoom(), 0f);
		((ZoomControl) widget(ZoomControl.class)).getZoomOutButton().performClick();
		MapHarness.idleFor(600);
		assertEquals(2f, map.getZoom(), 0f);
		map.setRotateAngle(350, false);
		map.setTiltAngle(-30, false);
		widget(CompassView.class).performClick();
		// Halfway through, rotation has risen past 350 and tilt lies between -30 and 0. So the
		// reset turns forward through 360 rather than back through 180.
		MapHarness.idleFor(250);
		assertTrue(map.getRotate() > 350 && map.getTilt() > -30 && map.getTilt() < 0);
		MapHarness.idleFor(400);
		assertEquals(0f, map.getTilt(), 0f);
		// The modulo accepts an end angle of either 0 or 360.
		assertEquals(0f, map.getRotate() % 360, 0f);
	}

	@Test
	public void refusedOrMissingLicenceIsShown() {
		// A MapView built outside the harness needs ES 2.0 reported before its onCreate.
		MapHarness.reportGlEs2();
		MapView view = new MapView(RuntimeEnvironment.getApplication());
		// A licence stream holding only a module line changes the reason line to the
		// service-unavailable one. An empty licence path below gives the empty-path reason.
		view.initLicenseAsDevelopement(new ByteArrayInputStream("module=EzServiceClient4Android".getBytes()));
		view.onCreate(null);
		assertEquals("许可验证失败，可能原因：\r\n许可验证服务不可用", ((TextView) view.getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());

		view = new MapView(RuntimeEnvironment.getApplication());
		view.initLicenseAsDevelopement("");
		view.onCreate(null);
		assertEquals("许可验证失败，可能原因：\r\n许可文件路径为空", ((TextView) view.getChildAt(1)).getText().toString());
	}

	@Test
	public void navigatesWithAndWithoutAnimation() {
		// Zoom 0 shows 1.40625 degrees per pixel, and each level halves it: zoom 2 gives 1.40625 /
		// 4 = 0.3515625.
		assertEquals(1.40625, map.getMaxResolution(), 0);
		map.zoomTo(2, false);
		assertEquals(0.3515625, map.getResolution(), 0);
		// Out-of-range requests are clamped: zoom 31 to 30, tilt -75 to -60 and a longitude of 500
		// to 180.
		map.zoomTo(31, false);
		assertEquals(30f, map.getZoom(), 0f);
		map.setTiltAngle(-75, false);
		assertEquals(-60f, map.getTilt(), 0f);
		map.centerAt(new GeoPoint(500, 0), false);
		assertEquals(180, map.getCenter().getX(), 0);

		// Animated changes run together in ten steps over half a second; the caller's point stays
		// its own.
		GeoPoint target = new GeoPoint(10, 20);
		map.centerAt(target, true);
		map.zoomTo(4, true);
		map.setRotateAngle(90, true);
		// At 260 ms, about halfway, zoom lies between the start value 30 and the target 4.
		MapHarness.idleFor(260);
		assertTrue(map.getZoom() < 30 && map.getZoom() > 4);
		MapHarness.idleFor(300);
		assertEquals(4f, map.getZoom(), 0f);
		assertEquals(90f, map.getRotate(), 0f);
		assertEquals(10, map.getCenter().getX(), 1e-9);
		assertEquals(20, map.getCenter().getY(), 1e-9);
		// Moving the map afterwards leaves target unchanged, so centerAt does not keep the
		// caller's object as its centre.
		map.centerAt(new GeoPoint(0, 0), false);
		assertEquals(10, target.getX(), 0);

		// A finger going down stops the animations where they are.
		map.zoomTo(10, true);
		MapHarness.idleFor(100);
		long t = MapHarness.now();
		// The down event goes straight to onTouchEvent. The zoom it leaves must then stay put
		// through the next 600 ms.
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		float stopped = map.getZoom();
		MapHarness.idleFor(600);
		assertEquals(stopped, map.getZoom(), 0f);
		assertTrue(stopped > 4 && stopped < 10);

		// setExtent fits the box to the view.
		map.setExtent(new Envelope(0, 0, 80, 60));
		MapHarness.idleFor(600);
		// Worked: 80 / 800 and 60 / 600 both give 0.1 degrees per pixel, and the centre x is (0 +
		// 80) / 2 = 40.
		assertEquals(0.1, map.getResolution(), 1e-6);
		assertEquals(40, map.getCenter().getX(), 1e-9);
	}

	@Test
	public void reportsChangesTapsAndScreenshots() {
		final List<String> events = new ArrayList<String>();
		final GeoPoint[] clicked = new GeoPoint[1];
		map.setOnMapChangeListener(new EzMap.OnMapChangeListener() {
			@Override
			public void onMapChanged(GeoPoint center, float zoom, float rotation, float tilt) {
				events.add("changed " + zoom);
			}
		});
		map.setOnMapClickListener(new EzMap.OnMapClickListener() {
			@Override
			public void onMapClick(GeoPoint point) {
				events.add("click");
				clicked[0] = point;
			}
		});
		map.zoomTo(2, false);
		map.centerAt(new GeoPoint(90, 45), false);
		// The change listener is reached through the looper, so idling is needed. Its first event
		// already reports zoom 2.
		MapHarness.idleFor(200);
		assertEquals("changed 2.0", events.get(0));

		h.frame();
		long t = MapHarness.now();
		// Worked: the view centre (400, 300) shows (90, 45) at 0.3515625 degrees per pixel. So x
		// 500 is 90 + 100 × 0.3515625 = 125.15625, and y 250, 50 px up, is 45 + 50 × 0.3515625 =
		// 62.578125.
		h.renderer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 250, 0));
		h.renderer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 500, 250, 0));
		MapHarness.idleFor(400);
		assertEquals("click", events.get(events.size() - 1).substring(0, 5));
		assertEquals(125.15625, clicked[0].getX(), 1e-4);
		assertEquals(62.578125, clicked[0].getY(), 1e-4);

		final Bitmap[] shot = new Bitmap[1];
		map.getMapScreenShot(new EzMap.OnMapScreenShotListener() {
			@Override
			public void onMapScreenShot(Bitmap screen) {
				shot[0] = screen;
			}
		});
		// The screenshot listener is called during the next frame, with a bitmap of the view's
		// full size.
		h.frame();
		assertEquals(MapHarness.W, shot[0].getWidth());
		assertEquals(MapHarness.H, shot[0].getHeight());
	}

	@Test
	public void convertsScreenAndMapPoints() {
		map.zoomTo(2, false);
		map.centerAt(new GeoPoint(90, 45), false);
		h.frame();
		// The same point as the tap, converted in both directions.
		PointF p = map.toScreenPoint(new GeoPoint(125.15625, 62.578125));
		assertEquals(500, p.x, 1e-3);
		assertEquals(250, p.y, 1e-3);
		GeoPoint g = map.toMapPoint(new Point(500, 250));
		assertEquals(125.15625, g.getX(), 1e-4);
		assertEquals(62.578125, g.getY(), 1e-4);
		// Worked: the width is 800 × 0.3515625 = 281.25, which equals 230.625 - (-50.625), the
		// centre 90 plus and minus 400 px.
		assertEquals(new Envelope(-50.625, -60.46875, 230.625, 150.46875).getWidth(), map.getEnvelopeOfVisibleMap().getWidth(), 1e-9);
	}

	@Test
	public void addsAndRemovesLayers() {
		map.removeAll();
		MapHarness.idle();
		GraphicsLayer a = new GraphicsLayer(SpatialReference.create(4326), new Envelope(0, 0, 10, 10));
		GraphicsLayer b = new GraphicsLayer(SpatialReference.create(4326), new Envelope(20, 20, 30, 30));
		// After removeAll, addLayer returns 1 for the first layer and 2 for the second, even when
		// the second is inserted at index 0.
		assertEquals(1, map.addLayer(a));
		assertEquals(2, map.addLayer(b, 0));
		assertEquals(b, map.getLayer(0));
		Envelope e = map.getExtent();
		// The map's extent keeps the full world's -180 rather than taking the layers' smaller
		// boxes.
		assertEquals(-180, e.getxMin(), 0);
		map.removeLayer(0);
		assertEquals(1, map.getLayers().length);
		// With one layer left, index 1 is past the end and gives null.
		assertNull(map.getLayer(1));
		// a is still on the map and 5 is past its single layer; this addLayer returns 0.
		assertEquals(0, map.addLayer(a, 5));
	}

	@Test
	public void gesturesTransformAndPanTheMap() {
		map.zoomTo(2, false);
		long t = MapHarness.now();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Distinct pointer ids tell the two fingers apart; pointer index 1 goes into the action's
		// index bits.
		pp[1].id = 1;
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		h.renderer.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pp, 100, 100, 300, 100));
		h.renderer.onTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, pp, 100, 250, 300, 300));
		// Tilt: the smaller drag (150 px) of the 600 px view is 22.5 degrees; scale: 200 to 206 px.
		assertEquals(-22.5f, map.getTilt(), 1e-4f);
		// Worked: the span grows from 200 px to hypot(200, 50) ≈ 206.2 px, so zoom rises by
		// log2(1.031) ≈ 0.044.
		assertEquals(2 + Math.log(Math.hypot(200, 50) / 200) / Math.log(2), map.getZoom(), 1e-4);
		// The line between the fingers turns from flat to 50 px over 200 px, which is atan(0.25) ≈
		// 14.04 degrees. The map rotates by the negative of that.
		assertEquals(-Math.toDegrees(Math.atan(0.25)), map.getRotate(), 1e-3);
		h.renderer.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pp, 100, 250, 300, 300));
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 250, 0));

		// The pinch starts where the first finger is when the second lands, not where it went down.
		map.zoomTo(2, false);
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, 120, 100, 0));
		h.renderer.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pp, 120, 100, 300, 100));
		// A move with the same positions as the landing leaves zoom at 2. So the 20 px the first
		// finger travelled before the second landed is not counted.
		h.renderer.onTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, pp, 120, 100, 300, 100));
		assertEquals(2f, map.getZoom(), 0f);
		h.renderer.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pp, 120, 100, 300, 100));
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 120, 100, 0));

		// Switched off, a tilt gesture changes nothing.
		map.setTiltableByGesture(false);
		map.setRotatableByGesture(false);
		map.setScalableByGesture(false);
		map.setTiltAngle(0, false);
		map.setRotateAngle(0, false);
		map.zoomTo(2, false);
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		h.renderer.onTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pp, 100, 100, 300, 100));
		// The same tilt, pinch and twist as the first gesture, now with no effect.
		h.renderer.onTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, pp, 100, 250, 300, 300));
		assertEquals(0f, map.getTilt(), 0f);
		assertEquals(0f, map.getRotate(), 0f);
		assertEquals(2f, map.getZoom(), 0f);
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 250, 0));

		// One finger dragged 110 px to the left moves the view 110 px east.
		map.centerAt(new GeoPoint(0, 0), false);
		t = MapHarness.now();
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 390, 300, 0));
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 290, 300, 0));
		// Worked: 110 px at 0.3515625 degrees per pixel is 38.671875 degrees east.
		assertEquals(110 * 0.3515625, map.getCenter().getX(), 1e-4);
		map.setPannableByGesture(false);
		// With panning off, a further 100 px drag leaves the centre where it was.
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 190, 300, 0));
		assertEquals(110 * 0.3515625, map.getCenter().getX(), 1e-4);
		h.renderer.onTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 190, 300, 0));
	}

	/**
	 * Builds a two-pointer event at t + 10 with the given positions. The trailing arguments are
	 * meta and button state 0, x and y precision 1, then device, edge flags, source and flags all
	 * 0.
	 */
	private static MotionEvent twoFingers(long t, int action, MotionEvent.PointerProperties[] pp, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = x0;
		pc[0].y = y0;
		pc[1].x = x1;
		pc[1].y = y1;
		return MotionEvent.obtain(t, t + 10, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
