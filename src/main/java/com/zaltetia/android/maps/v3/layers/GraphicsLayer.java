package com.zaltetia.android.maps.v3.layers;

import android.util.Log;
import android.view.MotionEvent;

import com.zaltetia.android.maps.v3.EzMap;
import com.zaltetia.android.maps.v3.EzMap.OnStatusChangeListener.STATUS;
import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.support.MapUtils;
import com.zaltetia.android.maps.v3.task.ListenableTask;
import com.zaltetia.android.maps.v3.task.TaskCallback;
import com.zaltetia.android.maps.v3.task.tiletasks.GraphicsQueryTask;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.graphics.Graphic;
import com.zaltetia.android.maps.v3.graphics.GraphicRenderer;
import com.zaltetia.android.maps.v3.graphics.GraphicsFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

/**
 * 
 * The GraphicsLayer class represent a layer that works with custom graphics.
 * 
 */
public class GraphicsLayer extends Layer {

	/**
	 * When you need to deal with the graphics click event, please implement the method.
	 * 
	 */
	public interface OnGraphicClickListener {

		/**
		 * Callback method when click some one graphic
		 * @param graphic
		 * 			Selected graphic
		 */
		public void onGraphicClicked(Graphic graphic);
	}
	
	/**
	 * Runs when a GraphicsQueryTask finishes, on the single executor's thread. It swaps the
	 * filtered result into graphicsToDraw and asks the map to redraw.
	 */
	private class GraphicsQueryCallback implements TaskCallback {
		
		@Override
		public void onTaskFinished(ListenableTask task) {
			GraphicsQueryTask t = (GraphicsQueryTask) task;
			// The bounds and resolution are read back from the finished task, so they describe the
			// view the query was started for, not the current one.
			List<Graphic> result = getGraphics(t.getXMin(),t.getYMin(),t.getXMax(),t.getYMax(),t.getResolution());
			if (result != null) {
				// Each call is atomic on its own. A snapshot taken between clear and addAll is
				// empty.
				graphicsToDraw.clear();
				graphicsToDraw.addAll(result);
				getMapSurface().refresh(false);
			}
		}
	}
	
	/**
	 * This is volatile because interruptDraw may run on another thread than draw. drawGraphics
	 * re-reads it before every graphic.
	 */
	private volatile boolean stopDrawing = false;
	private OnGraphicClickListener onGraphicClickListener = null;
	/**
	 * This holds the query for the latest view. update cancels it before submitting the next one.
	 */
	private Future<?> queryFuture = null;
	private GraphicsQueryCallback queryCallback;
	
	/**
	 * This is the context of the last draw; onSingleTap hit-tests against it. updateDC is the
	 * context of the last update; addGraphic schedules updates with it and filters receive it.
	 */
	protected DrawContext drawingDC;
	protected DrawContext updateDC;
	
	protected ArrayList<GraphicsFilter> graphicsFilters = new ArrayList<GraphicsFilter>();
	/**
	 * mGraphics holds every added graphic, and graphicsToDraw holds only the last filtered result.
	 * Copy-on-write lets drawing and tap handling iterate while graphics are added or removed
	 * elsewhere.
	 */
	protected CopyOnWriteArrayList<Graphic> mGraphics = new CopyOnWriteArrayList<Graphic>();
	private CopyOnWriteArrayList<Graphic> graphicsToDraw = new CopyOnWriteArrayList<Graphic>();
	
	/**
	 * This single instance is shared by every layer built with the public constructor.
	 */
	private static final GraphicsFilter defaultFilter = new VertexFilter();
	
	/**
	 * Create the GraphicsLayer and assign the spatial reference and full extent.
	 * 
	 * @param sr the spatial reference for the layer
	 * @param fullExtent the full extent for the layer
	 */
	public GraphicsLayer(SpatialReference sr, Envelope fullExtent) {
		super("");
		
		setDefaultSpatialReference(sr);
		setFullExtent(fullExtent);
		
		// This marks the layer initialized. Without it, draw never renders.
		this.initLayer();
		this.addGraphicsFilter(defaultFilter);
	}
	
	/**
	 * This constructor neither initializes the layer nor adds the default filter. Subclasses must
	 * call initLayer, or draw skips the layer.
	 */
	protected GraphicsLayer(String url) {
		super(url);
	}
	
