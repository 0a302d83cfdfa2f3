/*
 * Draws map graphics (point markers, text labels, lines and filled polygons) with OpenGL ES 2.0
 * calls, and builds screen-space Regions used for point hit testing and polygon triangulation.
 * renderGraphic, drawGraphic and getGraphicRegion first branch on the geometry type and then on
 * the symbol type. Marker and text symbols are painted into one shared, reusable bitmap through
 * the shared Canvas and Paint, then handed to TileRenderer as a textured quad whose corners come
 * from the get*Vertexes methods. Lines and fills go straight to glDrawArrays as colored vertex
 * arrays, where every vertex is four floats (x, y, z, w). The single instance's paint, canvas,
 * bitmap, path and clipRegion are unsynchronized and shared between methods, so each call
 * overwrites the setup left by the previous one.
 */
package com.zaltetia.android.maps.v3.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.opengl.GLES20;

import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.MapContext;
import com.zaltetia.android.maps.v3.support.GlMatrixHelper;
import com.zaltetia.android.maps.v3.support.MapUtils;
import com.zaltetia.android.maps.v3.geometry.GeoLineString;
import com.zaltetia.android.maps.v3.geometry.GeoLinearRing;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;
import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.geometry.GeometryCollection;
import com.zaltetia.android.maps.v3.symbol.LineSymbol;
import com.zaltetia.android.maps.v3.symbol.MarkerSymbol;
import com.zaltetia.android.maps.v3.symbol.PictureMarkerSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleFillSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleLineSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleMarkerSymbol;
import com.zaltetia.android.maps.v3.symbol.Symbol;
import com.zaltetia.android.maps.v3.symbol.TextSymbol;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Lazily created singleton: the constructor is private, so getInstance is the only way to obtain
 * the renderer and its shared drawing objects.
 */
public class GraphicRenderer {
	/**
	 * Stays null until the first getInstance call creates the renderer.
	 */
	private static GraphicRenderer instance = null;
	/**
	 * Shared Paint. Every user calls reset() first, so no stroke, text size or color carries over
	 * from the previous caller.
	 */
	private Paint paint = null;
	/**
	 * Shared Canvas, pointed at the bitmap field before marker or text pixels are painted.
	 */
	private Canvas canvas = null;
	/**
	 * Shared offscreen bitmap for marker and text textures. It is created on first use and is only
	 * ever replaced by a larger one, never a smaller one.
	 */
	private Bitmap bitmap = null;
	/**
	 * Shared Path, rewound before each outline is traced. It feeds both Region building and marker
	 * shape painting.
	 */
	private Path  path = null;
	/**
	 * Clip rectangle for Region.setPath, reset to the view size centered on the origin each time
	 * it is used.
	 */
	private Region clipRegion = null;
	
	/**
	 * Only the objects that need no size are made here. The bitmap waits until a marker or text
	 * symbol tells the renderer how large it must be.
	 */
	private GraphicRenderer(){
		this.paint = new Paint();
		this.canvas = new Canvas();
		this.path = new Path();
		this.clipRegion = new Region();
	}
	
	public static GraphicRenderer getInstance(){
		if(instance == null){
			instance = new GraphicRenderer();
		}
		return instance;
	}
	
	/**
	 * Returns false for a null, empty or invalid geometry. Otherwise the answer comes from the
	 * per-type test chosen by the geometry's class.
	 */
	public boolean hitTest(Graphic graphic, float x, float y, DrawContext dc){
		boolean ret = false;
		
		Geometry geometry = graphic.getGeometry();
		if(geometry != null && !geometry.isEmpty() && geometry.isValid()){
			if(geometry instanceof GeoPoint){
				ret = hitTestPoint(graphic, x, y, dc);
			}else if(geometry instanceof GeoLineString){
				ret = hitTestLine(graphic, x, y, dc);
			}else if(geometry instanceof GeoPolygon){
				ret = hitTestPolygon(graphic, x, y, dc);
			}else if(geometry instanceof GeometryCollection){
			}
		}
		
		return ret;
	}
	
	/**
	 * Maps the touch point into the same space as the symbol quad and reports a hit when a 20x20
	 * box around it touches the symbol's Region.
	 */
	private boolean hitTestPoint(Graphic graphic, float x, float y, DrawContext dc){
		boolean ret = false;
		
		int w = dc.getWidth();
		int h = dc.getHeight();
		MarkerSymbol symbol = (MarkerSymbol)graphic.getSymbol();
		
		// Screen pixel coordinates become GL coordinates using the view size. The rotate and tilt
		// step then brings them into the map plane the symbols use.
		float[] pnts = MapUtils.screenToGl(x, y, w, h);
		pnts = MapUtils.applyTilt(pnts, dc.getRotate(), dc.getTilt());
		// There is no hit when applyTilt yields null or the graphic has no symbol.
		if(pnts == null || symbol == null){
		}else{
			if(symbol.isFlat()){
			}else{
				// Non-flat symbols have their quads passed through GlMatrixHelper.transformPoints
				// in the get*Vertexes methods, so the touch point goes through the same call to
				// stay comparable.
				GlMatrixHelper.transformPoints(pnts);
			}
			Region rgn = getSymbolRegion(graphic, dc);
			if(rgn == null){
			}else{
				// 20x20 touch area around the click position
				Region clickRgn = new Region((int)(pnts[0]-10), (int)(pnts[1]-10), (int)(pnts[0]+10), (int)(pnts[1]+10));
				// quickReject is true only when the two Regions surely do not overlap, so its
				// negation counts any overlap of their bounds as a hit.
				ret = !rgn.quickReject(clickRgn);
			}
		}
		
		return ret;
	}
	
	private boolean hitTestLine(Graphic graphic, float x, float y, DrawContext dc){
		return false;
	}
	
	private boolean hitTestPolygon(Graphic graphic, float x, float y, DrawContext dc){
		return false;
	}
	
