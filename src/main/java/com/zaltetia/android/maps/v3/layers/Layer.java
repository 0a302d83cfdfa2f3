package com.zaltetia.android.maps.v3.layers;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.zaltetia.android.maps.v3.EzMap.OnStatusChangeListener;
import com.zaltetia.android.maps.v3.EzMap.OnStatusChangeListener.STATUS;
import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * <p>
 * The Layer class is the base of all the kinds of layers, such as the {@link GraphicsLayer}
 * and {@link GroupLayer}.
 * </p>
 * <p>
 * If you want to build your own layer, implement <code>initLayer</code>, <code>update</code> and 
 * <code>draw</code>. The <code>initLayer</code> method prepares the layer, <code>update</code> lets the layer 
 * refresh its data for the current view and <code>draw</code> draws the layer with the given {@link DrawContext}.
 * An {@link OnStatusChangeListener} can be set to be notified of the layer's status.
 * </p>
 * <p>
 * Additionally, if you want your layer to respond to the single tap, double tap and long press events, override the methods 
 * <code>onSingleTap(MotionEvent)</code>, <code>onDoubleTap(MotionEvent)</code>, <code>onLongPress(MotionEvent)</code>.  
 * </p>
 * 
 */
public abstract class Layer {

	/**
	 * This is the thread count of the pool and service executors.
	 */
	private static short poolSize = 5;
	
	private String name = null;
	private long id = 0;
	private String url = null;
	private boolean visible = true;
	private boolean initialized = false;
	/**
	 * This starts at 0; setOpacity clamps values to 0..1.
	 */
	private float opacity = 0;
	private int minLevel = 0;
	/**
	 * Both levels are inclusive bounds clamped to 0..30. The setters do not check min against max;
	 * if min exceeds max, every zoom is out of range.
	 */
	private int maxLevel = 30;

	private Envelope fullExtent = null;
	private SpatialReference defaultSpatialReference = null;

	private MapRenderer mapSurface = null;
	
	private STATUS status = STATUS.LAYER_LOADED;
	private OnStatusChangeListener statusChangeListener = null;
	
	private ThreadPoolExecutor poolExecutor;
	private ThreadPoolExecutor serviceExecutor;
	private ThreadPoolExecutor singleExecutor;
	
	private Handler handler;
	private UpdateRunnable updateRunnable;
	
	protected Layer(){
		// A Handler built without a Looper binds to the constructing thread's Looper. Construction
		// on a thread without one throws, and scheduled updates run on that thread.
		handler = new Handler();
		updateRunnable = new UpdateRunnable();
		
	}
	
	protected Layer(String url) {
		this();
		this.url = url;
	}
	
	/**
	 * Handle the onSingleTap event
	 * @param e
	 * 			the MotionEvent associated with the single tap
	 * @return whether the event is handled
	 */
	public boolean onSingleTap(MotionEvent e) {
		return false;
	}
	
