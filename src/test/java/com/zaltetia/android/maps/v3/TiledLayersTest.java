/*
 * Runs the map's server-backed tiled layers against a local tile server on a free port, with a map
 * harness and a temporary folder for cache and package files. Each test adds a layer and polls the
 * harness until the renderer's tile cache holds the expected texture keys or the server has logged
 * requests. It then compares the server's logged request strings with the expected tile grid.
 * Helpers build SQLite offline packages with meta_info and map_<level> tables, filter the request
 * log by prefix and count the rows in a cache file. setUp must run before any helper, and tearDown
 * closes the harness before stopping the server.
 */
package com.zaltetia.android.maps.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.layers.Layer;
import com.zaltetia.android.maps.v3.layers.ezmap.EzMapTiledLayerGeog2010;
import com.zaltetia.android.maps.v3.layers.ezmap.EzMapTiledLayerGeog2010v2;
import com.zaltetia.android.maps.v3.layers.internet.InternetTiledLayer;
import com.zaltetia.android.maps.v3.layers.ogc.WMSLayer;
import com.zaltetia.android.maps.v3.layers.ogc.WMSLayerInfo;
import com.zaltetia.android.maps.v3.layers.ogc.WMTSLayer;
import com.zaltetia.android.maps.v3.layers.ogc.WMTSLayerInfo;
import com.zaltetia.android.maps.v3.support.MapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import tileserver.TileServer;

/**
 * The layers that fetch images from servers, against the tile server stand-in, with
 * their offline packages and tile caches.
 */
