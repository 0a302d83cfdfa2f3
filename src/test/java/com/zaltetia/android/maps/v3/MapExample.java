/*
 * Builds a harness map at zoom 3 over one point and stacks an EzMap tiled layer, a WMS layer and a
 * graphics layer, all fed by a local TileServer. It then waits on two conditions: the server's
 * request log reaching 16 requests, and a tap at the view centre hitting the graphic. Both waits
 * go through MapHarness.await, which polls while advancing the main looper. Finally it prints the
 * map's centre, zoom, extent, scale bar text and every request the server saw.
 */
package com.zaltetia.android.maps.v3;

import android.graphics.Color;
import android.view.MotionEvent;

import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.graphics.Graphic;
import com.zaltetia.android.maps.v3.layers.GraphicsLayer;
import com.zaltetia.android.maps.v3.layers.ezmap.EzMapTiledLayerGeog2010v2;
import com.zaltetia.android.maps.v3.layers.ogc.WMSLayer;
import com.zaltetia.android.maps.v3.layers.ogc.WMSLayerInfo;
import com.zaltetia.android.maps.v3.symbol.SimpleMarkerSymbol;
import com.zaltetia.android.maps.v3.widget.ScaleBar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import tileserver.TileServer;

/**
 * The map library's example (not a test; run it with mvn -q test -Dtest=MapExample): an activity
 * holding a MapView with an EzMap tiled layer, a WMS layer and a graphics layer, all pointed at the
 * tile server stand-in; it prints what the map computed.
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample {
	@Test
	public void run() throws Exception {
		// Port 0 lets the server choose a free port, which getPort reads back.
		final TileServer server = new TileServer(0);
		String url = "http://127.0.0.1:" + server.getPort() + "/map";
		final MapHarness h = new MapHarness();
		EzMap map = h.map;

		map.zoomTo(3, false);
		map.centerAt(new GeoPoint(116.4, 39.9), false);
		map.addLayer(new EzMapTiledLayerGeog2010v2(url, "example.cache", Files.createTempDirectory("ezmap").toString()));
		WMSLayerInfo info = new WMSLayerInfo().setVisibleLayers(new String[] { "roads" }).setCrs("EPSG:4326").setFormat("image/png");
		map.addLayer(new WMSLayer(url, info));
		GraphicsLayer graphics = new GraphicsLayer(SpatialReference.create(4326), new Envelope(-180, -90, 180, 90));
		final Graphic beijing = new Graphic(new GeoPoint(116.4, 39.9), new SimpleMarkerSymbol(Color.RED, 20, SimpleMarkerSymbol.STYLE.CIRCLE));
		beijing.setName("Beijing");
		graphics.addGraphic(beijing);
		// A one-element array lets the anonymous listener store the clicked graphic's name where
		// the test can read it. It stays "nothing" until a hit.
		final String[] hit = { "nothing" };
		graphics.setOnGraphicClickListener(new GraphicsLayer.OnGraphicClickListener() {
			@Override
			public void onGraphicClicked(Graphic graphic) {
				hit[0] = graphic.getName();
			}
		});
		map.addLayer(graphics);

		// Wait for the 9 + 4 + 2 EzMap tiles of levels 3, 2 and 1 and the WMS image.
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 16 is the 15 tiles named above plus the single WMS image.
				return server.getRequests().size() >= 16;
			}
		});
		// Tap the view centre until the graphics layer, once it has drawn the point, reports the hit.
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each try draws a frame first, so the graphics layer has drawn the point before
				// the tap.
				h.frame();
				long t = MapHarness.now();
				// A down and an up at the same spot 50 ms apart make a tap at the view centre. The
				// graphic sits there because the map was centred on its point.
				h.renderer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, MapHarness.W / 2, MapHarness.H / 2, 0));
				h.renderer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, MapHarness.W / 2, MapHarness.H / 2, 0));
				// Advancing the main looper 400 ms lets the tap's click handling run before hit is
				// read.
				MapHarness.idleFor(400);
				return !"nothing".equals(hit[0]);
			}
		});

		Envelope e = map.getEnvelopeOfVisibleMap();
		System.out.println("centre: " + map.getCenter().getX() + ", " + map.getCenter().getY());
		System.out.println("zoom: " + map.getZoom() + ", resolution: " + map.getResolution() + " degrees/pixel");
		System.out.println("visible extent: " + e.getxMin() + ", " + e.getyMin() + ", " + e.getxMax() + ", " + e.getyMax());
		// The scale bar is found by its class tag and exposes its text through the content
		// description.
		System.out.println("scale bar: " + h.mapView.findViewWithTag(ScaleBar.class).getContentDescription());
		System.out.println("requests to the tile server (" + server.getRequests().size() + "):");
		for (String r : server.getRequests()) {
			System.out.println("  " + r);
		}
		System.out.println("graphic hit at the view centre: " + hit[0]);
		h.close();
		server.stop();
	}

	/**
	 * Runs the class through JUnitCore and exits with 0 when it passes and 1 otherwise.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(MapExample.class).wasSuccessful() ? 0 : 1);
	}
}
