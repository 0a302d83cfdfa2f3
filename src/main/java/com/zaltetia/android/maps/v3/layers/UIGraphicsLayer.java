/*
 * Lets the user draw shapes on the map with a finger and turns each finished stroke into WKT in
 * map coordinates. beginDraw fills in default black symbols where none are set, locks rotation and
 * tilt, and in DRAW_PAINT mode lays a full-screen DrawView over the MapView and turns panning off;
 * endDraw restores these gestures. DrawView collects the screen samples of a stroke and, on
 * finger-up, classifies it as a point, line or closed polygon. It converts the samples through the
 * map surface, adds graphics to the shared graphics list and reports the WKT and bufferRadius to
 * the listener. draw renders that list only when the layer is initialized, within its zoom range
 * and overlapping the view, then hands over to GraphicsLayer.
 */
package com.zaltetia.android.maps.v3.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;

import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.EzMap;
import com.zaltetia.android.maps.v3.MapView;
import com.zaltetia.android.maps.v3.support.MapUtils;
import com.zaltetia.android.maps.v3.support.SpatialiteDatabase;
import com.zaltetia.android.maps.v3.wkt.WKTReader;
import com.zaltetia.android.maps.v3.wkt.WktWriter;
import com.zaltetia.android.maps.v3.wkt.ParseException;
import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoLineString;
import com.zaltetia.android.maps.v3.geometry.GeoLinearRing;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;
import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.graphics.Circle;
import com.zaltetia.android.maps.v3.graphics.Graphic;
import com.zaltetia.android.maps.v3.graphics.GraphicRenderer;
import com.zaltetia.android.maps.v3.symbol.FillSymbol;
import com.zaltetia.android.maps.v3.symbol.LineSymbol;
import com.zaltetia.android.maps.v3.symbol.MarkerSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleFillSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleLineSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleMarkerSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jsqlite.Stmt;

/**
 * 几何图形图层：在设备屏幕绘制几何图形。
 * <p>
 * 此类提供在设备屏幕绘画几何图形的方法，绘制的几何图形可捕捉为指定坐标的矢量（WKT）。
 * 默认情况下，绘制的线为黑色、3个像素的宽度、填充面为黑色，标记为黑色、10个像素的正方形。
 * 调用 beginDraw(MODE) 方法开始绘制，使用 endDraw(boolean) 结束绘制模式。
 * 自由绘制时，手指抬起后调用 OnPaintFinishedListener 的
 * onPaintFinished(String, double) 方法，提供 WKT 值和缓冲区半径。
 * </p>
 * <p>
 * 此类提供注册 "绘图结束" 监听器来处理绘图事件的方法。
 * </p>
 * <br/>
 */
public final class UIGraphicsLayer extends GraphicsLayer {

	/**
	 * 实现对绘图行为的监听
	 */
	public interface OnPaintFinishedListener {
		/** 
		 * 绘图结束时回调的方法
		 * @param wkt 本次绘图的图形的OGC标准WKT格式
		 * @param radius 本次绘图的图形缓冲区半径，以图形当前的参考坐标系单位表示
		 */
		void onPaintFinished(String wkt, double radius);
	}
	
	/**
	 * 自由绘制使用的画笔
	 */
	private Paint paint;
	
	/**
	 * 绘图的模式
	 */
	public enum MODE {
		/**
		 * 当前无绘图模式
		 */
		DRAW_NULL, 
		
		/**
		 * 绘制点
		 */
		DRAW_POINT, 
		
		/**
		 * 绘制折线
		 */
		DRAW_POLYLINE, 
		
		/**
		 * 绘制多边形
		 */
		DRAW_POLYGON,
		
		/**
		 * 绘制圆
		 */
		DRAW_CIRCLE, 
		
		/**
		 * 绘制长方形和正方形
		 */
		DRAW_ENVELOPE,
		
		/**
		 * 自由绘制
		 */
		DRAW_PAINT,
	}
	
	/**
	 * 当前绘图使用模式
	 */
	private MODE drawMode = MODE.DRAW_NULL;
	
	/**
	 * 所属的MapView
	 */
	private MapView mapView;
	
	/**
	 * 绘制折线，多边形时的线
	 */
	private SimpleLineSymbol lineSymbol;
	
	/**
	 * 绘制多边形符号
	 */
	private SimpleFillSymbol fillSymbol;
	
	/**
	 * 绘制标记的符号
	 */
	private MarkerSymbol markerSymbol;
	