	/**
	 * Same dispatch as renderGraphic, except that an empty geometry is not filtered out. A null
	 * graphic, context, geometry or symbol, or an invalid geometry, yields null.
	 */
	public Region getGraphicRegion(Graphic graphic, DrawContext dc){
		Region region = null;
		
		if(graphic != null && dc != null){
			Geometry geometry = graphic.getGeometry();
			Symbol symbol = graphic.getSymbol();
			if(geometry != null && geometry.isValid() && symbol != null){
				if(geometry instanceof GeoPoint){
					region = getSymbolRegion(graphic, dc);
				}else if(geometry instanceof GeoLineString){
					region = getGraphicLineRegion(graphic, dc);
				}else if(geometry instanceof GeoPolygon){
					region = getGraphicPolygonRegion(graphic, dc);
				}else if(geometry instanceof GeometryCollection){
					region = getGeometryCollectionRegion(graphic, dc);
				}
			}
		}
		
		return region;
	}
	
	/**
	 * Builds the symbol's quad, traces its corners as a closed outline and rasterizes that outline
	 * into a new Region clipped to the view. Symbol types other than picture, simple marker and
	 * text, or a null quad, give null.
	 */
	public Region getSymbolRegion(Graphic graphic, MapContext context){
		Region region = null;
		float[] vertexes = null;
		
		Symbol symbol = graphic.getSymbol();
		if(symbol instanceof PictureMarkerSymbol){
			vertexes = getPictureVertexes(graphic, context);
		}else if(symbol instanceof SimpleMarkerSymbol){
			vertexes = getMarkerVertexes(graphic, context);
		}else if(symbol instanceof TextSymbol){
			vertexes = getTextVertexes(graphic, context);
		}
		
		if(vertexes == null){
		}else{
			path.rewind();
			// Each corner takes four floats, and only x and y go into the path. A 16-float quad
			// gives num = 4: top-left, bottom-left, bottom-right, top-right.
			int num = vertexes.length / 4;
			for(int i = 0, offset = 0; i < num; i++){
				offset = i * 4;
				if(i == 0){
					path.moveTo(vertexes[offset], vertexes[offset+1]);
				}else{
					path.lineTo(vertexes[offset], vertexes[offset+1]);
				}
			}
			
			int w = context.getWidth();
			int h = context.getHeight();
			clipRegion.setEmpty();
			// The clip is the view centered on the origin, with integer division. A 1080x1920 view
			// gives (-540, -960, 540, 960), and an odd width of 1081 still gives -540..540.
			clipRegion.set(-w/2, -h/2, w/2, h/2);
			// A fresh Region is returned so the caller owns it. The path and clipRegion behind it
			// are reused on the next call.
			region = new Region();
			region.setPath(path, clipRegion);
		}
		
		return region;
	}
	
	public Region getGraphicLineRegion(Graphic graphic, DrawContext dc){
		return null;
	}
	
	public Region getGraphicPolygonRegion(Graphic graphic, DrawContext dc){
		return null;
	}
	
	/**
	 * The exterior ring's Region, minus each interior ring's Region. Null holes, and holes whose
	 * Region is null, are skipped.
	 */
	public Region getPolygonRegion(GeoPolygon polygon, DrawContext dc){
		Region region = null;
		
		if(polygon != null && dc != null){
			GeoLinearRing shell = polygon.getExteriorRing();
			if(shell != null){
				region = getRingRegion(shell, dc);
				int num = polygon.getNumInteriorRing();
				for(int i = 0; i < num; i++){
					GeoLinearRing hole = polygon.getInteriorRingN(i);
					if(hole != null){
						Region holeRegion = getRingRegion(hole, dc);
						if(holeRegion != null){
							// Writes the DIFFERENCE result back into region, so each hole removes
							// its pixels from the running shape.
							region.op(region, holeRegion, Region.Op.DIFFERENCE);
						}
					}
				}
			}
		}
		
		return region;
	}
	
	/**
	 * Projects the ring's coordinates with projectLineVertexes, traces them as one path, and
	 * rasterizes the path clipped to the view size centered on the origin. It returns null when
	 * the projection gives null.
	 */
	public Region getRingRegion(GeoLinearRing linearRing, DrawContext dc){
		Region region = null;
		
		float[] vertexes = projectLineVertexes(linearRing, dc);
		if(vertexes == null){
		}else{
			path.rewind();
			// Same four-floats-per-vertex stride as the projection output. z and w are ignored.
			int num = vertexes.length / 4;
			for(int i = 0, offset = 0; i < num; i++){
				offset = i * 4;
				if(i == 0){
					path.moveTo(vertexes[offset], vertexes[offset+1]);
				}else{
					path.lineTo(vertexes[offset], vertexes[offset+1]);
				}
			}
			
			region = new Region();
			clipRegion.setEmpty();
			int w = dc.getWidth();
			int h = dc.getHeight();
			clipRegion.set(-w/2, -h/2, w/2, h/2);
			region.setPath(path, clipRegion);
		}
		
		return region;
	}
	
	public Region getGeometryCollectionRegion(Graphic graphic, DrawContext dc){
		return null;
	}
	
	/**
	 * Entry point for GL drawing. Nothing is drawn when the graphic, context, geometry or symbol
	 * is null, or when the geometry is empty or invalid.
	 */
	public void renderGraphic(Graphic graphic, DrawContext dc){
		if(graphic != null && dc != null){
			Geometry geo = graphic.getGeometry();
			Symbol symbol = graphic.getSymbol();
			if(geo != null && !geo.isEmpty() && geo.isValid() && symbol != null){
				if(geo instanceof GeoPoint){
					renderMarker(graphic, dc);
				}else if(geo instanceof GeoLineString){
					renderLine(graphic, dc);
				}else if(geo instanceof GeoPolygon){
					renderPolygon(graphic, dc);
				}else if(geo instanceof GeometryCollection){
					renderGeometryCollection(graphic, dc);
				}
			}
		}
	}
	
	/**
	 * Canvas counterpart of renderGraphic with the same null, empty and validity filters. left and
	 * top are passed unchanged to the per-type methods.
	 */
	public void drawGraphic(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
		if(graphic != null && canvas != null && dc != null){
			Geometry geo = graphic.getGeometry();
			Symbol symbol = graphic.getSymbol();
			if(geo != null && !geo.isEmpty() && geo.isValid() && symbol != null){
				if(geo instanceof GeoPoint){
					drawMarker(graphic, canvas, dc, left, top);
				}else if(geo instanceof GeoLineString){
					drawLine(graphic, canvas, dc, left, top);
				}else if(geo instanceof GeoPolygon){
					drawPolygon(graphic, canvas, dc, left, top);
				}else if(geo instanceof GeometryCollection){
					drawGeometryCollection(graphic, canvas, dc, left, top);
				}
			}
		}
	}
	