	/**
	 * Add a graphic to the layer
	 * @param graphic
	 * 			The graphic to be added
	 * @return long
	 * 			the id of the graphic
	 */
	public long addGraphic(Graphic graphic) {
		// Stays -1 if anything below throws.
		long id = -1;
		try {
			mGraphics.add(graphic);
			// The id is a nanoTime reading, not an index; getGraphic(long) searches by it.
			id = System.nanoTime();
			
			GraphicRenderer engine = GraphicRenderer.getInstance();
			engine.setGraphicId(graphic, id);
			
			if(this.getMapSurface() != null) this.getMapSurface().refresh(false);
			// updateLayer ignores a null context. Graphics added before the first update reach
			// graphicsToDraw only once the map calls update.
			this.updateLayer(updateDC);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}
	
	/**
	 * Add an array of graphics to the layer
	 * @param graphics
	 * 			An array of graphics to be added
	 * @return an array of long
	 * 			the ids of the graphics added
	 */
	public long[] addGraphics(Graphic[] graphics) {
		// A null array makes graphics.length throw, so null is returned. A failing element yields
		// -1 in its slot instead, because addGraphic catches its own errors.
		long[] uids = null;
		
		try {
			
			uids = new long[graphics.length];
			
			for (int i = 0; i < graphics.length; i++) {
				uids[i] = this.addGraphic(graphics[i]);
			}
			
		} catch (Exception e) {
			uids = null;
		}
		
		return uids;
	}
	
	/**
	 * Add a graphics filter to the layer
	 * @param filter
	 * 			the GraphicsFilter to be added
	 */
	public void addGraphicsFilter(GraphicsFilter filter) {
		if(this.graphicsFilters == null) 
			this.graphicsFilters = new ArrayList<GraphicsFilter>();
		
		this.graphicsFilters.add(filter);
	}
	
	/**
	 * Draws the graphics of the layer
	 * @param dc
	 * 			the draw context to draw with
	 */
	@Override
	protected void draw(DrawContext dc) {
		try {
			
			drawingDC = dc;
			this.stopDrawing = false;
			
			STATUS status = this.getStatus();
			// An uninitialized layer logs the same message as a failed load.
			if(this.isInitialized() && status != STATUS.LAYER_LOADING_FAILED){
				
				int minLevel = this.getMinLevel();
				int maxLevel = this.getMaxLevel();
				// The zoom is truncated before the inclusive range check; for example, zoom 15.7
				// counts as level 15.
				int zoom = (int) dc.getZoom();
				
				if(zoom > maxLevel || zoom < minLevel) return;
				
				Envelope lExtent = this.getFullExtent();
				// Without a non-empty full extent nothing is drawn. setFullExtent never stores a
				// null or empty one.
				if(lExtent == null || lExtent.isEmpty()) return;
				
				Envelope env = MapUtils.createEnvelope(dc.getCenterX(), dc.getCenterY(), dc.getResolution(), dc.getWidth(), dc.getHeight());
				// This draws graphicsToDraw from the last finished query; no filtering happens
				// here.
				if(env.intersects(lExtent)) drawGraphics(dc);
			
			}else{
				Log.d(this.getClass().getName(), "The layer is loaded with errors.");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a query for the graphics to draw in the current view
	 * @param dc
	 * 		the draw context of the current view
	 * 
	 */
	@Override
	protected void update(DrawContext dc) {
		try {
			
			// This is stored before any early return, so addGraphic can still schedule updates
			// with it.
			updateDC = dc;
			
			STATUS status = this.getStatus();
			if(status == STATUS.LAYER_LOADING_FAILED) { 
				Log.d(this.getClass().getName(), "The layer is loaded with errors.");
				return;
			}
			
			int zoom = (int) dc.getZoom();
			int minLevel = this.getMinLevel();
			int maxLevel = this.getMaxLevel();
			
			if(zoom > maxLevel || zoom < minLevel) return;
			
			Envelope lExtent = this.getFullExtent();
			if(lExtent == null || lExtent.isEmpty()) return;
			
			Envelope env = MapUtils.createEnvelope(dc.getCenterX(), dc.getCenterY(), dc.getResolution(), dc.getWidth(), dc.getHeight());
			if(!env.intersects(lExtent)) return;
			
			// cancel(true) interrupts a query that is already running, so only the newest view's
			// query runs to completion.
			if(this.queryFuture != null) queryFuture.cancel(true);
			
			// start a task for fetching graphics list
			
			if(queryCallback == null) queryCallback = new GraphicsQueryCallback();
			
			String id = String.valueOf(System.nanoTime());
			GraphicsQueryTask task = new GraphicsQueryTask(id, queryCallback);
			task.setParameters(env.getxMin(), env.getyMin(), env.getxMax(), env.getyMax(), dc.getResolution(), dc);
			// The executor has one thread, so queries run one at a time in submit order.
			queryFuture = this.getSingleExecutor().submit(task);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get a graphic by specify the id
	 * 
	 * @param id
	 *            the id of the graphic, same as returned by addGraphic(Graphic)
	 * @return the matching graphic in the layer
	 */
	public Graphic getGraphic(long id) {
		for (Graphic graphic : mGraphics) {
			if (graphic.getId() == id) {
				return graphic;
			}
		}

		// Returns null when no graphic has this id.
		return null;
	}

	/**
	 * Get the internal list of graphics in the layer
	 * 
	 * @return the list of graphics in the layer
	 */
	public List<Graphic> getGraphics() {
		// This is the live list, not a copy; changes by the caller change the layer.
		return mGraphics;
	}

	
	protected OnGraphicClickListener getOnGraphicClickListener() {
		return onGraphicClickListener;
	}
	
	protected List<Graphic> getGraphics(double xmin, double ymin, double xmax, double ymax, double resolution) {
		List<Graphic> graphics = mGraphics;
		// Filters run in the order they were added, each receiving the previous one's output. With
		// no filters the live mGraphics list itself is returned.
		for(GraphicsFilter filter: this.graphicsFilters) {
			graphics = filter.filter(graphics, updateDC);
		}
		return graphics;
			
	}

	
	/**
	 * Stops the current draw operation
	 */
	@Override
	public void interruptDraw() {
		// This only sets a flag. The graphic being rendered finishes, and the next draw clears the
		// flag.
		this.stopDrawing = true;
	} 
	
	/**
	 * Remove a graphic by specify the id
	 * 
	 * @param id
	 *            the id of a graphic in the layer
	 */
	public void removeGraphic(long id) {
		try {

			for (Graphic g : mGraphics) {
				if (g.getId() == id) {
					// Only the first match is removed. Removal reaches graphicsToDraw when the
					// update scheduled below completes its query.
					mGraphics.remove(g);
					break;
				}
			}
			this.updateLayer(updateDC);

		} catch (Exception e) {
		}
	}

	/**
	 * Remove a graphic from the layer
	 * 
	 * @param toBeRemoved
	 *            the graphic to be removed
	 */
	public void removeGraphic(Graphic toBeRemoved) {
		if (toBeRemoved != null)
			mGraphics.remove(toBeRemoved);
		this.updateLayer(updateDC);
	}

	/**
	 * Remove all the graphics added to the layer
	 * 
	 */
	public void removeAll() {
		try {
			mGraphics.clear();
			this.updateLayer(updateDC);
		} catch (Exception e) {
		}
	}

	/**
	 * Recycle the resource of the layer
	 * 
	 */
	@Override
	public void recycle() {
		super.recycle();
	}

	/**
	 * Set the OnGraphicClickListener to the layer
	 * 
	 * @param listener
	 *            the listener implements OnGraphicClickListener
	 */
	public void setOnGraphicClickListener(OnGraphicClickListener listener) {
		this.onGraphicClickListener = listener;
	}

	/**
	 * Handle the single tap event on the layer and call callback function if it has is set
	 * 
	 * @param e
	 *            arguments from the onSingleTap(MotionEvent) in base class
	 * @return whether the event is handled
	 */
	@Override
	public boolean onSingleTap(MotionEvent e) {
		boolean handled = false;
		
		MapRenderer mapSurface = getMapSurface();
		if (onGraphicClickListener == null || mapSurface == null)
			return handled;
		
		// if layer failed to load or is not in draw range, return false
		
		STATUS status = this.getStatus();
		if(status == STATUS.LAYER_LOADING_FAILED) { 
			Log.d(this.getClass().getName(), "The layer is loaded with errors.");
			return handled;
		}
		
		int zoom = (int) mapSurface.getZoom();
		int minLevel = this.getMinLevel();
		int maxLevel = this.getMaxLevel();
		if(zoom > maxLevel || zoom < minLevel) return handled;
		
		if(graphicsToDraw != null) {
			GraphicRenderer engine = GraphicRenderer.getInstance();
			// This walks backwards because drawGraphics draws in list order. The last drawn,
			// topmost graphic wins, and only one graphic is reported per tap.
			// The loop reads one snapshot, since the query callback may clear and refill the
			// list meanwhile.
			Graphic[] drawn = graphicsToDraw.toArray(new Graphic[0]);
			for (int i = drawn.length - 1; i >= 0; i--) {
				Graphic g = drawn[i];
				if (g.isVisible() && engine.hitTest(g, e.getX(), e.getY(), drawingDC)) {
					onGraphicClickListener.onGraphicClicked(g);
					handled = true;
					break;
				}
			}
		}
		
		return handled;
	}

	/**
	 * Init the layer: creates the layer id if needed, notifies the status listener
	 * of the current status and marks the layer as initialized.
	 * **/
	@Override
	protected void initLayer() {
		// An id of 0 or less means none has been assigned yet.
		if(this.getID() <= 0) this.createID();
		EzMap.OnStatusChangeListener listener = this.getStatusChangeListener();
		// The listener receives the current status, which is LAYER_LOADED unless setStatus changed
		// it.
		if(listener != null) listener.onStatusChanged(this.getStatus());
		
		this.setInitialized(true);
	}
	
	protected boolean isStopDrawing() {
		return stopDrawing;
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.recycle();
		super.finalize();
	}
	
	protected CopyOnWriteArrayList<Graphic> getGraphicsToDraw() {
		return graphicsToDraw;
	}
	
	private void drawGraphics(DrawContext dc) {
		GraphicRenderer engine = GraphicRenderer.getInstance();
		
		for (Graphic g : graphicsToDraw) {
			
			// all the graphics on the layer will be drawn until it gets a stop notification
			
			if(stopDrawing) {
				Log.d(this.getClass().getName(), "Stop the currunt drawing...");
				break;
			}
			
			// if the graphic is visible,draw it onto the map surface.
			if (g.isVisible()) {
				engine.renderGraphic(g, dc);
			}
		}
	}
}