	/**
	 * 绘图的缓冲区半径，当此值大于0时，绘制的图形将生成缓冲区图形，该值为缓冲区大小，图面单位。
	 */
	private double bufferRadius;
	
	/**
	 * 绘图结束的回调接口
	 */
	private OnPaintFinishedListener paintListener;
	
	/**
	 * 用于获取用户绘制图形的视图
	 */
	private DrawView drawView = null;
	
	/**
	 * 图形集合
	 */
	private CopyOnWriteArrayList<Graphic> graphics;
	
	/**
	 * 内部类:用于拦截绑定该控件的onTouch事件，获取用户绘制的图形
	 */
	private class DrawView extends View {
		/**
		 * Screen-space outline of the current stroke, painted with the layer's paint in onDraw; it
		 * is rewound when a stroke finishes with samples and when a paint session begins.
		 */
		private Path path;
		private WKTReader wktReader;
		private WktWriter wktWriter;
		/**
		 * Integer screen positions of every touch sample of the current stroke, in order;
		 * finishStroke classifies and converts these, not path.
		 */
		private ArrayList<Point> points;

		public DrawView(Context context) {
			super(context);
			this.setDrawingCacheEnabled(false);
			path = new Path();
			wktReader = WKTReader.getInstance();
			wktWriter = WktWriter.getInstance();
			points = new ArrayList<Point>();
		}
		
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
			super.onDraw(canvas);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) 
		{
			// Only DRAW_PAINT feeds strokes, but the event is always consumed and the view
			// redrawn, whatever the mode.
			switch(drawMode) 
			{
			case DRAW_PAINT:
				handleTouch(event);
				break;
			}

            invalidate();
            return true;
		}
		
		public void clearPath()
		{
			path.rewind();
		}
		