@RunWith(RobolectricTestRunner.class)
public class TiledLayersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TileServer server;
	private String url;
	private MapHarness h;
	private String dir;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, so the layer URL is built from the port the
		// server actually got.
		server = new TileServer(0);
		url = "http://127.0.0.1:" + server.getPort() + "/tiles";
		h = new MapHarness();
		dir = tmp.getRoot().getAbsolutePath();
	}

	@After
	public void tearDown() {
		h.close();
		server.stop();
	}

	/**
	 * Every tile written to a package gets these same image bytes.
	 */
	private static byte[] png() throws Exception {
		return TiledLayersTest.class.getResourceAsStream("/assets/marker_default.png").readAllBytes();
	}

	/** An offline package: meta_info and one map_<level> table with the given (col, row) tiles. */
	private File tilePackage(String name, int level, int[][] tiles) throws Exception {
		File f = new File(dir, name);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		db.execSQL("create table meta_info(minLevel int, maxLevel int, xmin double, ymin double, xmax double, ymax double)");
		// The package's extent is always the whole globe, and its level range is the single given
		// level.
		db.execSQL("insert into meta_info values(?, ?, -180, -90, 180, 90)", new Object[] { level, level });
		// The table name carries the level, and one package holds tiles for that level only.
		db.execSQL("create table map_" + level + "(col long, row long, data blob)");
		for (int[] t : tiles) {
			ContentValues v = new ContentValues();
			v.put("col", t[0]);
			v.put("row", t[1]);
			v.put("data", png());
			db.insert("map_" + level, null, v);
		}
		db.close();
		return f;
	}

	/**
	 * Only log entries that start with the given prefix are kept. A set is returned, so repeated
	 * requests collapse into one entry and their order is ignored.
	 */
	private Set<String> requests(String form) {
		Set<String> set = new HashSet<String>();
		for (String r : server.getRequests()) {
			if (r.startsWith(form)) {
				set.add(r);
			}
		}
		return set;
	}

	/** Waits until the map holds textures for the given grid tiles of the layer. */
	private void awaitTiles(final Layer layer, final int zoom, final int[][] tiles) throws Exception {
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int[] t : tiles) {
					// The texture key has the form Layer<id>_<col>_<row>_<zoom>. Every listed tile
					// must be present, otherwise await polls again.
					if (!h.renderer.getTileCache().contains("Layer" + layer.getID() + "_" + t[0] + "_" + t[1] + "_" + zoom)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Rows of the cache file's level 0 table (0 while it has none). */
	private int cachedTiles(String cache) {
		// The file is opened read-only on each poll and closed in the finally block, so no handle
		// stays open between polls.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "/" + cache, null, SQLiteDatabase.OPEN_READONLY);
		try {
			// The count is zero until the layer has created the map_0 table, which is also the
			// case when nothing was ever cached.
			return MapUtils.tableExists(db, "map_0") ? (int) DatabaseUtils.queryNumEntries(db, "map_0") : 0;
		} finally {
			db.close();
		}
	}

	/**
	 * These are the four zoom-0 tiles as the renderer keys them, with columns 0 to 1 and rows 0 to
	 * 1.
	 */
	private static final int[][] WORLD_AT_0 = { { 0, 0 }, { 1, 0 }, { 0, 1 }, { 1, 1 } };

	@Test
	public void ezMapOnlineLayerFetchesAndCachesTiles() throws Exception {
		Layer layer = new EzMapTiledLayerGeog2010v2(url, "ezmap.cache", dir);
		h.map.addLayer(layer);
		awaitTiles(layer, 0, WORLD_AT_0);
		// The server logs the same four tiles in EzMap numbering, with columns -1 to 0 and rows -1
		// to 0, even though the renderer keys them 0 to 1.
		assertEquals(new HashSet<String>(Arrays.asList("EzMap Zoom=0 Col=-1 Row=0", "EzMap Zoom=0 Col=0 Row=0",
				"EzMap Zoom=0 Col=-1 Row=-1", "EzMap Zoom=0 Col=0 Row=-1")), requests("EzMap"));
		h.frame();
		// The worker writes a tile's cache row after its texture.
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cachedTiles("ezmap.cache") == 4;
			}
		});

		// A second layer on the same cache finds every tile there and asks the server for none.
		h.map.removeAll();
		// The request count is taken before the second layer is added, so an unchanged count
		// afterwards shows that no tile was fetched again.
		int asked = server.getRequests().size();
		layer = new EzMapTiledLayerGeog2010v2(url, "ezmap.cache", dir);
		h.map.addLayer(layer);
		awaitTiles(layer, 0, WORLD_AT_0);
		assertEquals(asked, server.getRequests().size());
	}

	@Test
	public void ezMapLayerReadsOfflinePackagesInEzMapNumbering() throws Exception {
		// The package stores tiles under EzMap numbering, -1 and 0. The layer has to show them as
		// the renderer's 0 to 1 grid without any request reaching the server.
		tilePackage("world.tmp", 0, new int[][] { { -1, 0 }, { 0, 0 }, { -1, -1 }, { 0, -1 } });
		Layer layer = new EzMapTiledLayerGeog2010(url, dir);
		h.map.addLayer(layer);
		awaitTiles(layer, 0, WORLD_AT_0);
		assertTrue(server.getRequests().isEmpty());
	}

	@Test
	public void failingServerLeavesTilesBlankAndUncached() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		// This second server answers every path with 503 and no body, since a length of -1 means
		// none. It counts each hit after closing the exchange.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				hits.incrementAndGet();
			}
		});
		failing.start();
		Layer layer = new EzMapTiledLayerGeog2010v2("http://127.0.0.1:" + failing.getAddress().getPort(), "ezmap.cache", dir);
		h.map.addLayer(layer);
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first pass is done once there is at least one hit per world tile.
				return hits.get() >= WORLD_AT_0.length;
			}
		});
		// A failed tile is not left pending: the next pass asks for it again.
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll refreshes the map and idles 400 ms. The wait ends only when a second
				// round brings the total to 8 hits, which shows the failed tiles were asked for
				// again.
				h.map.refreshMap();
				MapHarness.idleFor(400);
				return hits.get() >= 2 * WORLD_AT_0.length;
			}
		});
		failing.stop(0);
		h.frame();
		// Failed tiles leave neither a texture key nor a cache row.
		for (int[] t : WORLD_AT_0) {
			assertFalse(h.renderer.getTileCache().contains("Layer" + layer.getID() + "_" + t[0] + "_" + t[1] + "_0"));
		}
		assertEquals(0, cachedTiles("ezmap.cache"));
	}

	@Test
	public void wmsLayerAsksForTheView() throws Exception {
		WMSLayerInfo info = new WMSLayerInfo();
		info.setVersion("1.3.0").setVisibleLayers(new String[] { "roads", "rivers" }).setCrs("EPSG:4326")
				.setFormat("image/png").setStyles(new String[] { "a", "b" });
		// At zoom 2 one pixel spans 0.3515625 degrees. This is the resolution that gives the
		// bounding box asserted below.
		h.map.zoomTo(2, false);
		h.map.centerAt(new GeoPoint(90, 45), false);
		h.map.addLayer(new WMSLayer(url, info));
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !server.getRequests().isEmpty();
			}
		});
		// The view is 800 by 600 px. The width is 800 × 0.3515625 = 281.25 degrees, so x runs from
		// 90 − 140.625 = -50.625 to 230.625. The height is 210.9375 degrees, so y runs from 45 −
		// 105.46875 to 45 + 105.46875. The layers are joined by commas in the order given.
		assertEquals("WMS layers=roads,rivers bbox=-50.625,-60.46875,230.625,150.46875 size=800x600", server.getRequests().get(0));
		h.frame();
	}

	@Test
	public void wmtsLayerUsesPackagesThenTheServer() throws Exception {
		// The package covers only level 1, with tiles (0,0) and (1,0).
		tilePackage("level1.tmp", 1, new int[][] { { 0, 0 }, { 1, 0 } });
		WMTSLayerInfo info = new WMTSLayerInfo();
		info.setLayerName("base");
		h.map.zoomTo(2, false);
		h.map.centerAt(new GeoPoint(90, 45), false);
		Layer layer = new WMTSLayer(url, info, SpatialReference.create(4326), new Envelope(-180, -90, 180, 90), "wmts.cache", dir);
		h.map.addLayer(layer);
		// The view at zoom 2 covers columns 1 to 3 and rows 0 to 1. Levels 1 and 0 are awaited
		// too, because the layer also loads the coarser levels.
		awaitTiles(layer, 2, new int[][] { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 1, 1 }, { 2, 1 }, { 3, 1 } });
		awaitTiles(layer, 1, new int[][] { { 0, 0 }, { 1, 0 } });
		awaitTiles(layer, 0, new int[][] { { 0, 0 } });
		Set<String> expected = new HashSet<String>();
		for (int col = 1; col <= 3; col++) {
			for (int row = 0; row <= 1; row++) {
				expected.add("WMTS layer=base TileMatrix=2 TileCol=" + col + " TileRow=" + row);
			}
		}
		expected.add("WMTS layer=base TileMatrix=0 TileCol=0 TileRow=0");
		// No TileMatrix=1 request is expected, because the package supplied both level-1 tiles.
		// Level 2 and level 0 come from the server.
		assertEquals(expected, requests("WMTS"));
	}

	@Test
	public void internetLayerNumbersTilesByRowAndColumn() throws Exception {
		h.map.centerAt(new GeoPoint(114699, 573497), false);
		Layer layer = new InternetTiledLayer(url);
		h.map.addLayer(layer);
		final Set<String> expected = new HashSet<String>();
		for (int x = 1; x <= 2; x++) {
			for (int y = -1; y <= 2; y++) {
				expected.add("Internet level=0 x=" + x + " y=" + y);
			}
		}
		// The wait ends when eight distinct Internet requests have arrived, and the next line
		// checks that they are exactly columns x 1 to 2 and rows y -1 to 2.
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return requests("Internet").size() == expected.size();
			}
		});
		assertEquals(expected, requests("Internet"));
	}
}
