/*
 * Each test starts from a harness map with a world graphics layer at zoom 2, 0.3515625 degrees per
 * pixel, and the pixel offsets below rely on that resolution. The location button is enabled only
 * while a MyLocationLayer is on the map. The layer either waits for the button or, in FOLLOWING
 * mode, centres the map on each fix, projecting it when the renderer uses Web Mercator. The info
 * window and the point picker are placed in view pixels computed from map points.
 */
package com.zaltetia.android.maps.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.graphics.Circle;
import com.zaltetia.android.maps.v3.layers.GraphicsLayer;
import com.zaltetia.android.maps.v3.layers.MyLocationLayer;
import com.zaltetia.android.maps.v3.support.MapUtils;
import com.zaltetia.android.maps.v3.widget.LocationMarkerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What sits over the map: the my-location layer and button, the info window and the point
 * picker.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
	private MapHarness h;
	private EzMap map;

	@Before
	public void setUp() throws Exception {
		h = new MapHarness();
		map = h.map;
		map.addLayer(new GraphicsLayer(SpatialReference.create(4326), new Envelope(-180, -90, 180, 90)));
		map.zoomTo(2, false);
		h.frame();
	}

	@After
	public void tearDown() {
		h.close();
	}

	/**
	 * The 30 m accuracy gives the accuracy circle read below its radius.
	 */
	private static Location location(double lon, double lat) {
		Location l = new Location("gps");
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAccuracy(30);
		return l;
	}

	@Test
	public void myLocationLayerMarksAndFollowsTheLocation() throws Exception {
		View button = h.mapView.findViewWithTag(LocationMarkerView.class);
		assertFalse(button.isEnabled());
		MyLocationLayer layer = new MyLocationLayer();
		// The location layer lands at index 2 after setUp's layer. A second MyLocationLayer is
		// refused with 0 while one is on the map.
		assertEquals(2, map.addLayer(layer));
		assertTrue(button.isEnabled());
		assertEquals(0, map.addLayer(new MyLocationLayer()));

		Location here = location(116.4, 39.9);
		layer.setLocation(here);
		assertSame(here, layer.getLocation());
		// In the default mode a fix leaves the map still. The button click then centres on it,
		// with a 600 ms wait for the animation.
		assertEquals(0, map.getCenter().getX(), 0);
		button.performClick();
		MapHarness.idleFor(600);
		assertEquals(116.4, map.getCenter().getX(), 1e-9);
		assertEquals(39.9, map.getCenter().getY(), 1e-9);

		layer.setMode(MyLocationLayer.LocationMode.FOLLOWING);
		layer.setLocation(location(121.5, 31.2));
		// In FOLLOWING mode the map centres at once, with no idling.
		assertEquals(121.5, map.getCenter().getX(), 1e-9);
		// The private accuracyCircle field is read by reflection. Its first ring coordinate lies
		// within 0.01 degree of the fix, well over a 30 m radius of about 0.0003 degree.
		Field circle = MyLocationLayer.class.getDeclaredField("accuracyCircle");
		circle.setAccessible(true);
		Coordinate edge = ((Circle) circle.get(layer)).getGeometry().getCoordinates()[0];
		assertEquals(121.5, edge.x, 0.01);
		assertEquals(31.2, edge.y, 0.01);
		h.frame();
		// Back in NORMAL mode a fix leaves the map where it is.
		layer.setMode(MyLocationLayer.LocationMode.NORMAL);
		layer.setLocation(location(121.8, 31.15));
		assertEquals(121.5, map.getCenter().getX(), 1e-9);
		layer.setMode(MyLocationLayer.LocationMode.FOLLOWING);

		// On a projected map (as a MapView made with that reference) the location is projected.
		SpatialReference mercator = SpatialReference.create(3857);
		h.renderer.setSpatialReference(mercator);
		h.renderer.setExtent(mercator.getPannableExtent());
		layer.setLocation(location(116.4, 39.9));
		// Worked: Web Mercator x is 6378137 m × 116.4 degrees in radians ≈ 12957588.73; y follows
		// from the latitude 39.9.
		assertEquals(12957588.73, map.getCenter().getX(), 0.01);
		assertEquals(4851421.18, map.getCenter().getY(), 0.01);

		// Once removed, one by one or with all layers, a new location layer is taken.
		map.removeLayer(layer);
		// After removeLayer a new location layer is taken again at index 2, and after removeAll at
		// index 1.
		assertEquals(2, map.addLayer(new MyLocationLayer()));
		map.removeAll();
		assertEquals(1, map.addLayer(new MyLocationLayer()));
	}

	@Test
	public void infoWindowFollowsItsPoint() {
		View content = new View(h.mapView.getContext());
		content.setMinimumWidth(100);
		content.setMinimumHeight(50);
		map.centerAt(new GeoPoint(90, 45), false);
		h.frame();
		InfoWindow window = map.getInfoWindow();
		// Worked: the centre (90, 45) is at (400, 300), so this point is at (500.5, 250.5). The
		// 100 × 50 content sits with its bottom centre there, giving margins of 500.5 - 50 and
		// 250.5 - 50 with the half pixel dropped.
		window.show(new GeoPoint(90 + 100.5 * 0.3515625, 45 + 49.5 * 0.3515625), content);
		assertTrue(window.isShowing());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
		assertEquals(450, lp.leftMargin);
		assertEquals(200, lp.topMargin);

		// Each frame moves it with the map: 100 px to the left when the centre goes 100 px east.
		map.centerAt(new GeoPoint(90 + 100 * 0.3515625, 45), false);
		h.frame();
		// Worked: the centre moves 100 px east, so the point moves 100 px left, from 450 to 350.
		assertEquals(350, ((FrameLayout.LayoutParams) content.getLayoutParams()).leftMargin);
		window.hide();
		assertFalse(window.isShowing());
		// A background that is not there gives none.
		assertNull(MapUtils.loadNinePatchDrawable(h.mapView.getResources(), "/assets/no_such_bg.9.png"));
	}

	@Test
	public void pointPickerPicksTheMapCentre() {
		final List<GeoPoint> clicks = new ArrayList<GeoPoint>();
		View host = h.mapView.infoWindowHost;
		// The point picker lives in infoWindowHost, which stays hidden until the picker is shown.
		assertEquals(View.INVISIBLE, host.getVisibility());
		// Showing the picker at a point also centres the map on it.
		map.setPointPickerVisible(true, new GeoPoint(30, 20));
		assertEquals(View.VISIBLE, host.getVisibility());
		assertEquals(30, map.getCenter().getX(), 0);
		assertEquals(30, map.getPositionOfPointPicker().getX(), 0);
		assertEquals(20, map.getPositionOfPointPicker().getY(), 0);

		View label = new View(h.mapView.getContext());
		label.setMinimumWidth(60);
		label.setMinimumHeight(20);
		map.setPointPickerView(label, EzMap.PointPickerViewPosition.RIGHT);
		map.setPointPickerDrawable(new android.graphics.drawable.ColorDrawable(0xff0000ff) {
			@Override
			public int getIntrinsicWidth() {
				return 20;
			}

			@Override
			public int getIntrinsicHeight() {
				return 40;
			}
		}, 0.5f, 1f);
		map.setOnPointPickerClickListener(new EzMap.OnPointPickerClickListener() {
			@Override
			public void onPointPickerClick(GeoPoint centerPoint) {
				clicks.add(centerPoint);
			}
		});
		// Idling runs the layout posted by these calls before the positions are read.
		MapHarness.idle();
		// The icon's bottom centre is on the centre of the map; the label is on its right.
		View icon = ((FrameLayout) host).getChildAt(0);
		assertEquals(MapHarness.W / 2 - 10, icon.getLeft());
		assertEquals(MapHarness.H / 2, icon.getBottom());
		assertEquals(icon.getRight(), label.getLeft());
		// Clicking the icon reports the current map centre, here (30, 20).
		icon.performClick();
		assertEquals(30, clicks.get(0).getX(), 0);
		map.setPointPickerVisible(false);
		assertEquals(View.INVISIBLE, host.getVisibility());
	}
}