		private void finishStroke()
		{
			// A stroke with no samples does nothing, so an ACTION_UP with no stroke behind it is
			// ignored.
			if(this.points.size() > 0)
			{
				// 绘制结束了
				RectF bounds = new RectF();
				// Bounds must be taken before the rewind below empties the path; they give the
				// stroke's screen extent for the polygon test.
				path.computeBounds(bounds, false);
				
				// 判断绘制类型
				int type;
				path.rewind();
				int size = this.points.size();
				// One sample makes a point. Ends under 50 pixels apart, with the larger bounding
				// side over 50 pixels, make a closed polygon; anything else is a line. Example: a
				// loop from (100,100) back to (120,110) spanning 300 by 200 has an end gap of
				// about 22 and becomes a polygon, while a 40 by 40 scribble with the same gap
				// stays a line.
				if(size == 1)
				{
					type = 0;
				} else if(Math.hypot(this.points.get(0).x - this.points.get(size-1).x, this.points.get(0).y - this.points.get(size-1).y) < 50 &&
						Math.max(bounds.width(), bounds.height()) > 50)
				{
					type = 2;
				} else
				{
					type = 1;
				}
				
				String wkt = null;
				
				// 生成图形
				switch(type)
				{
				case 0:
				{
					// POINT
					Coordinate coordinate = getMapSurface().toCoordinate(this.points.get(0));
					// If the surface cannot convert the sample, the method returns before the
					// refresh and the listener, and points stay filled until the next ACTION_DOWN
					// clears them.
					if(coordinate != null)
					{
						wkt = WktWriter.pointToWkt(coordinate);
						
						// 设置缓冲区半径
						if(bufferRadius > 0)
						{
							GeoPoint geometry = new GeoPoint(coordinate);
							// With a positive buffer radius the point also gets a circle of that
							// radius in map units, using the current fill and line colours; the
							// line width is truncated to int.
							Circle circle = new Circle(geometry, bufferRadius, fillSymbol.getColor(), lineSymbol.getColor(), (int)lineSymbol.getWidth());
							graphics.add(circle);
						}
					}
					else
					{
						return;
					}
				}
					break;
				case 1:
				{
					// LINE
					Coordinate[] 	lineCoords = new Coordinate[this.points.size()];
					// i counts converted samples; any failed conversion ends the whole stroke, so
					// lineCoords is full whenever lineToWkt runs.
					int i = 0;
					for(Point point : points)
					{
						Coordinate coordinate = getMapSurface().toCoordinate(point);
						if(coordinate != null)
						{
							lineCoords[i] = coordinate;
							i++;
						}
						else
						{
							return;
						}
					}
					wkt = WktWriter.lineToWkt(lineCoords);
					
					// 设置缓冲区半径
					if(bufferRadius > 0)
					{
						// The buffer is computed by SpatiaLite, with the line's WKT embedded as a
						// double-quoted literal. Example: radius 5 gives select
						// AsWKT(Buffer(LineFromText("LINESTRING(...)"), 5.0)); and only a
						// non-empty polygon result is added, under the fill symbol.
						SpatialiteDatabase database = SpatialiteDatabase.getInstance();
						if(database != null)
						{
							Stmt stmt = null;
							try
							{
								StringBuilder builder = new StringBuilder(200);
								
								builder.append("select AsWKT(Buffer(LineFromText(\"");
								builder.append(wkt);
								builder.append("\"), ");
								builder.append(bufferRadius);
								builder.append("));");
								
								String sql = builder.toString();
								stmt = database.prepare(sql);
								if(stmt != null)
								{
									// Only the first result row is read.
									if(stmt.step())
									{
										String bufferWkt = stmt.column_string(0);
										if(bufferWkt != null && bufferWkt.length() > 0)
										{    										
	        							    try
	        							    {
	        								    Geometry geometry = wktReader.read(bufferWkt);
	        								    if(geometry != null && geometry instanceof GeoPolygon)
	        							        {
	        							        	graphics.add(new Graphic(geometry, fillSymbol));
	        							        }
	        								} catch (ParseException e) {
	        									e.printStackTrace();
	        								}
	        							}
									}
								}
							} catch (jsqlite.Exception e)
							{
								e.printStackTrace();
							} finally
							{
								// The statement is closed whether or not the query or parsing
								// failed; errors are printed and the line graphic below is still
								// added.
								if(stmt != null)
								{
									try {
										stmt.close();
									} catch (jsqlite.Exception e) {
										e.printStackTrace();
									} 
								}
							}
						}
					}
					// The line is added after any buffer polygon, so draw, which walks graphics in
					// list order, renders it after the buffer.
					graphics.add(new Graphic(new GeoLineString(lineCoords), lineSymbol));
				}
					break;
				case 2:
				{
					// POLYGON
					Coordinate[] polyCoords = new Coordinate[this.points.size() + 1];
					// polyCoords has one slot more than there are samples, so the ring can be
					// closed by repeating the first coordinate.
					int i = 0;
					for(Point point : points)
					{
						Coordinate coordinate = getMapSurface().toCoordinate(point);
						if(coordinate != null)
						{
							polyCoords[i] = coordinate;
							i++;
						}
						else
						{
							return;
						}
					}
					// Closes the ring: samples A, B, C give A, B, C, A.
					polyCoords[i] = polyCoords[0];
					
					GeoPolygon polygon = new GeoPolygon(new GeoLinearRing(polyCoords));
					graphics.add(new Graphic(polygon, fillSymbol));
					// The same closed coordinates also become a line graphic, which outlines the
					// polygon in the line symbol.
					graphics.add(new Graphic(new GeoLineString(polyCoords), lineSymbol));
					wkt = wktWriter.polygonToWkt(polygon);
					
				}
					break;
				}
				
				// The map is asked to refresh before the listener runs, and samples are cleared
				// only after it, so a stroke that reaches here always reports once.
				getMapSurface().refresh(false);
				
				// 调用回调函数
				if(paintListener != null)
				{
					paintListener.onPaintFinished(wkt, bufferRadius);
				}
				this.points.clear();
			}
		}
		private void handleTouch(MotionEvent event)
		{
			switch (event.getAction()) 
			{
			// Each new stroke discards the graphics and samples of the previous one, also those
			// of a stroke that ended without a shape.
			case MotionEvent.ACTION_DOWN:
				// 清除图形集合
				graphics.clear();
				// Refreshing here makes the previous stroke's graphics disappear before the new
				// stroke appears.
				getMapSurface().refresh(false);
				
				this.points.clear();
				path.moveTo(event.getX(), event.getY());
				this.points.add(new Point((int)event.getX(), (int)event.getY()));
				break;
				
			case MotionEvent.ACTION_MOVE:
				path.lineTo(event.getX(), event.getY());
				this.points.add(new Point((int)event.getX(), (int)event.getY()));
				break;
				
			case MotionEvent.ACTION_UP:
				finishStroke();
				break;
					
			default:
				break;
			}
		}
	}
	
	/**
	 * Without a MapView no DrawView is made; beginDraw also returns at once in that case.
	 */
	public UIGraphicsLayer(MapView mapView, SpatialReference spatialReference, Envelope fullExtent) {		
		super(spatialReference, fullExtent);
		this.mapView  = mapView;
		
		if(mapView != null)
		{
			drawView = new DrawView(mapView.getContext());
		}
		
		// 初始化画笔
		paint  = new Paint();
		paint.setAntiAlias(true);
		
		// 图形集合
		graphics    = new CopyOnWriteArrayList<Graphic>();
	}
	
	/**
	 * 开始绘图
	 * @param mode 绘图模式
	 */
	public void beginDraw(MODE mode) {
		// Nothing happens without a map and a surface. A call while a mode is active is ignored,
		// so endDraw must reset drawMode to DRAW_NULL first.
		if(mapView == null ||  mapView.getMap() == null || getMapSurface() == null) {return;}
		
		if(drawMode.equals(MODE.DRAW_NULL)) {
			// Defaults are created only where no symbol was set, so symbols set before drawing
			// survive.
			if (lineSymbol == null)
				lineSymbol = new SimpleLineSymbol(Color.BLACK, 3.0F);
			
			if (fillSymbol == null)
				fillSymbol = new SimpleFillSymbol(Color.BLACK);
			
			if (markerSymbol == null)
				markerSymbol = new SimpleMarkerSymbol(Color.BLACK, 10,
						SimpleMarkerSymbol.STYLE.SQUARE);
			
			drawMode = mode;
			// 不可旋转和倾斜
			mapView.getMap().setRotatableByGesture(false);
			mapView.getMap().setTiltableByGesture(false);
			
			switch (mode) 
			{
			case DRAW_PAINT:
				// Paint mode copies the line symbol's width and colour into the stroke paint,
				// clears any old path and lays DrawView over the whole MapView so it receives the
				// touches.
				if(this.drawView != null)
				{
					// 自由绘制笔划开始
					paint.setStrokeWidth(lineSymbol.getWidth());
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(lineSymbol.getColor());
					drawView.clearPath();
				
					// 添加DrawView
					mapView.addView(
						this.drawView,
						new TableLayout.LayoutParams(
					    TableLayout.LayoutParams.FILL_PARENT,
					    TableLayout.LayoutParams.FILL_PARENT));
				}
				// Panning is turned off so the finger draws instead of moving the map.
				mapView.getMap().setPannableByGesture(false);
			default:
				break;
			}
		}
	}
	
	@Override
	protected void draw(DrawContext dc) {
		// 判断图层状态
		boolean canDraw = false;
		// The loop runs once as a block that can be left early; each failed check breaks out with
		// canDraw still false.
		do {
			EzMap.OnStatusChangeListener.STATUS status = getStatus();
			if (!this.isInitialized()
					|| status == EzMap.OnStatusChangeListener.STATUS.LAYER_LOADING_FAILED) {
				Log.d(getClass().getName(),
						"The layer is loaded with errors.");
				break;
			}

			// 判断级别
			int minLevel = getMinLevel();
			int maxLevel = getMaxLevel();
			int level = (int) dc.getZoom();
			// Zoom is truncated, so zoom 5.9 counts as level 5.
			if (level > maxLevel || level < minLevel) {
				break;
			}
			
			// 判断全域范围
			Envelope fullExtent = getFullExtent();
			if(fullExtent == null || fullExtent.isEmpty())
				break;
			
			// 判断全域范围和地图范围是否有交集
			Envelope envelope = MapUtils.createEnvelope(
					dc.getCenterX(), dc.getCenterY(),
					dc.getResolution(),
					dc.getWidth(),
					dc.getHeight());
			// The view envelope is built from the centre, resolution and pixel size; if it has no
			// overlap with the full extent, nothing is drawn.
			if(envelope.intersection(fullExtent).isEmpty())
				break;
			
			canDraw = true;
		} while (false);

		// 绘制几何图形
		if (canDraw) {
			// 获取图形渲染器
			GraphicRenderer renderer = GraphicRenderer
					.getInstance();
			
			// Drawn shapes render first, then the base layer's own content through super.draw.
			for(Graphic graphic : graphics)
			{
				renderer.renderGraphic(graphic, dc);
			}
			// 交给Layer
			super.draw(dc);
		}
	}
	
	/**
	 * 结束绘图
	 * @param delete 是否删除已绘制的图形
	 */
	public void endDraw(boolean delete) 
	{
		// Rotation and tilt are restored in every mode, even when no drawing was active.
		if(mapView == null ||  mapView.getMap() == null) {return;}
		
		mapView.getMap().setRotatableByGesture(true);
		mapView.getMap().setTiltableByGesture(true);
		
		String wkt = null;
		// The point, polyline, polygon and circle cases call the listener with wkt still null.
		// DRAW_PAINT reports per stroke in finishStroke instead, and here only removes the overlay
		// and restores panning.
		switch (drawMode) 
		{
		case DRAW_POINT:
			
			if (paintListener != null)
				paintListener.onPaintFinished(wkt, bufferRadius);
			break;
		case DRAW_POLYLINE:
			
			if (paintListener != null)
				paintListener.onPaintFinished(wkt, bufferRadius);
			break;
		case DRAW_POLYGON:
			if(drawView != null)
			{
				// 移除DrawView
				mapView.removeView(drawView);
			}
			
			if (paintListener != null)
				paintListener.onPaintFinished(wkt, bufferRadius);

			break;
		case DRAW_CIRCLE:
			
			if (paintListener != null)
				paintListener.onPaintFinished(wkt, bufferRadius);
			break;
		case DRAW_PAINT:
			if(drawView != null)
			{
				// 移除DrawView
				mapView.removeView(drawView);
			}
			mapView.getMap().setPannableByGesture(true);
			break;
		default:
			break;
		}

		// 删除绘图
		if (delete) {
			// This clears the whole graphics list, including the results of every stroke so far.
			removeGraphicPainted();
		}

		// Resetting to DRAW_NULL is what lets the next beginDraw take effect.
		drawMode = MODE.DRAW_NULL;
	}
	
	/**
	 * 获取当前绘图的模式
	 * @return 当前绘图模式
	 */
	public MODE getMode()
	{
		return this.drawMode;
	}
	
	/**
	 * 获取用于绘制折线或多边形的线符号
	 * @return 线符号
	 */
	public LineSymbol getLineSymbol() {
		return lineSymbol;
	}

	/**
	 * 获取当前绘制标记符号对象。
	 * @return 返回当前标记符号
	 */
	public MarkerSymbol getMarkerSymbol() {
		return markerSymbol;
	}
	
	/**
	 * 获取绘图中绘制多边形面符号。
	 * @return 返回当前多边形面符号。
	 */
	public FillSymbol getFillSymbol() {
		return fillSymbol;
	}
	
	/**
	 * 设置绘图结束的监听器
	 * @param listener 绘图结束的监听器
	 */
	public void setOnPaintFinishedListener(OnPaintFinishedListener listener)
	{
		this.paintListener = listener;
	}
	
	/**
	 * 设置绘图的缓冲区半径，图面单位
	 * @param radius 绘图的缓冲区半径(地图单位下的值>0才有效)
	 */
	public void setBufferRadius(double radius)
	{
		// Zero or below turns buffering off; the value is read at the end of each stroke.
		this.bufferRadius = radius;
	}
	
	/**
	 * 设置绘图时使用的标记符号
	 * @param symbol 标记符号
	 */
	public void setMarkerSymbol(MarkerSymbol symbol)
	{
		this.markerSymbol = symbol;
	}
	
	/**
	 * 设置绘图时使用的线符号
	 * @param symbol 线符号
	 */
	public void setLineSymbol(SimpleLineSymbol symbol)
	{
		this.lineSymbol = symbol;
	}
	
	/**
	 * 设置绘图时使用的填充符号
	 * @param symbol 填充符号
	 */
	public void setFillSymbol(SimpleFillSymbol symbol)
	{
		this.fillSymbol = symbol;
	}
	
	/**
	 * 删除到目前为止已在图层上绘制的所有图形
	 */
	public void removeGraphicPainted() {
		// Clears the list shared by draw and DrawView, then refreshes the map so the shapes
		// vanish.
		graphics.clear();
		if(mapView.getMap() != null) {
			mapView.getMap().refreshMap();
		}
	}
	
	//重写Layer
	@Override
	public void recycle() {
		super.recycle();
	}
	
	@Override
	protected List<Graphic> getGraphics(double xmin, double ymin,
			double xmax, double ymax, double resolution) {
		return super.getGraphics(xmin, ymin, xmax, ymax, resolution);
	}
	
	@Override
	protected void initLayer() {
		super.initLayer();
	}
}