	/**
	 * Chooses the marker path from the symbol's class. Any other symbol type on a point draws
	 * nothing.
	 */
	public void renderMarker(Graphic graphic, DrawContext dc){
		Symbol symbol = graphic.getSymbol();
		if(symbol instanceof SimpleMarkerSymbol){
			renderSimpleMarker(graphic, dc);
		}else if(symbol instanceof PictureMarkerSymbol){
			renderPictureMarker(graphic, dc);
		}else if(symbol instanceof TextSymbol){
			renderTextSymbol(graphic, dc);
		}
	}
	
	public void drawMarker(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
		Symbol symbol = graphic.getSymbol();
		if(symbol instanceof SimpleMarkerSymbol){
			drawSimpleMarker(graphic, canvas, dc, left, top);
		}else if(symbol instanceof PictureMarkerSymbol){
			drawPictureMarker(graphic, canvas, dc, left, top);
		}else if(symbol instanceof TextSymbol){
			drawText(graphic, canvas, dc, left, top);
		}
	}
	
	/**
	 * Lines are drawn only for a SimpleLineSymbol whose style is not NULL. renderSimpleFill also
	 * uses this to draw polygon outlines.
	 */
	public void renderLine(Graphic graphic, DrawContext dc){
		Symbol symbol = graphic.getSymbol();
		if(symbol instanceof SimpleLineSymbol && 
		   !((SimpleLineSymbol)symbol).getStyle().equals(SimpleLineSymbol.STYLE.NULL)){
			renderSimpleLine(graphic, dc);
		}
	}
	
	public void drawLine(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
		Symbol symbol = graphic.getSymbol();
		if(symbol instanceof SimpleLineSymbol && 
		   !((SimpleLineSymbol)symbol).getStyle().equals(SimpleLineSymbol.STYLE.NULL)){
			drawSimpleLine(graphic, canvas, dc, left, top);
		}
	}
	
	/**
	 * Only SimpleFillSymbol fills are drawn. Any other symbol on a polygon produces nothing.
	 */
	public void renderPolygon(Graphic graphic, DrawContext dc){
		Symbol symbol = graphic.getSymbol();
		if(symbol instanceof SimpleFillSymbol){
			renderSimpleFill(graphic, dc);
		}
	}
	
	public void drawPolygon(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
		Symbol symbol = graphic.getSymbol();
		if(symbol instanceof SimpleFillSymbol){
			drawSimpleFill(graphic, canvas, dc, left, top);
		}
	}
	
	/**
	 * Wraps each member geometry in a temporary Graphic that shares the parent's symbol and sends
	 * it through renderGraphic. Each member therefore gets its own validity checks and type
	 * dispatch, and nested collections recurse.
	 */
	public void renderGeometryCollection(Graphic graphic, DrawContext dc){
		Geometry geo = graphic.getGeometry();
		Symbol symbol = graphic.getSymbol();
		
		int num = geo.getNumGeometries();
		for(int i = 0; i < num; i++){
			Geometry geo_n = geo.getGeometryN(i);
			Graphic newGraphic = new Graphic(geo_n, symbol);
			
			renderGraphic(newGraphic, dc);
		}
	}
	
	/**
	 * Canvas counterpart of renderGeometryCollection. Each member gets a temporary Graphic with
	 * the parent's symbol and goes through drawGraphic with the same left and top.
	 */
	public void drawGeometryCollection(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
		Geometry geo = graphic.getGeometry();
		Symbol symbol = graphic.getSymbol();
		
		int num = geo.getNumGeometries();
		for(int i = 0; i < num; i++){
			Geometry geo_n = geo.getGeometryN(i);
			Graphic newGraphic = new Graphic(geo_n, symbol);
			
			drawGraphic(newGraphic, canvas, dc, left, top);
		}
	}
	