	/**
	 * Handle the onDoubleTap event
	 * @param e
	 * 			the MotionEvent associated with the double tap
	 * @return whether the event is handled
	 */
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}
	
	/**
	 * Handle the onLongPress event
	 * @param e
	 * 			the MotionEvent associated with the long press
	 */
	public void onLongPress(MotionEvent e) {
	}
	
	/**
	 * Handle the onScroll event 
	 * @param e1
	 * 			the first MotionEvent triggered when onScroll occurs
	 * @param e2
	 *          the second MotionEvent triggered when onScroll occurs
	 * @param distanceX
	 *          the distance on the x coordinate
	 * @param distanceY
	 *          the distance on the y coordinate
	 * 
	 */
	public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	}

	public void interruptDraw() {
	}
	
	/**
	 * Returns Layer's name
	 * @return 
	 * 		The name of the layer
	 */	
	public String getName() {
		return name;
	}

	/**
	 * Sets Layer's name
	 * @param name
	 * 		The name of the layer
	 */	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Check if the layer is visible. A layer can be visible but still outside the map's zoom range
	 * @return 
	 * 		True if the layer is visible, false if not
	 */	
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Check if the layer is initialized
	 * @return 
	 * 		True if the layer is initialized, false if not
	 */	
	public boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Set the visibility of a layer. A layer can be visible but still outside the map's zoom range
	 * @param visible
	 * 		Visibility of the layer
	 */	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Returns the default spatial reference of the layer
	 * 
	 * @return the spatial reference
	 */
	public SpatialReference getDefaultSpatialReference() {
		return defaultSpatialReference;
	}

	/**
	 * Returns the full extent of the layer
	 * 
	 * @return full extent of the layer
	 */
	public Envelope getFullExtent() {
		return fullExtent;
	}

	/**
	 * Returns the spatial reference of the map surface the layer is attached to
	 * 
	 * @return the spatial reference, null if the layer has no map surface
	 */
	public SpatialReference getSpatialReference() {
		return mapSurface != null? mapSurface.getSpatialReference(): null;
	}

	/**
	 * Returns the minimum zoom level at which the layer is visible
	 * 
	 * @return the minimum zoom level
	 */
	public int getMinLevel() {
		return minLevel;
	}

	/**
	 * Sets the minimum zoom level at which the layer is visible
	 * 
	 * @param level
	 *            the new minimum zoom level
	 */
	public void setMinLevel(int level) {
		if(level < 0) {
			level = 0;
		}else if(level > 30) {
			level = 30;
		}
		this.minLevel = level;
	}

	/**
	 * Returns the maximum zoom level at which the layer is visible
	 * 
	 * @return the maximum zoom level
	 */
	public int getMaxLevel() {
		return maxLevel;
	}

	/**
	 * Sets the maximum zoom level at which the layer is visible
	 * 
	 * @param level
	 *            the new maximum zoom level
	 */
	public void setMaxLevel(int level) {
		if(level > 30) {
			level = 30;
		}else if(level < 0) {
			level = 0;
		}
		this.maxLevel = level;
	}

	/**
	 * Sets the opacity for the layer.
	 * @param opacity
	 *           the opacity to set
	 */
	public void setOpacity(float opacity){
		if(opacity < 0) {
			opacity = 0;
		}else if(opacity > 1f) {
			opacity = 1;
		}
		this.opacity = opacity;
	}
	
	/**
	 * Returns the opacity of the layer.
	 * @return the opacity of the layer.
	 */
	public float getOpacity(){
		return this.opacity;
	}
	
	/**
	 * Returns the resolution for the the screen
	 * @return the resolution for the the screen
	 */
	public double getResolution(){
		// Returns NaN while the layer has no map surface.
		return mapSurface != null ? mapSurface.getGroundResolution() : Double.NaN;
	}
	
	/**
	 * Returns the url of the layer 
	 * @return the url of the layer
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * Returns the system generated id for the layer
	 * @return the id of the layer
	 */
	public long getID() {
		return id;
	}
	
	/**
	 * Recycle the resource of the layer
	 */
	public void recycle() {
		if(this.poolExecutor != null) {
			// With DiscardPolicy, tasks submitted after shutdown are dropped silently instead of
			// raising RejectedExecutionException.
			RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
			this.poolExecutor.setRejectedExecutionHandler(handler);
			// shutdownNow interrupts running tasks and returns queued ones. purge then drops
			// cancelled futures.
			this.poolExecutor.shutdownNow();
			this.poolExecutor.purge();
			// Nulling the field lets the getter build a fresh executor on the next call.
			this.poolExecutor = null;
		}
		
		if(this.serviceExecutor != null) {
			RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
			this.serviceExecutor.setRejectedExecutionHandler(handler);
			this.serviceExecutor.shutdownNow();
			this.serviceExecutor.purge();
			this.serviceExecutor = null;
		}
		
		if(this.singleExecutor != null) {
			RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
			this.singleExecutor.setRejectedExecutionHandler(handler);
			this.singleExecutor.shutdownNow();
			this.singleExecutor.purge();
			this.singleExecutor = null;
		}
	}
	
	/**
	 * Sets the listener for this layer
	 * @param onStatusChangeListener
	 * 			the OnStatusChangeListener for this layer
	 */
	public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener){
		this.statusChangeListener = onStatusChangeListener;
	}

	protected OnStatusChangeListener getStatusChangeListener() {
		return statusChangeListener;
	}
	
	/**
	 * Sets the status for this layer
	 * @param status
	 * 			the status for this layer
	 */
	public void setStatus(STATUS status) {
		this.status = status;
	}

	/**
	 * Returns the status of this layer
	 * @return the status of this layer
	 */
	public STATUS getStatus() {
		return status;
	}
	
	/**
	 * Sets the implemented MapRenderer to this layer
	 * @param surface
	 * 			the MapRenderer to set
	 */
	void setMapSurface(MapRenderer surface) {
		this.mapSurface = surface;
	}
	
	protected MapRenderer getMapSurface(){
		return this.mapSurface;
	}
	
	protected void createID() {
		// The id is a nanoTime reading, not a sequence number.
		this.id = System.nanoTime();
	}

	protected void setUrl(String url) {
		this.url = url;
	}
	
	protected void setFullExtent(Envelope fullExtent) {
		// A null or empty extent is ignored, and the previous extent is kept.
		if(fullExtent != null && !fullExtent.isEmpty())
			this.fullExtent = fullExtent;
	}
	
	protected void setDefaultSpatialReference(SpatialReference sr) {
		this.defaultSpatialReference = sr;
	}
	
	protected void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	protected ExecutorService getPoolExecutor() {
		if(this.poolExecutor == null) {		
			// Created lazily. The cast holds because newFixedThreadPool returns a
			// ThreadPoolExecutor.
			this.poolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
		}
		return this.poolExecutor;
	}
	
	protected ExecutorService getServiceExecutor() {
		if(this.serviceExecutor == null) {		
			this.serviceExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
		}
		return this.serviceExecutor;
	}
	
	protected ExecutorService getSingleExecutor() {
		if(this.singleExecutor == null) {		
			// One thread means tasks run strictly one after another in submission order.
			this.singleExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
		}
		return this.singleExecutor;
	}
	
	// schedules a delayed update with the given draw context unless one is already pending
	protected synchronized void updateLayer(DrawContext dc){
    	// Message code 20 marks a pending update. While one is pending, later calls and their
    	// contexts are dropped. The 20 ms delay coalesces bursts, so 100 addGraphic calls in a row
    	// schedule one update. synchronized keeps the check and the send together.
    	if(dc != null && !handler.hasMessages(20)){	
    		updateRunnable.setDrawContext(dc);
    		Message msg = Message.obtain(handler, updateRunnable);
    		msg.what = 20;
    		handler.sendMessageDelayed(msg, 20L);
    	}
    }
	
	/**
	 * Handle the init operation
	 */
	protected abstract void initLayer();
	
	protected abstract void update(DrawContext dc);
	
	protected abstract void draw(DrawContext dc);
	
	private class UpdateRunnable implements Runnable{
		
		private DrawContext dc;
		
		@Override
		public void run() {
			// This runs on the handler's thread with the context stored by the call that scheduled
			// it.
			Layer.this.update(dc);
		}
		
		public void setDrawContext(DrawContext dc){
			this.dc = dc;
		}
	}
}
