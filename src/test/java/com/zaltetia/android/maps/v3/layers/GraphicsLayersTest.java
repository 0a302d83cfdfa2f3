/*
 * Drives graphics layers inside the map harness: the offline vector map read from a .vmp SQLite
 * file, a static vector layer whose tiles go into the renderer's cache, and a GraphicsLayer that
 * draws and removes graphics with symbols. It also covers picking by tap and UIGraphicsLayer
 * sketches reported as WKT. awaitDrawn polls until a layer's list of graphics to draw reaches a
 * given size and then renders one frame. tap and stroke send synthetic touch sequences in view
 * pixels, where the harness centre (400,300) maps to (0,0) and one pixel spans 0.3515625 degrees
 * at zoom 2. Each test gets a fresh harness from setUp, and tearDown closes it.
 */
package com.zaltetia.android.maps.v3.layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.zaltetia.android.maps.v3.EzMap;
import com.zaltetia.android.maps.v3.MapHarness;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.graphics.BitmapDescriptor;
import com.zaltetia.android.maps.v3.graphics.BitmapDescriptorFactory;
import com.zaltetia.android.maps.v3.graphics.Circle;
import com.zaltetia.android.maps.v3.graphics.Graphic;
import com.zaltetia.android.maps.v3.graphics.GraphicPair;
import com.zaltetia.android.maps.v3.graphics.GraphicRenderer;
import com.zaltetia.android.maps.v3.graphics.LabelCollisionFilter;
import com.zaltetia.android.maps.v3.graphics.Polygon;
import com.zaltetia.android.maps.v3.graphics.Polyline;
import com.zaltetia.android.maps.v3.layers.ezmap.EzMapVMLayer;
import com.zaltetia.android.maps.v3.symbol.PictureMarkerSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleMarkerSymbol;
import com.zaltetia.android.maps.v3.symbol.Symbol;
import com.zaltetia.android.maps.v3.symbol.TextSymbol;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layers of graphics: the offline vector map, drawing with symbols, picking a graphic
 * and sketching to WKT.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphicsLayersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MapHarness h;

	@Before
	public void setUp() throws Exception {
		h = new MapHarness();
	}

	@After
	public void tearDown() {
		h.close();
	}

	private static final Envelope WORLD = new Envelope(-180, -90, 180, 90);

	private void awaitDrawn(final GraphicsLayer layer, final int count) throws Exception {
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list is filled off the test thread, so its size is polled rather than
				// checked once.
				return layer.getGraphicsToDraw().size() == count;
			}
		});
		h.frame();
	}

	private void tap(View view, float x, float y) {
		// Down and up land on the same point 50 ms apart. The 400 ms idle lets the click listeners
		// run before the caller checks what they recorded.
		long t = MapHarness.now();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		MapHarness.idleFor(400);
	}

	@Test
	public void vectorMapShowsLabelledPointsOfVisibleClasses() throws Exception {
		byte[] png = getClass().getResourceAsStream("/assets/marker_default.png").readAllBytes();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp.newFile("city.vmp"), null);
		db.execSQL("create table meta_info(minLevel int, maxLevel int, xmin double, ymin double, xmax double, ymax double)");
		// The map's extent is x 100 to 130 and y 20 to 50, over levels 0 to 20.
		db.execSQL("insert into meta_info values(0, 20, 100, 20, 130, 50)");
		db.execSQL("create table layer_info(name text, tableName text, visibility int, minLevel int, maxLevel int, type int, f_class int)");
		// Class 1 is visible at levels 5 to 15. Class 2 is hidden by visibility 0, and class 3 is
		// visible only from level 16, so at zoom 10 only class 1 can be drawn.
		db.execSQL("insert into layer_info values('sights', 'pois', 1, 5, 15, 1, 1), ('hidden', 'pois', 0, 5, 15, 1, 2), ('close-up', 'pois', 1, 16, 20, 1, 3)");
		db.execSQL("create table text_styles(size int, color text, bgcolor text, familyName text, f_class int)");
		db.execSQL("insert into text_styles values(12, '#000000', '#00000000', 'sans', 7)");
		db.execSQL("create table point_styles(image blob, textStyle int, f_class int)");
		for (int c = 1; c <= 3; c++) {
			// Every point style uses the same image and text style 7.
			db.execSQL("insert into point_styles values(?, 7, " + c + ")", new Object[] { png });
		}
		db.execSQL("create table line_styles(width int, color text, textStyle int, f_class int)");
		db.execSQL("create table area_styles(color text, strokeColor text, strokeWidth int, textStyle int, f_class int)");
		db.execSQL("create table pois(xmin double, ymin double, xmax double, ymax double, f_class int, title blob)");
		// 北边 lies on the view's upper edge (centre 39.9 plus 300 px at zoom 10).
		Object[][] rows = { { 116.40, 39.90, 1, "天安门" }, { 116.41, 39.91, 1, "北京市东城区天安门广" }, { 116.42, 39.92, 2, "隐藏" },
				{ 116.43, 39.93, 3, "近景" }, { 120.0, 30.0, 1, "杭州" }, { 116.40, 39.9 + 1.40625 / 1024 * 600 / 2, 1, "北边" } };
		for (Object[] r : rows) {
			// Point rows have equal min and max corners. Titles are stored as GBK-encoded blobs.
			db.execSQL("insert into pois values(?, ?, ?, ?, ?, ?)", new Object[] { r[0], r[1], r[0], r[1], r[2], ((String) r[3]).getBytes("GBK") });
		}
		db.close();

		EzMapVMLayer layer = new EzMapVMLayer("", tmp.getRoot().getAbsolutePath());
		h.map.zoomTo(10, false);
		h.map.centerAt(new GeoPoint(116.4, 39.9), false);
		h.map.addLayer(layer);
		// Three graphics are expected: the two near the centre and the one on the upper edge. The
		// hidden class, the close-up class and the point at (120,30), which lies outside the view,
		// are left out.
		awaitDrawn(layer, 3);
		Set<String> names = new HashSet<String>();
		for (Graphic g : layer.getGraphicsToDraw()) {
			names.add(g.getName());
			assertTrue(g.getSymbol() instanceof PictureMarkerSymbol);
		}
		assertEquals(new HashSet<String>(Arrays.asList("天安门", "北京市东城区天安门广", "北边")), names);
		// The 10-character name is among the first two drawn graphics. Its label text is split
		// into two 5-character lines joined by \r\n.
		Graphic longName = layer.getGraphicsToDraw().get(0).getName().length() == 10 ? layer.getGraphicsToDraw().get(0) : layer.getGraphicsToDraw().get(1);
		assertEquals("北京市东城\r\n区天安门广", ((TextSymbol) longName.getAttributeValue(TextSymbol.class.getName())).getText());
	}

	@Test
	public void staticVectorLayerCachesTheTilesOfItsLines() throws Exception {
		final VectorMapLayer layer = new VectorMapLayer("", tmp.getRoot().getAbsolutePath()) {
			{
				// The initializer sets the mode, reference and extent before initLayer runs.
				mode = RENDERING_MODE.RENDERING_MODE_STATIC;
				setDefaultSpatialReference(SpatialReference.create(4326));
				setFullExtent(WORLD);
				initLayer();
			}

			@Override
			protected List<Graphic> getTexts(List<Graphic> graphics) {
				// A null result means no labels are drawn.
				return null;
			}

			@Override
			protected List<Graphic> getVMGraphics(double xmin, double ymin, double xmax, double ymax, double resolution) {
				// The line is returned only for bounds that strictly contain (15,15), so every
				// other tile gets null.
				return xmin < 15 && 15 < xmax && ymin < 15 && 15 < ymax
						? Arrays.<Graphic> asList(new Polyline(new GeoPoint[] { new GeoPoint(10, 10), new GeoPoint(20, 20) }, Color.BLUE, 3)) : null;
			}
		};
		h.map.zoomTo(2, false);
		h.map.addLayer(layer);
		// At zoom 2 a 256 px tile spans 90 degrees: the line lies in column 2, row 0.
		MapHarness.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return h.renderer.getTileCache().contains("Layer" + layer.getID() + "_2_0_2");
			}
		});
	}

	@Test
	public void drawsGraphicsWithSymbols() throws Exception {
		GraphicsLayer layer = new GraphicsLayer(SpatialReference.create(4326), WORLD);
		h.map.addLayer(layer);
		GeoPoint c = new GeoPoint(0, 0);
		Graphic marker = new Graphic(c, new SimpleMarkerSymbol(Color.RED, 20, SimpleMarkerSymbol.STYLE.CIRCLE));
		Graphic picture = new Graphic(new GeoPoint(10, 10), new PictureMarkerSymbol(BitmapDescriptorFactory.defaultMarker()));
		Graphic text = new Graphic(new GeoPoint(-10, 10), new TextSymbol("label", 12, Color.BLACK, null));
		text.setName("label");
		// The ids come back in array order, so ids[0] belongs to the marker.
		long[] ids = layer.addGraphics(new Graphic[] { marker, picture, text,
				new Polyline(new GeoPoint[] { new GeoPoint(0, 0), new GeoPoint(20, 5) }, Color.BLUE, 3),
				new Polygon(new GeoPoint[] { new GeoPoint(0, 0), new GeoPoint(10, 0), new GeoPoint(10, 10), new GeoPoint(0, 10), new GeoPoint(0, 0) }, Color.GREEN),
				new Circle(new GeoPoint(-20, -20), 5, Color.YELLOW, Color.BLACK, 2) });
		assertSame(marker, layer.getGraphic(ids[0]));
		awaitDrawn(layer, 6);

		// A 20 px marker at the map centre is a 20 px square about the GL origin.
		assertArrayEquals(new float[] { -10, 10, 0, 1, -10, -10, 0, 1, 10, -10, 0, 1, 10, 10, 0, 1 },
				GraphicRenderer.getInstance().getMarkerVertexes(marker, layer.drawingDC), 1e-4f);

		// A point without a symbol is never hit, and its label is still placed.
		Graphic bare = new Graphic(c, null);
		// A graphic without a symbol is not hit, even at the exact screen centre where it lies.
		assertFalse(GraphicRenderer.getInstance().hitTest(bare, MapHarness.W / 2, MapHarness.H / 2, layer.drawingDC));
		Graphic label = new Graphic(c, new TextSymbol("bare", 12, Color.BLACK, null));
		label.setName("bare");
		// Given a pair of a label and a bare point, the filter puts the label first in its result.
		assertSame(label, new LabelCollisionFilter().filter(Arrays.<Graphic>asList(new GraphicPair(label, bare)), layer.drawingDC).get(0));
		// Symbols not made by their usual constructors still copy and measure.
		Constructor<?> fill = Class.forName("com.zaltetia.android.maps.v3.symbol.PictureFillSymbol").getConstructor(BitmapDescriptor.class);
		fill.setAccessible(true);
		assertNotNull(((Symbol) fill.newInstance((Object) null)).clone());
		// A TextSymbol subclass built with null text still returns itself from setText and
		// measures a positive width.
		assertTrue(new TextSymbol(null) {}.setText("json").getWidth() > 0);

		// Each removal also leaves the drawn graphics.
		layer.removeGraphic(ids[0]);
		assertEquals(5, layer.getGraphics().size());
		awaitDrawn(layer, 5);
		layer.removeGraphic(picture);
		assertEquals(4, layer.getGraphics().size());
		awaitDrawn(layer, 4);
		layer.removeAll();
		assertTrue(layer.getGraphics().isEmpty());
		awaitDrawn(layer, 0);
	}

	@Test
	public void tapPicksTheGraphicUnderTheFinger() throws Exception {
		// picked records graphics from the layer's listener and points from the map's listener, in
		// the order they arrive.
		final List<Object> picked = new ArrayList<Object>();
		GraphicsLayer layer = new GraphicsLayer(SpatialReference.create(4326), WORLD);
		layer.setOnGraphicClickListener(new GraphicsLayer.OnGraphicClickListener() {
			@Override
			public void onGraphicClicked(Graphic graphic) {
				picked.add(graphic);
			}
		});
		h.map.setOnMapClickListener(new EzMap.OnMapClickListener() {
			@Override
			public void onMapClick(GeoPoint point) {
				picked.add(point);
			}
		});
		h.map.zoomTo(2, false);
		h.map.addLayer(layer);
		Graphic marker = new Graphic(new GeoPoint(0, 0), new SimpleMarkerSymbol(Color.RED, 20, SimpleMarkerSymbol.STYLE.SQUARE));
		layer.addGraphic(new Polyline(new GeoPoint[] { new GeoPoint(-20, 0), new GeoPoint(20, 0) }, Color.BLUE, 3));
		layer.addGraphic(marker);
		awaitDrawn(layer, 2);

		tap(h.renderer, MapHarness.W / 2, MapHarness.H / 2);
		// The line and the marker both pass through the centre. A tap there gives exactly one
		// entry, the marker, so the map click listener does not fire as well.
		assertEquals(1, picked.size());
		assertSame(marker, picked.get(0));
		tap(h.renderer, MapHarness.W / 2 + 50, MapHarness.H / 2);
		assertEquals(2, picked.size());
		// The tap 50 px right of centre reaches the map listener, and its x is 50 × 0.3515625 =
		// 17.578125 degrees.
		assertEquals(50 * 0.3515625, ((GeoPoint) picked.get(1)).getX(), 1e-4);
	}

	@Test
	public void sketchesPointsLinesAndPolygonsToWkt() throws Exception {
		final List<String> wkts = new ArrayList<String>();
		UIGraphicsLayer layer = new UIGraphicsLayer(h.mapView, SpatialReference.create(4326), WORLD);
		layer.setOnPaintFinishedListener(new UIGraphicsLayer.OnPaintFinishedListener() {
			@Override
			public void onPaintFinished(String wkt, double radius) {
				wkts.add(wkt + " r=" + radius);
			}
		});
		h.map.zoomTo(2, false);
		h.map.addLayer(layer);
		layer.setBufferRadius(1.0);
		// Paint mode adds a touch pad as the map view's last child and turns off panning until
		// endDraw.
		layer.beginDraw(UIGraphicsLayer.MODE.DRAW_PAINT);
		View pad = h.mapView.getChildAt(h.mapView.getChildCount() - 1);
		assertFalse(h.renderer.isPannable());

		// The stroke goes from the centre 100 px right and then 100 px down, which is reported as
		// a LINESTRING.
		stroke(pad, 400, 300, 500, 300, 500, 400);
		// With a buffer radius the line gets SpatiaLite's buffer polygon, drawn under it.
		Field sketch = UIGraphicsLayer.class.getDeclaredField("graphics");
		sketch.setAccessible(true);
		assertTrue(((Graphic) ((List<?>) sketch.get(layer)).get(0)).getGeometry() instanceof GeoPolygon);
		// A down and up with no moves is reported as a POINT at the centre.
		stroke(pad, 400, 300);
		// The path runs round a 200 px square and ends at (305,205), near its start, which is
		// reported as a POLYGON. Screen y grows downward, so (300,200) becomes (-100r, 100r), that
		// is (-35.15625, 35.15625).
		stroke(pad, 300, 200, 500, 200, 500, 400, 300, 400, 305, 205);
		double r = 0.3515625;
		assertCoordinates("LINESTRING", new double[] { 0, 0, 100 * r, 0, 100 * r, -100 * r }, wkts.get(0));
		assertTrue(wkts.get(0).endsWith(" r=1.0"));
		assertCoordinates("POINT", new double[] { 0, 0 }, wkts.get(1));
		// The expected ring lists the four corners, then the end point at (-95r, 95r), then
		// repeats the first corner to close.
		assertCoordinates("POLYGON", new double[] { -100 * r, 100 * r, 100 * r, 100 * r, 100 * r, -100 * r, -100 * r, -100 * r,
				-95 * r, 95 * r, -100 * r, 100 * r }, wkts.get(2));

		layer.endDraw(true);
		assertTrue(h.renderer.isPannable());
		// endDraw(true) removes the pad and turns panning back on.
		assertEquals(-1, h.mapView.indexOfChild(pad));
		layer.beginDraw(UIGraphicsLayer.MODE.DRAW_POINT);
		layer.endDraw(false);
		// Ending a point sketch with no touch reports the text null, together with the radius that
		// is still set.
		assertEquals("null r=1.0", wkts.get(3));
	}

	/**
	 * The first pair is the down event, each further pair is a move timed t + i, and the up event
	 * repeats the last pair. A single pair gives only down and up.
	 */
	private static void stroke(View pad, float... xy) {
		long t = MapHarness.now();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	private static void assertCoordinates(String type, double[] expected, String wkt) {
		assertTrue(wkt, wkt.startsWith(type + "("));
		// Numbers are parsed only up to " r=", so the radius is not counted. The pattern also
		// takes exponents such as 1.0E-5.
		Matcher m = Pattern.compile("-?[0-9.]+(E-?[0-9]+)?").matcher(wkt.substring(0, wkt.indexOf(" r=")));
		List<Double> numbers = new ArrayList<Double>();
		while (m.find()) {
			numbers.add(Double.parseDouble(m.group()));
		}
		// The count is checked first, so that a wrong shape fails before any single value is
		// compared.
		assertEquals(wkt, expected.length, numbers.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(wkt, expected[i], numbers.get(i), 1e-4);
		}
	}
}