	/**
	 * Paints the marker shape into the shared bitmap and draws it as a textured quad. The quad's
	 * texture coordinates cover only the painted w x h corner of the bitmap. Any exception is
	 * printed and the marker is skipped.
	 */
	public void renderSimpleMarker(Graphic graphic, DrawContext dc){
		try{
			float[] vertexData = getMarkerVertexes(graphic, dc);
			if(vertexData == null){
			}else{
				SimpleMarkerSymbol symbol = (SimpleMarkerSymbol)graphic.getSymbol();
				
				int w, h;
				int w1, h1, w2, h2;
				
				w = (int)symbol.getWidth();
				h = (int)symbol.getHeight();
				
				// w1 and h1 are the bitmap dimensions this marker needs, taken from
				// MapUtils.nextPowerOfTwo.
				w1 = MapUtils.nextPowerOfTwo(w);
				h1 = MapUtils.nextPowerOfTwo(h);
				
				// The bitmap is reallocated only when it is too small in either direction, and
				// then to the larger value of each side. For example, a 64x32 bitmap asked for
				// 32x64 becomes 64x64.
				if(bitmap == null){
					bitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
				}else{
					w2 = bitmap.getWidth();
					h2 = bitmap.getHeight();
					if(w1>w2 || h1>h2){
						// The old bitmap is recycled before the field is replaced, so its pixel
						// memory is released straight away.
						bitmap.recycle();
						bitmap = Bitmap.createBitmap(Math.max(w1, w2), Math.max(h1, h2), Bitmap.Config.ARGB_8888);
					}
				}
				
				canvas.setBitmap(bitmap);
				// CLEAR mode wipes color and alpha left by the previous marker or text label. A
				// plain draw in the default blend mode would leave old pixels showing through.
				canvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
				canvas.drawColor(Color.TRANSPARENT);
				
				// The shape is painted from (0, 0), so it sits in the top-left w x h area that the
				// texture coordinates below select.
				paintMarkerShape(canvas, symbol, 0, 0);
				
				if(symbol.isFlat()){
				}else{
					// Non-flat quads are already transformed in getMarkerVertexes. An identity MVP
					// is uploaded so the shader does not transform them a second time.
					GlMatrixHelper.pushMatrix();
					GlMatrixHelper.loadIdentity();
					GLES20.glUniformMatrix4fv(dc.getShaderProgram().getMvpMatrixHandle(), 1, false, GlMatrixHelper.getMvpMatrix(), 0); 
				}
				
				TileRenderer tileRenderer = TileRenderer.getInstance();
				// The bitmap dimensions are read again because the bitmap may be larger than this
				// marker needs, kept from an earlier, bigger allocation.
				w1 = bitmap.getWidth();
		        h1 = bitmap.getHeight();
				
				w2 = (int)symbol.getWidth();
				h2 = (int)symbol.getHeight();
				
				// Texture coordinates run from 0 up to these limits, which come from the symbol
				// size against the bitmap size. This keeps sampling inside the painted part of the
				// bitmap.
				float texturexMax = MapUtils.normalize(w2, 0, w1);
				float textureyMax = MapUtils.normalize(h2, 0, h1);
				tileRenderer.drawTile(bitmap, dc, vertexData, 0.0f, 0.0f, texturexMax, textureyMax);
				
				if(symbol.isFlat()){
				}else{
					// popMatrix must follow drawTile, and the restored matrix must be uploaded
					// again. Otherwise later graphics would be drawn with the identity matrix.
					GlMatrixHelper.popMatrix();
					GLES20.glUniformMatrix4fv(dc.getShaderProgram().getMvpMatrixHandle(), 1, false, GlMatrixHelper.getMvpMatrix(), 0);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void drawSimpleMarker(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
		
	}
	
	/**
	 * Traces the chosen shape in a w x h box with its origin at the top-left, fills it with the
	 * symbol color, and then strokes the same path when the outline style is SOLID.
	 */
	private void paintMarkerShape(Canvas canvas, SimpleMarkerSymbol symbol, int left, int top){
		float w = symbol.getWidth();
		float h = symbol.getHeight();
		
		SimpleMarkerSymbol.STYLE style = symbol.getStyle();
		SimpleLineSymbol outline = symbol.getOutline();
		
		// Reset is needed because the shared paint may still hold text or stroke settings from
		// another method.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(symbol.getColor());
		paint.setStyle(Paint.Style.FILL);

		path.rewind();
		switch(style){
			case CIRCLE:
				// The radius comes from the width alone. A 20x30 symbol gives a circle of radius
				// 10 centered at (10, 15).
				path.addCircle(w/2, h/2, w/2, Path.Direction.CCW);
				break;
			// Two bars, each 2 units thick, running 1 unit either side of the center lines. For a
			// 20x20 symbol the vertical bar spans x 9..11 and the horizontal bar spans y 9..11.
			case CROSS:
				path.moveTo(0, h/2-1);
				path.lineTo(w/2-1, h/2-1);
				path.lineTo(w/2-1, 0);
				path.lineTo(w/2+1, 0);
				path.lineTo(w/2+1, h/2-1);
				path.lineTo(w, h/2-1);
				path.lineTo(w, h/2+1);
				path.lineTo(w/2+1, h/2+1);
				path.lineTo(w/2+1, h);
				path.lineTo(w/2-1, h);
				path.lineTo(w/2-1, h/2+1);
				path.lineTo(0, h/2+1);
				path.lineTo(0, h/2-1);
				break;
			case DIAMOND:
				path.moveTo(0, h/2);
				path.lineTo(w/2, 0);
				path.lineTo(w, h/2);
				path.lineTo(w/2, h);
				path.lineTo(0, h/2);
				break;
			case SQUARE:
				path.moveTo(0, 0);
				path.lineTo(w, 0);
				path.lineTo(w, h);
				path.lineTo(0, h);
				path.lineTo(0, 0);
				break;
			// Two diagonals, each 2 units wide where they meet the corners. They are traced as one
			// 12-point outline that pinches 1 unit around the center.
			case X:
				path.moveTo(0, 0);
				path.lineTo(2, 0);
				path.lineTo(w/2, h/2-1);
				path.lineTo(w-2, 0);
				path.lineTo(w, 0);
				path.lineTo(w/2+1, h/2);
				path.lineTo(w, h);
				path.lineTo(w-2, h);
				path.lineTo(w/2, h/2+1);
				path.lineTo(2, h);
				path.lineTo(0, h);
				path.lineTo(w/2-1, h/2);
				path.lineTo(0, 0);
				break;
			// Any other style leaves the path empty, so neither the fill nor the outline draws
			// anything.
			default:
				break;
		}
		
		canvas.drawPath(path, paint);
		
		// The stroke is centered on the same path, so half its width falls outside the filled
		// shape.
		if(outline != null){
			SimpleLineSymbol.STYLE outlineStyle = outline.getStyle();
			paint.setStrokeWidth(outline.getWidth());
			paint.setColor(outline.getColor());
			paint.setStyle(Paint.Style.STROKE);
			switch(outlineStyle){
				case SOLID:
					canvas.drawPath(path, paint);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Unlike simple markers, no pixels are painted here. The picture's BitmapDescriptor goes
	 * straight to TileRenderer with the quad, and the same matrix push and pop is done for
	 * non-flat symbols.
	 */
	public void renderPictureMarker(Graphic graphic, DrawContext dc){
		try{
			float[] vertexData = getPictureVertexes(graphic, dc);
			if(vertexData == null){
			}else{
				PictureMarkerSymbol symbol = (PictureMarkerSymbol)graphic.getSymbol();
				BitmapDescriptor picture = symbol.getPicture();
				
				if(symbol.isFlat()){
				}else{
					GlMatrixHelper.pushMatrix();
					GlMatrixHelper.loadIdentity();
					GLES20.glUniformMatrix4fv(dc.getShaderProgram().getMvpMatrixHandle(), 1, false, GlMatrixHelper.getMvpMatrix(), 0); 
				}
				
				TileRenderer tileRenderer = TileRenderer.getInstance();
				tileRenderer.drawTile(picture, dc, vertexData);
				
				if(symbol.isFlat()){
				}else{
					GlMatrixHelper.popMatrix();
					GLES20.glUniformMatrix4fv(dc.getShaderProgram().getMvpMatrixHandle(), 1, false, GlMatrixHelper.getMvpMatrix(), 0);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void drawPictureMarker(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
		
	}
	
	/**
	 * Paints the symbol's text line by line onto the shared bitmap over its background color, then
	 * draws the bitmap as a quad. Width, height and font size are all multiplied by the screen
	 * density.
	 */
	public void renderTextSymbol(Graphic graphic, DrawContext dc){
		try{
			TextSymbol symbol = (TextSymbol)graphic.getSymbol();
			String text = symbol.getText();
			
			double density = dc.getDensity();
			int w = (int)(symbol.getWidth() * density);
			int h = (int)(symbol.getHeight() * density);
			
			int w1 = MapUtils.nextPowerOfTwo(w);
			int h1 = MapUtils.nextPowerOfTwo(h);
			
			// Same grow-only reallocation as in renderSimpleMarker. Both methods share this
			// bitmap.
			if(bitmap == null){
				bitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
			}else{
				int w2 = bitmap.getWidth();
				int h2 = bitmap.getHeight();
				if(w1>w2 || h1>h2){
					bitmap.recycle();
					bitmap = Bitmap.createBitmap(Math.max(w1, w2), Math.max(h1, h2), Bitmap.Config.ARGB_8888);
				}
			}
			
			canvas.setBitmap(bitmap);
			// CLEAR first removes leftovers from earlier markers or labels. The background color
			// is then painted over the whole bitmap, not only the label's area.
			canvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
			canvas.drawColor(symbol.getBgColor());
			
			// Only "\r\n" splits lines, so a lone "\n" stays inside one line. A null text throws
			// here, and the catch below absorbs it.
			String[] subs = text.split("\r\n");
			if(subs == null){
			}else{
				paint.reset();
				paint.setAntiAlias(true);
				paint.setColor(symbol.getColor());
				paint.setTextSize((float)(symbol.getSize() * density));
				paint.setTypeface(symbol.getTypeface());
				
				Paint.FontMetrics fm = paint.getFontMetrics();
				Rect bounds = new Rect();
				// Bounds are measured over the whole string, not each line. Every line advances by
				// that height plus 5 pixels.
				paint.getTextBounds(text, 0, text.length(), bounds);
				int i = 0;
				for(String sub : subs){
					// ascent is negative, so the first baseline sits one ascent below the top.
					// With a bounds height of 30 and an ascent of -28, the baselines fall at 28
					// and 63.
					float y = (bounds.height() + 5) * i - fm.ascent;
					canvas.drawText(sub, 0, y, paint);
					i++;
				}
				
				// The quad is built after the text is drawn, because getTextVertexes resets the
				// shared paint. It returns null when the graphic's name is empty, so such a label
				// is painted but never shown.
				float[] vertexData = getTextVertexes(graphic, dc);
				if(vertexData == null){
				}else{
					if(symbol.isFlat()){
					}else{
						GlMatrixHelper.pushMatrix();
						GlMatrixHelper.loadIdentity();
						GLES20.glUniformMatrix4fv(dc.getShaderProgram().getMvpMatrixHandle(), 1, false, GlMatrixHelper.getMvpMatrix(), 0);
					}
					
					TileRenderer tileRenderer = TileRenderer.getInstance();
					w1 = bitmap.getWidth();
					h1 = bitmap.getHeight();
					
					// These match the density-scaled size used above, so the texture limits cover
					// the painted label area.
					int w2 = (int)(symbol.getWidth() * density);
					int h2 = (int)(symbol.getHeight() * density);
					
					float texturexMax = MapUtils.normalize(w2, 0, w1);
					float textureyMax = MapUtils.normalize(h2, 0, h1);
					
					tileRenderer.drawTile(bitmap, dc, vertexData, 0.0f, 0.0f, texturexMax, textureyMax);
					
					if(symbol.isFlat()){
					}else{
						GlMatrixHelper.popMatrix();
						GLES20.glUniformMatrix4fv(dc.getShaderProgram().getMvpMatrixHandle(), 1, false, GlMatrixHelper.getMvpMatrix(), 0);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the graphic's name onto the caller's canvas. The whole canvas is first cleared and
	 * filled with the background color, so anything it held before is lost. Lines split on "\r\n"
	 * and stack as in renderTextSymbol. Exceptions end the call silently.
	 */
	public void drawText(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
		try{
			String text = graphic.getName();
			if(text == null || text.length()<=0){
			}else{
				TextSymbol symbol = (TextSymbol)graphic.getSymbol();
				
				paint.reset();
				double density = dc.getDensity();
				float fontSize = (float)(symbol.getSize() * density);
				paint.setTextSize(fontSize);
				paint.setColor(symbol.getColor());
				paint.setTypeface(symbol.getTypeface());
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.LEFT);
				
				canvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
				canvas.drawColor(symbol.getBgColor());
				
				String[] subs = text.split("\r\n");
				if(subs == null){
				}else{
					Paint.FontMetrics fm = paint.getFontMetrics();
					Rect bounds = new Rect();
					paint.getTextBounds(text, 0, text.length(), bounds);
					int i = 0;
					for(String sub : subs){
						float y = (bounds.height() + 5) * i - fm.ascent;
						canvas.drawText(sub, 0, y, paint);
						i++;
					}
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Draws the projected line string as one GL_LINE_STRIP in a single color, with alpha blending.
	 * Exceptions are printed and the line is skipped.
	 */
	public void renderSimpleLine(Graphic graphic, DrawContext dc){
		try{
			GeoLineString line = (GeoLineString)graphic.getGeometry();
			float[] pnts = projectLineVertexes(line, dc);
			if(pnts == null){
			}else{
				SimpleLineSymbol symbol = (SimpleLineSymbol)graphic.getSymbol();
				
				// glVertexAttribPointer reads client arrays from native memory, so the data is
				// copied into direct buffers in native byte order.
				FloatBuffer vertex = ByteBuffer.allocateDirect(pnts.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				// The color array is sized from the point count, while the draw count is
				// pnts.length / 4. The two agree when the projection gives one 4-float vertex per
				// point.
				float[] colorData = new float[line.getNumPoints() * 4];
				FloatBuffer color = ByteBuffer.allocateDirect(colorData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
				
				int colorValue = symbol.getColor();
				// Channels go from 0..255 to 0..1. For example, 0x80FF0000 gives red 1.0, green 0,
				// blue 0 and alpha about 0.502.
				float red = Color.red(colorValue) / 255f;
				float green = Color.green(colorValue) / 255f;
				float blue = Color.blue(colorValue) / 255f;
				float alpha = Color.alpha(colorValue) / 255f;
				
				int numberOfPoints = line.getNumPoints();
				for(int i = 0, offsetC=0; i < numberOfPoints; i++){
					offsetC = i * 4;
					colorData[offsetC+0] = red;
					colorData[offsetC+1] = green;
					colorData[offsetC+2] = blue;
					colorData[offsetC+3] = alpha;
				}
				
				((Buffer)vertex.put(pnts)).position(0);
				((Buffer)color.put(colorData)).position(0);
				
				// Sets the shader's texture flag to 0, so the per-vertex colors below are used
				// instead of a texture sample.
				GLES20.glUniform1i(dc.getUseTextureHandle(), 0);
				GLES20.glVertexAttribPointer(dc.getPositionHandle(), 4, GLES20.GL_FLOAT, false, 0, vertex);
				GLES20.glVertexAttribPointer(dc.getColorHandle(), 4, GLES20.GL_FLOAT, false, 0, color);
				GLES20.glEnableVertexAttribArray(dc.getPositionHandle());
				GLES20.glEnableVertexAttribArray(dc.getColorHandle());
				
				// The width applies only to this draw. It is put back to 1 and blending is
				// disabled afterwards, so later draws are not affected.
				GLES20.glLineWidth(symbol.getWidth());
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, pnts.length/4);
				GLES20.glLineWidth(1);
				GLES20.glDisable(GLES20.GL_BLEND);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void drawSimpleLine(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
	}
	
	/**
	 * NULL style sends the exterior ring through renderLine with the outline. SOLID draws the
	 * outline first, then the fill on top. Other styles draw nothing.
	 */
	public void renderSimpleFill(Graphic graphic, DrawContext dc){
		try{
			GeoPolygon polygon = (GeoPolygon)graphic.getGeometry();
			// The exterior ring is held as a GeoLineString so it can be wrapped in a Graphic and
			// sent through renderLine.
			GeoLineString shell = polygon.getExteriorRing();
			
			SimpleFillSymbol symbol = (SimpleFillSymbol)graphic.getSymbol();
			SimpleFillSymbol.STYLE style = symbol.getStyle();
			switch(style){
				case NULL:
					// A null outline gives renderLine a null symbol. Its instanceof check then
					// fails, and nothing is drawn.
					renderLine(new Graphic(shell, symbol.getOutline()), dc);
					break;
				case SOLID:
					LineSymbol outline = symbol.getOutline();
					if(outline != null){
						renderLine(new Graphic(shell, outline), dc);
					}
					
					// The polygon's map vertexes are converted with the view center and resolution
					// into 4-float GL vertexes. GL_TRIANGLES then reads them as a triangle list,
					// three vertexes per triangle.
					double[] mapVertexes = polygon.getVertexes();
					if(mapVertexes != null){
						float[] vertexes = MapUtils.toGlPointsArray(mapVertexes, dc.getCenterX(), dc.getCenterY(), dc.getResolution());
						if(vertexes != null){
							FloatBuffer vertex = ByteBuffer.allocateDirect(vertexes.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
							
							// Number of vertexes. Every one gets the same RGBA color.
							int num = vertexes.length / 4;
							float[] colorData = new float[num * 4];
							FloatBuffer color = ByteBuffer.allocateDirect(colorData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
							
							int colorValue = symbol.getColor();
							float red = Color.red(colorValue) / 255f;
							float green = Color.green(colorValue) / 255f;
							float blue = Color.blue(colorValue) / 255f;
							float alpha = Color.alpha(colorValue) / 255f;
							
							for(int i = 0, offsetC=0; i < num; i++){
								offsetC = i * 4;
								colorData[offsetC+0] = red;
								colorData[offsetC+1] = green;
								colorData[offsetC+2] = blue;
								colorData[offsetC+3] = alpha;
							}
							
							((Buffer)vertex.put(vertexes)).position(0);
							((Buffer)color.put(colorData)).position(0);
							
							// Same attribute and texture-flag setup as renderSimpleLine, with the
							// fill color in place of the line color.
							GLES20.glUniform1i(dc.getUseTextureHandle(), 0);
							GLES20.glVertexAttribPointer(dc.getPositionHandle(), 4, GLES20.GL_FLOAT, false, 0, vertex);
							GLES20.glVertexAttribPointer(dc.getColorHandle(), 4, GLES20.GL_FLOAT, false, 0, color);
							GLES20.glEnableVertexAttribArray(dc.getPositionHandle());
							GLES20.glEnableVertexAttribArray(dc.getColorHandle());
							
							GLES20.glEnable(GLES20.GL_BLEND);
							GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexes.length / 4);
					        GLES20.glDisable(GLES20.GL_BLEND);
						}
					}
					
					break;
				default:
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void drawSimpleFill(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
		try{
			GeoPolygon polygon = (GeoPolygon)graphic.getGeometry();
			polygon.getExteriorRing();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void renderPlaceholder(Graphic graphic, DrawContext dc){
	}
	
	public void drawPlaceholder(Graphic graphic, Canvas canvas, DrawContext dc, double left, double top){
	}
	
	/**
	 * Builds a w x h quad around the projected point so that the fraction (anchorU, anchorV) of
	 * the rectangle lands on the point, then shifts it by the offsets. For a point at (0, 0),
	 * w=20, h=10 and anchor (0.5, 1), the corners are left -10, right 10, top 10 and bottom 0.
	 * Marker sizes are not multiplied by density. The method returns null when the projection
	 * gives fewer than four floats.
	 */
	public float[] getMarkerVertexes(Graphic graphic, MapContext context){
		float[] vertexData = null;
		
		GeoPoint point = (GeoPoint)graphic.getGeometry();
		float[] pnts = MapUtils.toGlPoint(point, 
				                          context.getCenterX(), 
				                          context.getCenterY(), 
				                          context.getResolution());
		if(pnts == null || pnts.length < 4){
		}else{
			SimpleMarkerSymbol symbol = (SimpleMarkerSymbol)graphic.getSymbol();
			float w = symbol.getWidth();
			float h = symbol.getHeight();
			float anchorU = symbol.getAnchorU();
			float anchorV = symbol.getAnchorV();
			float offsetX = symbol.getOffsetX();
			float offsetY = symbol.getOffsetY();
			float left, top, right, bottom;
			
			if(symbol.isFlat()){
				left   = pnts[0] - w * anchorU;
		        top    = pnts[1] + h * anchorV;
		        right  = pnts[0] + w * (1 - anchorU);
		        bottom = pnts[1] - h * (1 - anchorV);
			}else{
				// The corners, z and w below are read from pnts after this call. This lines them
				// up with the identity MVP set in the render methods.
				GlMatrixHelper.transformPoints(pnts);
				
				left   = pnts[0] - w * anchorU;
		        top    = pnts[1] + h * anchorV;
		        right  = pnts[0] + w * (1 - anchorU);
		        bottom = pnts[1] - h * (1 - anchorV);
			}
	        
			// Offsets are added after anchoring, in the same units as the quad.
			left += offsetX;
			right += offsetX;
			top  += offsetY;
			bottom += offsetY;
			
			vertexData = new float[16];
			// All four corners share the point's z and w. The corners are stored top-left,
			// bottom-left, bottom-right, top-right, and getSymbolRegion traces them in that order.
			float z = pnts[2];
			vertexData[0] = left;
			vertexData[1] = top;
			vertexData[2] = z;
			vertexData[3] = pnts[3];
	
			vertexData[4] = left;
			vertexData[5] = bottom;
			vertexData[6] = z;
			vertexData[7] = pnts[3];
	
			vertexData[8]  = right;
			vertexData[9]  = bottom;
			vertexData[10] = z;
			vertexData[11] = pnts[3];
	
			vertexData[12] = right;
			vertexData[13] = top;
			vertexData[14] = z;
			vertexData[15] = pnts[3];
		}
		
		return vertexData;
	}
	
	/**
	 * Same quad layout as getMarkerVertexes, but width and height are multiplied by density while
	 * the offsets are not. It returns null when the picture is missing or recycled, so
	 * renderPictureMarker then draws nothing.
	 */
	public float[] getPictureVertexes(Graphic graphic, MapContext context){
		float[] vertexData = null;
		
		PictureMarkerSymbol symbol = (PictureMarkerSymbol)graphic.getSymbol();
		BitmapDescriptor picture = symbol.getPicture();
		if(picture == null || picture.isRecycled()){
		}else{
			GeoPoint point = (GeoPoint)graphic.getGeometry();
			float[] pnts = MapUtils.toGlPoint(point, 
                    						  context.getCenterX(), 
                    						  context.getCenterY(), 
                    						  context.getResolution());
			if(pnts == null || pnts.length < 4){
			}else{
				double density = context.getDensity();
				
				float w = (float)(symbol.getWidth()  * density);
				float h = (float)(symbol.getHeight() * density);
				
				float anchorU = symbol.getAnchorU();
				float anchorV = symbol.getAnchorV();
				
				float offsetX = symbol.getOffsetX();
				float offsetY = symbol.getOffsetY();
				float left, top, right, bottom;
				
				if(symbol.isFlat()){
					left   = pnts[0] - w * anchorU;
			        top    = pnts[1] + h * anchorV;
			        right  = pnts[0] + w * (1 - anchorU);
			        bottom = pnts[1] - h * (1 - anchorV);
				}else{
					GlMatrixHelper.transformPoints(pnts);
					
					left   = pnts[0] - w * anchorU;
			        top    = pnts[1] + h * anchorV;
			        right  = pnts[0] + w * (1 - anchorU);
			        bottom = pnts[1] - h * (1 - anchorV);
				}
		        
				left += offsetX;
				right += offsetX;
				top  += offsetY;
				bottom += offsetY;
				
				vertexData = new float[16];
				float z = pnts[2];
				vertexData[0] = left;
				vertexData[1] = top;
				vertexData[2] = z;
				vertexData[3] = pnts[3];
		
				vertexData[4] = left;
				vertexData[5] = bottom;
				vertexData[6] = z;
				vertexData[7] = pnts[3];
		
				vertexData[8]  = right;
				vertexData[9]  = bottom;
				vertexData[10] = z;
				vertexData[11] = pnts[3];
		
				vertexData[12] = right;
				vertexData[13] = top;
				vertexData[14] = z;
				vertexData[15] = pnts[3];
			}
		}
		
		return vertexData;
	}
	
	/**
	 * Same quad layout, sized by density, for text labels. It returns null when the point does not
	 * project or the graphic's name is null or empty. It also resets and reconfigures the shared
	 * paint, so any text drawing must finish before this is called.
	 */
	public float[] getTextVertexes(Graphic graphic, MapContext context){
		float[] vertexData = null;
		
		GeoPoint point = (GeoPoint)graphic.getGeometry();
		float[] pnts = MapUtils.toGlPoint(point, 
				                          context.getCenterX(), 
				                          context.getCenterY(), 
				                          context.getResolution());
		if(pnts == null || pnts.length < 4){
		}else{
			String text = graphic.getName();
			if(text == null || text.length()<=0){
			}else{
				TextSymbol symbol = (TextSymbol)graphic.getSymbol();
				
				paint.reset();
				double density = context.getDensity();
				float fontSize = (float)(symbol.getSize() * density);
				paint.setTextSize(fontSize);
				paint.setColor(symbol.getColor());
				paint.setTypeface(symbol.getTypeface());
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.LEFT);
				
				float anchorU = symbol.getAnchorU();
				float anchorV = symbol.getAnchorV();
				float w = (float)(symbol.getWidth()  * density);
				float h = (float)(symbol.getHeight() * density);
				float left, top, right, bottom;
				
				if(symbol.isFlat()){
					left   = pnts[0] - w * anchorU;
			        top    = pnts[1] + h * anchorV;
			        right  = pnts[0] + w * (1 - anchorU);
			        bottom = pnts[1] - h * (1 - anchorV);
				}else{
					GlMatrixHelper.transformPoints(pnts);
					
					left   = pnts[0] - w * anchorU;
			        top    = pnts[1] + h * anchorV;
			        right  = pnts[0] + w * (1 - anchorU);
			        bottom = pnts[1] - h * (1 - anchorV);
				}
		        
				float offsetX = symbol.getOffsetX();
				float offsetY = symbol.getOffsetY();
				
				left += offsetX;
				right += offsetX;
				top  += offsetY;
				bottom += offsetY;
				
				vertexData = new float[16];
				float z = pnts[2];
				vertexData[0] = left;
				vertexData[1] = top;
				vertexData[2] = z;
				vertexData[3] = pnts[3];
		
				vertexData[4] = left;
				vertexData[5] = bottom;
				vertexData[6] = z;
				vertexData[7] = pnts[3];
		
				vertexData[8]  = right;
				vertexData[9]  = bottom;
				vertexData[10] = z;
				vertexData[11] = pnts[3];
		
				vertexData[12] = right;
				vertexData[13] = top;
				vertexData[14] = z;
				vertexData[15] = pnts[3];
			}
		}
		
		return vertexData;
	}
	
	public float[] getLineVertexes(Graphic graphic, MapContext context){
		GeoLineString line = (GeoLineString)graphic.getGeometry();
		return projectLineVertexes(line, context);
	}
	
	/**
	 * Projects every coordinate using only the view center and resolution. Callers treat the
	 * result as 4-float vertexes.
	 */
	public float[] projectLineVertexes(GeoLineString lineString, MapContext context){
		return MapUtils.toGlPoints(lineString.getCoordinates(), 
				                   context.getCenterX(), 
				                   context.getCenterY(), 
				                   context.getResolution());
	}
	
	/**
	 * Makes the shell's Region, subtracts the valid holes, and splits what is left into triangles.
	 * It returns null when the polygon or its shell is null or invalid.
	 */
	public float[] getPolygonVertexes(GeoPolygon polygon, DrawContext dc){
		float[] vertexes = null;
		
		if(polygon == null || !polygon.isValid()){
		}else{
			GeoLinearRing shell = polygon.getExteriorRing();
			if(shell == null || !shell.isValid()){
			}else{
				Region region = getRingRegion(shell, dc);
				int num = polygon.getNumInteriorRing();
				for(int i = 0; i < num; i++){
					GeoLinearRing hole = polygon.getInteriorRingN(i);
					if(hole == null || !hole.isValid()){
					}else{
						Region holeRegion = getRingRegion(hole, dc);
						if(holeRegion != null){
							region.op(region, holeRegion, Region.Op.DIFFERENCE);
						}
					}
				}
				
				// Region coordinates are whole pixels, so the triangles follow the rasterized
				// outline in pixel-sized steps.
				vertexes = toTriangleVertexes(region);
			}
		}
		
		return vertexes;
	}
	
	/**
	 * Writes the id field on the graphic directly. A null graphic is ignored.
	 */
	public void setGraphicId(Graphic graphic, long id){
		if(graphic != null){
			graphic.id = id;
		}
	}
	
	// Parses the rectangles out of the region's "SkRegion((l,t,r,b)...)" text form
	// and turns each rectangle into two triangles of four-component vertexes.
	private float[] toTriangleVertexes(Region region){
		// Each rectangle becomes six vertexes of four floats: (l,t), (l,b), (r,b) and (r,b),
		// (r,t), (l,t), with z 0 and w 1. For example, the text "SkRegion((0,0,10,5))" gives one
		// rectangle and 24 floats.
		float[] vertexes = null;
		
		if(region == null){
		}else{
			// Everything depends on Region's text form. If the "SkRegion(" prefix is absent, the
			// result is null.
			String str = region.toString();
			String skRegion = "SkRegion(";
			int index = str.indexOf(skRegion);
			if(index == -1){
			}else{
				index += skRegion.length();
				// Drops the prefix and the final ')', leaving only the "(l,t,r,b)" groups.
				str = str.substring(index, str.length()-1);
				
				int start, end, offset=0, counter=0;
				ArrayList<String> strings = new ArrayList<String>();
				// Collects the text between each '(' and the next ')'. Collection stops at the
				// first '(' that has no closing ')'.
				while(true){
					start = str.indexOf('(', offset);
					if(start == -1){
						break;
					}
					
					end = str.indexOf(')', start);
					if(end == -1){
						break;
					}
					
					strings.add(str.substring(start+1, end));
					offset = end + 1;
				}
				
				// 24 floats per rectangle. A Region with no rectangles gives a zero-length array,
				// not null.
				vertexes = new float[strings.size() * 6 * 4];
				for(String s : strings){
					start = 0;
					
					end = s.indexOf(',', start);
					if(end == -1){
						// Any rectangle without its three commas makes the whole result null, even
						// when earlier rectangles were already filled in.
						return null;
					}
					
					float left = Float.parseFloat(s.substring(start, end));
					
					start = end + 1;
					end = s.indexOf(',', start);
					if(end == -1){
						return null;
					}
					
					float top = Float.parseFloat(s.substring(start, end));
					
					start = end + 1;
					end = s.indexOf(',', start);
					if(end == -1){
						return null;
					}
					
					float right = Float.parseFloat(s.substring(start, end));
					
					start = end + 1;
					end = s.length();
					
					float bottom = Float.parseFloat(s.substring(start, end));
					
					// counter picks the rectangle's 24-float slot. For example, the third
					// rectangle starts at offset 48.
					offset = counter * 6 * 4;
					vertexes[offset + 0] = left;
					vertexes[offset + 1] = top;
					vertexes[offset + 2] = 0.0f;
					vertexes[offset + 3] = 1f;
					
					vertexes[offset + 4] = left;
					vertexes[offset + 5] = bottom;
					vertexes[offset + 6] = 0.0f;
					vertexes[offset + 7] = 1f;
					
					vertexes[offset + 8] = right;
					vertexes[offset + 9] = bottom;
					vertexes[offset + 10] = 0.0f;
					vertexes[offset + 11] = 1f;
					
					vertexes[offset + 12] = right;
					vertexes[offset + 13] = bottom;
					vertexes[offset + 14] = 0.0f;
					vertexes[offset + 15] = 1f;
					
					vertexes[offset + 16] = right;
					vertexes[offset + 17] = top;
					vertexes[offset + 18] = 0.0f;
					vertexes[offset + 19] = 1f;
					
					vertexes[offset + 20] = left;
					vertexes[offset + 21] = top;
					vertexes[offset + 22] = 0.0f;
					vertexes[offset + 23] = 1f;
					
					counter++;
				}
			}
		}
		
		return vertexes;
	}
}
