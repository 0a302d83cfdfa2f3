/*
 * Draws a map with OpenGL ES 2.0 on a GLSurfaceView that is its own renderer, and turns API calls
 * and touch gestures into changes of center, zoom, rotation and tilt. Setters store the new state,
 * then call refresh, which posts a coalesced render request, and scheduleLayerRefresh, which posts
 * a debounced layer update and a delayed change callback. On the GL thread, onDrawFrame copies the
 * state into a DrawContext and draws each visible layer from a snapshot of the layer list. Drawing
 * needs onSurfaceCreated to have built the shader program, looked up its locations and made one
 * texture; any failure there sets INITIALIZATION_FAILED, and every later frame then returns at
 * once. Results reach listeners through View.post and the Handler made in the constructor, not on
 * the GL thread.
 */
package com.zaltetia.android.maps.v3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zaltetia.android.maps.v3.EzMap.OnStatusChangeListener.STATUS;
import com.zaltetia.android.maps.v3.crs.GeographicCoordinateSystem;
import com.zaltetia.android.maps.v3.crs.ProjectedCoordinateSystem;
import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.layers.Layer;
import com.zaltetia.android.maps.v3.layers.LayerUtils;
import com.zaltetia.android.maps.v3.layers.MyLocationLayer;
import com.zaltetia.android.maps.v3.support.GlMatrixHelper;
import com.zaltetia.android.maps.v3.support.MapUtils;
import com.zaltetia.android.maps.v3.support.TextureCache;
import com.zaltetia.android.maps.v3.task.animation.AnimationManager;
import com.zaltetia.android.maps.v3.task.animation.CenterAnimation;
import com.zaltetia.android.maps.v3.task.animation.RotateAnimation;
import com.zaltetia.android.maps.v3.task.animation.TiltAnimation;
import com.zaltetia.android.maps.v3.task.animation.ZoomAnimation;
import com.zaltetia.android.maps.v3.widget.LocationMarkerView;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * 
 * GLSurfaceView基础类，负责绝大多数的地图数据呈现，及处理手势操作地图
 */
public final class MapRenderer extends GLSurfaceView implements GLSurfaceView.Renderer {
	/**
	 * Owning view. addLayer searches it for the location marker, and StatusNotifier reads its
	 * status listener.
	 */
	private MapView mapView = null;
	private STATUS status = STATUS.INITIALIZED;
	/**
	 * Set by notifyStatusChanged on every exit path of onSurfaceCreated, including the failed
	 * ones, so it means setup has ended, not that setup succeeded.
	 */
	private boolean ready = false; // 表面初始化流程是否已结束

	private int viewWidth = 0;
	private int viewHeight = 0;

	/**
	 * Program and location handles are filled in onSurfaceCreated and copied into both
	 * DrawContexts, so layers draw with this program's attributes and uniforms.
	 */
	private int programId = 0;
	private int mvpMatrixLocation = -1;
	private int colorLocation = -1;
	private int useTextureLocation = -1;
	private int positionLocation = -1;
	private int textureCoordLocation = -1;
	private int[] textures = null;
	private int textureId = 0;

	private final int baseScale = 1;
	/**
	 * Largest tilt, in degrees, worked out from the view width in onSurfaceChanged; 0 until the
	 * surface has a size.
	 */
	private float maxTilt = 0f;
	private float rotation = 0f;
	private float tilt = 0f;
	private float zoom = 0f;
	private boolean pannable = true;

	private float minZoom = 0f;
	private float maxZoom = 30.0f;
	private GeoPoint center = null;
	private DisplayMetrics displayMetrics = null;
	private SpatialReference spatialReference = null;
	private Envelope extent = null;
	/**
	 * NaN until setExtent has set baseResolution, because zoomToResolution returns NaN before
	 * then.
	 */
	private double groundResolution = Double.NaN; // 米/像素
	private double mapScale = Double.NaN;
	/**
	 * Divides baseResolution in setExtent, so it must be set before the extent for the new value
	 * to take effect.
	 */
	private double resolutionFactor = 1;

	/**
	 * Resolution at zoom 0; each zoom step halves it (see zoomToResolution).
	 */
	private double baseResolution = Double.NaN;
	private double minResolution = Double.NaN;
	private double maxResolution = Double.NaN;
	/**
	 * Copy-on-write, so the GL thread and the Handler thread can iterate layers while other code
	 * adds or removes them.
	 */
	private List<Layer> layers = new CopyOnWriteArrayList<Layer>();
	private AnimationManager animator = null;
	/**
	 * At most one animation of each kind is kept; starting a new one cancels the one stored here.
	 */
	private CenterAnimation centerAnimation = null; // 中心点动画
	private ZoomAnimation zoomAnimation = null; // 缩放动画
	private RotateAnimation rotateAnimation = null; // 旋转动画
	private TiltAnimation tiltAnimation = null; // 倾斜动画

	/**
	 * Two contexts: renderParams is filled on the GL thread in onDrawFrame, backgroundRenderParams
	 * on the Handler thread in LayerRefreshTask, so neither thread writes the other's context.
	 */
	private DrawContext renderParams = null;
	private DrawContext backgroundRenderParams = null;

	private RenderRequestTask renderRequestTask = null;
	private LayerRefreshTask layerRefreshTask = null;
	private ChangeListenerTask changeListenerTask = null;
	private MapChangeNotifier changeNotifier = null;
	private StatusNotifier statusTask = null;
	/**
	 * Time of the last frame, read by refresh to decide whether layers should be told to stop
	 * drawing.
	 */
	private long lastDrawTime = 0;

	/**
	 * Set while a move gesture is under way, so that lifting the finger schedules one immediate
	 * layer refresh.
	 */
	private boolean touching = false;

	private TextureCache tileCache = null;

	/**
	 * Single listener called by ChangeListenerTask at most once per 200 ms window, separate from
	 * the list that MapChangeNotifier walks after each frame.
	 */
	EzMap.OnMapChangeListener mapChangeListener = null;
	EzMap.OnMapClickListener mapClickListener = null;
	EzMap.OnMapDoubleClickListener mapDoubleClickListener = null;
	EzMap.OnMapLongClickListener mapLongClickListener = null;
	private ArrayList<EzMap.OnMapChangeListener> mapChangeListeners = null;
	private ArrayList<EzMap.OnMapClickListener> mapClickListeners = null;
	private ArrayList<EzMap.OnMapDoubleClickListener> mapDoubleClickListeners = null;
	private ArrayList<EzMap.OnMapLongClickListener> mapLongClickListeners = null;
	private MyLocationLayer locationLayer = null;

	/**
	 * Thread that ran onSurfaceCreated, kept so release can interrupt it.
	 */
	private Thread glThread = null;
	/**
	 * Volatile because requestScreenShot sets it on the caller's thread and onDrawFrame reads and
	 * clears it on the GL thread.
	 */
	private volatile boolean screenShotPending = false;
	private EzMap.OnMapScreenShotListener screenShotListener = null;

	/**
	 * uUseTexture chooses in the fragment shader between the per-vertex colour and a sample from
	 * sTexture; the vertex shader only multiplies aPosition by uMVPMatrix and passes colour and
	 * texture coordinates on.
	 */
	private final String vertexShaderSource = "uniform mat4 uMVPMatrix;\nuniform bool uUseTexture;\nattribute vec4 aPosition;\nattribute vec4 aColor;\nattribute vec2 aTextureCoord;\nvarying vec4 vColor;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vColor = aColor;\n  vTextureCoord = aTextureCoord;\n}\n";
	private final String fragmentShaderSource = "precision mediump float;\nvarying vec4 vColor;\nvarying vec2 vTextureCoord;\nuniform bool uUseTexture;\nuniform sampler2D sTexture;\nvoid main() {\n    if(uUseTexture == false) {\n      gl_FragColor = vColor;\n    } else {      gl_FragColor = texture2D(sTexture, vTextureCoord); }\n}\n";

	private Handler handler = null;
	private MapGestureDetector touchHandler = null;
	private GestureDetector gestureDetector = null;

	private MapRenderer(Context context) {
		super(context);
	}

	private MapRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds gesture handling, the Handler and its tasks, and the texture cache. The center starts
	 * at (0, 0); there is no extent or spatial reference until the first layer is added.
	 */
	public MapRenderer(Context context, MapView view) {
		super(context);

		mapView = view;
		animator = AnimationManager.getInstance();
		// A Handler with no Looper argument binds to the thread running this constructor, so
		// render requests and layer refreshes run on that thread.
		handler = new Handler();
		touchHandler = MapGestureDetector.create(this, new MapTransformListener(this));
		gestureDetector = new GestureDetector(context, new SingleFingerGestureListener(this));

		renderParams = new DrawContext();
		backgroundRenderParams = new DrawContext();

		renderRequestTask = new RenderRequestTask();
		layerRefreshTask = new LayerRefreshTask();
		changeListenerTask = new ChangeListenerTask();
		changeNotifier = new MapChangeNotifier();
		mapChangeListeners = new ArrayList<EzMap.OnMapChangeListener>(2);
		mapClickListeners = new ArrayList<EzMap.OnMapClickListener>(2);
		mapDoubleClickListeners = new ArrayList<EzMap.OnMapDoubleClickListener>(2);
		mapLongClickListeners = new ArrayList<EzMap.OnMapLongClickListener>(2);
		statusTask = new StatusNotifier();
		// Cache size comes from total memory: a fifth of it, times 1024, divided by 256 KiB per
		// texture, capped at 500. Example: mem 2,000,000 gives 400,000 * 1024 / 262,144 = 1562,
		// capped to 500. Zero or negative memory gives 500 directly.
		int cacheSize = 0;
		int mem = MapUtils.getTotalMemory();
		if (mem <= 0) {
			cacheSize = 500;
		} else {
			int bytesPerTexture = 256 * 1024;
			// The cast to long before multiplying by 1024 keeps large memory values from
			// overflowing int.
			cacheSize = (int) ((long) (mem / 5) * 1024 / bytesPerTexture);
		}
		if (cacheSize > 500) {
			cacheSize = 500;
		}

		tileCache = new TextureCache(this, cacheSize);

		this.setLongClickable(true);

		// Display metrics supply xdpi for the map scale and unit conversions, and density for both
		// DrawContexts.
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		center = new GeoPoint(0.0, 0.0);
	}

	/**
	 * 在末尾添加图层
	 * 
	 * @param layer
	 *            Layer
	 * @return 添加后的图层数，失败时为0
	 */
	public int addLayer(Layer layer) {
		if (layer == null) {
			return 0;
		}

		// Appends at the end, since the current size is a valid index for List.add.
		return addLayer(layer, layers.size());
	}

	/**
	 * 在指定位置添加图层
	 * 
	 * @param layer
	 *            Layer
	 * @param index
	 *            int
	 * @return 添加后的图层数，失败时为0
	 */
	public int addLayer(Layer layer, int index) {
		// A null layer or a negative index returns 0; an index past the end makes layers.add
		// throw, which the catch below also turns into 0.
		if (layer == null || index < 0) {
			return 0;
		}

		try {
			// A second MyLocationLayer is refused; the first one also enables the
			// LocationMarkerView that is found by its class tag.
			if (layer instanceof MyLocationLayer) {
				// 只允许存在一个定位图层
				if (locationLayer != null) {
					return 0;
				}

				locationLayer = (MyLocationLayer) layer;

				if (mapView != null) {
					LocationMarkerView markerView = (LocationMarkerView) mapView.findViewWithTag(LocationMarkerView.class);
					if (markerView != null) {
						markerView.setEnabled(true);
					}
				}
			}

			LayerUtils.setLayerSurface(layer, this);
			layers.add(index, layer);

			// The first layer that has a default spatial reference fixes the map's reference,
			// extent and zoom bounds. Later layers only widen them through adjustExtent. If the
			// reference is set but no extent exists yet, the reference's pannable extent is used.
			if (spatialReference == null) {
				SpatialReference defaultSpatialReference = layer.getDefaultSpatialReference();
				if (defaultSpatialReference != null) {
					spatialReference = SpatialReference.create(defaultSpatialReference.getSRID());

					Envelope fullExtent = layer.getFullExtent();
					if (fullExtent == null) {
						setExtent(spatialReference.getPannableExtent());
					} else {
						setExtent(fullExtent);
					}

					setMinZoom(layer.getMinLevel());
					setMaxZoom(layer.getMaxLevel());
				}
			} else if (extent == null) {
				setExtent(spatialReference.getPannableExtent());
			}

			// Runs on every add, so the zoom bounds and the extent always cover all current
			// layers, this one included.
			adjustExtent();
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}

		// A render and an immediate layer update are scheduled only when the add succeeded; every
		// failure path has already returned 0.
		refresh(false);
		scheduleLayerRefresh(true);

		return layers.size();
	}

	/**
	 * Null entries are skipped by addLayer; the result is the final layer count, not the number
	 * just added.
	 */
	public int addLayers(Layer[] layerArr) {
		if (layerArr == null || layerArr.length <= 0) {
			return 0;
		}

		for (int k = 0; k < layerArr.length; k++) {
			addLayer(layerArr[k]);
		}

		return layers.size();
	}

	/**
	 * Duplicates and null are stored as given; remove drops only the first match.
	 */
	public void addMapChangeListener(EzMap.OnMapChangeListener listener) {
		mapChangeListeners.add(listener);
	}

	public void removeMapChangeListener(EzMap.OnMapChangeListener listener) {
		if (listener != null) {
			mapChangeListeners.remove(listener);
		}
	}

	public void addMapClickListener(EzMap.OnMapClickListener listener) {
		mapClickListeners.add(listener);
	}

	public void removeMapClickListener(EzMap.OnMapClickListener listener) {
		if (listener != null) {
			mapClickListeners.remove(listener);
		}
	}

	public void addMapDoubleClickListener(EzMap.OnMapDoubleClickListener listener) {
		mapDoubleClickListeners.add(listener);
	}

	public void removeMapDoubleClickListener(EzMap.OnMapDoubleClickListener listener) {
		if (listener != null) {
			mapDoubleClickListeners.remove(listener);
		}
	}

	public void addMapLongClickListener(EzMap.OnMapLongClickListener listener) {
		mapLongClickListeners.add(listener);
	}

	public void removeMapLongClickListener(EzMap.OnMapLongClickListener listener) {
		if (listener != null) {
			mapLongClickListeners.remove(listener);
		}
	}

	/**
	 * 设置地图中心点，超出地图范围时限制在范围内
	 * 
	 * @param point
	 *            GeoPoint
	 * @param animation
	 *            boolean
	 */
	public void setCenter(GeoPoint point, boolean animation) {
		// Null or invalid points are ignored. Without animation the point is stored as the center
		// and clamped into the extent one axis at a time. Example: extent x in [0, 100] and point
		// x = 130 give x = 100, while y is kept if it is already in range.
		if (point == null || point.isValid() == false) {
			return;
		}

		if (animation == false) {
			center = point;
			Envelope env = this.getExtent();

			// With no extent, or an empty one, the center is still stored but no render or layer
			// refresh is scheduled.
			if (env != null && !env.isEmpty()) {
				if (env.contains(point) == false) {
					double x = point.getX();
					double y = point.getY();

					if (point.getX() < env.getxMin()) {
						x = env.getxMin();
					} else if (point.getX() > env.getxMax()) {
						x = env.getxMax();
					}

					if (point.getY() < env.getyMin()) {
						y = env.getyMin();
					} else if (point.getY() > env.getyMax()) {
						y = env.getyMax();
					}

					Coordinate coord = center.getCoordinate();
					coord.x = x;
					coord.y = y;
					// The coordinate was changed in place, so the geometry is told to drop
					// anything it cached from the old values.
					center.geometryHasChanged();
				}

				refresh(true);
				scheduleLayerRefresh(false);
			}
		} else {
			// The animated path gives the unclamped target to CenterAnimation; with no
			// AnimationManager the call does nothing.
			if (animator != null) {
				if (centerAnimation != null) {
					centerAnimation.cancel();
				}

				centerAnimation = new CenterAnimation(this, 0.5f, (short) 10);

				centerAnimation.setTarget(point);
				animator.start(centerAnimation);
			}
		}
	}

	public GeoPoint getCenter() {
		return center;
	}

	public float getMinZoom() {
		return minZoom;
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	public float getZoom() {
		return zoom;
	}

	/**
	 * Truncates toward zero, so zoom 3.9 gives level 3.
	 */
	public int getZoomLevel() {
		return (int) zoom;
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public float getMapRotation() {
		return rotation;
	}

	public float getTilt() {
		return tilt;
	}

	public Envelope getExtent() {
		return extent;
	}

	public int getProgramId() {
		return programId;
	}

	public int getTextureId() {
		return textureId;
	}

	public int getPositionLocation() {
		return positionLocation;
	}

	public int getColorLocation() {
		return colorLocation;
	}

	public int getMvpMatrixLocation() {
		return mvpMatrixLocation;
	}

	public int getTextureCoordLocation() {
		return textureCoordLocation;
	}

	public int getUseTextureLocation() {
		return useTextureLocation;
	}

	public double getMaxTilt() {
		return maxTilt;
	}

	/**
	 * Only one request can be pending; while one waits, later calls are ignored, even with a
	 * different listener. The refresh makes sure a frame is drawn to capture.
	 */
	public synchronized void requestScreenShot(EzMap.OnMapScreenShotListener listener) {
		if (listener == null || screenShotPending) {
			return;
		}

		this.screenShotPending = true;

		screenShotListener = listener;

		this.refresh(false);
	}

	/**
	 * Any out-of-range index gives null, not an exception.
	 */
	public Layer getLayer(int index) {
		Layer layer = null;
		try {
			layer = layers.get(index);
		} catch (java.lang.IndexOutOfBoundsException e) {

		} catch (Exception e) {
		}
		return layer;
	}

	/**
	 * Returns a snapshot array, never null, so callers can loop over it while the live list
	 * changes.
	 */
	public Layer[] getLayers() {
		Layer[] layerArr = null;

		if (layers != null && layers.size() > 0) {
			layerArr = layers.toArray(new Layer[0]);
		} else {
			layerArr = new Layer[0];
		}

		return layerArr;
	}

	public double getMinResolution() {
		return minResolution;
	}

	public double getMaxResolution() {
		return maxResolution;
	}

	public double getGroundResolution() {
		return groundResolution;
	}

	public double getMapScale() {
		return mapScale;
	}

	public MapView getMapView() {
		return mapView;
	}

	public AnimationManager getAnimator() {
		return animator;
	}

	public ArrayList<EzMap.OnMapChangeListener> getMapChangeListeners() {
		return mapChangeListeners;
	}

	public ArrayList<EzMap.OnMapClickListener> getMapClickListeners() {
		return mapClickListeners;
	}

	public ArrayList<EzMap.OnMapDoubleClickListener> getMapDoubleClickListeners() {
		return mapDoubleClickListeners;
	}

	public ArrayList<EzMap.OnMapLongClickListener> getMapLongClickListeners() {
		return mapLongClickListeners;
	}

	public MyLocationLayer getLocationLayer() {
		return locationLayer;
	}

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public MapGestureDetector getTouchHandler() {
		return touchHandler;
	}

	public boolean isPannable() {
		return pannable;
	}

	public STATUS getStatus() {
		return status;
	}

	public double getResolutionFactor() {
		return resolutionFactor;
	}

	public TextureCache getTileCache() {
		return tileCache;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * GLSurfaceView回调函数，执行渲染操作
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// Stamped before any check, so refresh can see the last frame attempt even when drawing is
		// blocked.
		lastDrawTime = System.currentTimeMillis();

		if (status == STATUS.INITIALIZATION_FAILED) {
			return;
		}

		if (center == null) {
			Log.d(this.getClass().getCanonicalName(), "The center is null in onDrawFrame...");
			return;
		}

		// Copies the current state into the context layers draw with; these fields can change on
		// other threads while the frame is drawn.
		renderParams.setCenterX(center.getX());
		renderParams.setCenterY(center.getY());
		renderParams.setResolution(groundResolution);
		renderParams.setRotate(rotation);
		renderParams.setTilt(tilt);
		renderParams.setZoom(zoom);
		renderParams.setWidth(viewWidth);
		renderParams.setHeight(viewHeight);
		renderParams.setPositionLocation(positionLocation);
		renderParams.setColorLocation(colorLocation);
		renderParams.setTextureCoordLocation(textureCoordLocation);
		renderParams.setUseTextureLocation(useTextureLocation);
		renderParams.setTextureId(textureId);
		renderParams.setRenderer(this);
		renderParams.setDensity(displayMetrics.density);

		GLES20.glUseProgram(programId);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// The MVP matrix is rebuilt each frame: identity, then tilt about the X axis, then
		// rotation about the Z axis. Pan and zoom are left to the layers through the center and
		// resolution in renderParams.
		GlMatrixHelper.loadIdentity();
		GlMatrixHelper.rotate(renderParams.getTilt(), 1.0f, 0.0f, 0.0f);
		GlMatrixHelper.rotate(renderParams.getRotate(), 0.0f, 0.0f, 1.0f);
		GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, GlMatrixHelper.getMvpMatrix(), 0);

		// 渲染所有图层
		Layer[] layers = getLayers();

		// Visible layers are drawn in list order, index 0 first.
		for (int k = 0; k < layers.length; k++) {
			Layer layer = layers[k];

			if (true == layer.isVisible()) {
				LayerUtils.drawLayer(layer, renderParams);
			}
		}

		// The capture runs after all layers are drawn and before GLSurfaceView swaps buffers, so
		// glReadPixels reads the finished frame.
		if (screenShotPending) {
			screenShotPending = false;
			takeScreenShot();
		}

		// 回调：地图变化。
		this.post(changeNotifier);

	}

	/**
	 * GLSurfaceView回调函数，设置投影矩阵及最大倾斜角度
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The width and height are kept for both DrawContexts and for conversions between screen
		// and map coordinates.
		viewWidth = width;
		viewHeight = height;

		GLES20.glViewport(0, 0, width, height);

		// 设置透视投影与观察矩阵
		float ratioW = 0.25f * (width / 2);
		float ratioH = 0.25f * (height / 2);

		GlMatrixHelper.setFrustum(-ratioW, ratioW, -ratioH, ratioH, 50f, 350f);

		GlMatrixHelper.setLookAt(0f, 0f, 200f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		// Example: width 1080 gives atan(30000 / (540 * 350)) = atan(0.1587), about 9.0 degrees,
		// so wider views allow less tilt.
		double maxTiltRadians = Math.atan(30000f / ((width / 2) * 350f));
		double maxTiltDegrees = (maxTiltRadians * 180.0d / Math.PI); // 角度

		maxTilt = (float) maxTiltDegrees;

		Log.d(this.getClass().getName(), "onSurfaceChanged (width, height)=(" + width + "," + height
				+ "), maxTiltAllowed=" + maxTilt);
	}

	/**
	 * GLSurfaceView回调函数，着色器创建、纹理生成等绘图属性设置
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Recorded on the GL thread, since this callback runs there.
		glThread = Thread.currentThread();
		GLES20.glClearColor(0.9f, 0.9f, 0.9f, 0.5f);

		// A program id of 0 means compiling or linking failed; every later step also checks for a
		// GL error or a -1 location and stops with INITIALIZATION_FAILED.
		programId = GlMatrixHelper.createProgram(vertexShaderSource, fragmentShaderSource);

		if (programId == 0) {
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
		if (GlMatrixHelper.checkGlError(this.getClass().getName(), "glGetAttribLocation uMVPMatrix") != GLES20.GL_NO_ERROR) {
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		if (mvpMatrixLocation == -1) {
			Log.e(this.getClass().getName(), "Could not get attrib location for uMVPMatrix");
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
		if (GlMatrixHelper.checkGlError(this.getClass().getName(), "glGetAttribLocation aPosition") != GLES20.GL_NO_ERROR) {
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		if (positionLocation == -1) {
			Log.e(this.getClass().getName(), "Could not get attrib location for aPosition");
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		colorLocation = GLES20.glGetAttribLocation(programId, "aColor");
		if (GlMatrixHelper.checkGlError(this.getClass().getName(), "glGetAttribLocation aColor") != GLES20.GL_NO_ERROR) {
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		if (colorLocation == -1) {
			Log.e(this.getClass().getName(), "Could not get attrib location for aColor");
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		useTextureLocation = GLES20.glGetUniformLocation(programId, "uUseTexture");
		if (GlMatrixHelper.checkGlError(this.getClass().getName(), "glGetAttribLocation uUseTexture") != GLES20.GL_NO_ERROR) {
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		if (useTextureLocation == -1) {
			Log.e(this.getClass().getName(), "Could not get attrib location for uUseTexture");
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		textureCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
		if (GlMatrixHelper.checkGlError(this.getClass().getName(), "glGetAttribLocation aTextureCoord") != GLES20.GL_NO_ERROR) {
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		if (textureCoordLocation == -1) {
			Log.e(this.getClass().getName(), "Could not get attrib location for aTextureCoord");
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		// One texture is generated and given linear filtering and clamp-to-edge wrapping on unit
		// 0; its id is shared with every layer through the DrawContexts.
		textures = new int[1];
		GLES20.glGenTextures(textures.length, textures, 0);
		if (GlMatrixHelper.checkGlError(this.getClass().getName(), "glGenTextures") != GLES20.GL_NO_ERROR) {
			status = STATUS.INITIALIZATION_FAILED;
			notifyStatusChanged();
			return;
		}

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		for (int id : textures) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);

			// 设置为线性拉伸
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

			// 设置贴图在x、y上的拉伸方式
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			if (GlMatrixHelper.checkGlError(this.getClass().getName(), "glTexParameterf") != GLES20.GL_NO_ERROR) {
				status = STATUS.INITIALIZATION_FAILED;
				notifyStatusChanged();
				return;
			}
		}

		textureId = textures[0]; // 只使用一张纹理

		// Reached only when all lookups and the texture setup succeeded.
		status = STATUS.INITIALIZED;
		Log.d(this.getClass().getName(), "onSurfaceCreated...");
		notifyStatusChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A move marks the gesture as active; the release that ends it asks for an immediate layer
		// refresh, so layers catch up once panning stops.
		if ((event.getAction() & MotionEvent.ACTION_MOVE) == MotionEvent.ACTION_MOVE) {
			touching = true;
		} else if ((event.getAction() & MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP) {
			if (true == touching) {
				touching = false;
				scheduleLayerRefresh(true);
			}
		}

		// Both detectors see every event: MapGestureDetector for transforms, GestureDetector for
		// taps and long presses; the result comes from the base class.
		touchHandler.onTouchEvent(event);

		gestureDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	/**
	 * 移除指定图层
	 * 
	 * @param index
	 *            int
	 */
	public void removeLayer(int index) {
		// Any failure, such as a bad index, is swallowed, so the call just does nothing. If the
		// location layer is removed, its slot is freed for a new one.
		try {
			Layer layer = layers.remove(index);
			if (layer == locationLayer) {
				locationLayer = null;
			}
			layer.recycle();

			// adjustExtent only widens the zoom bounds and the extent, so removing a layer does
			// not shrink them.
			adjustExtent();
		} catch (Exception ex) {

		}
	}

	/**
	 * 移除指定图层
	 * 
	 * @param layer
	 *            Layer
	 */
	public void removeLayer(Layer layer) {
		try {
			// Layers not in the list are ignored; identity with locationLayer decides whether that
			// slot is freed.
			if (true == layers.contains(layer)) {
				layers.remove(layer);
				if (layer == locationLayer) {
					locationLayer = null;
				}
				layer.recycle();

				adjustExtent();
			}
		} catch (Exception ex) {

		}
	}

	public void clearLayers() {
		if (layers != null) {
			// The copy-on-write iterator walks a snapshot. The extent, zoom bounds and spatial
			// reference are kept after clearing.
			Iterator<Layer> iterator = layers.iterator();

			while (iterator.hasNext()) {
				Layer layer = iterator.next();
				layer.recycle();
			}

			layers.clear();
			locationLayer = null;
		}
	}

	/**
	 * Asks for a render 20 ms later, at most one pending at a time (message what 1). With
	 * interruptDraw, layers are told to stop their current draw only if more than 100 ms have
	 * passed since the last frame; closer refreshes let the draw finish.
	 */
	public synchronized void refresh(boolean interruptDraw) {
		if (interruptDraw) {
			long curr = System.currentTimeMillis();

			if (curr - lastDrawTime > 100) { // 时间间隔短的刷新，不需要立即中断绘制
				for (Layer layer : layers) {
					layer.interruptDraw();
				}
			}
		}

		// 已有待处理的渲染请求时不再重复发送
		if (handler.hasMessages(1)) {
			return;
		}
		Message msg = Message.obtain(handler, renderRequestTask);
		msg.what = 1;

		handler.sendMessageDelayed(msg, 20);
	}

	/**
	 * 缩放地图到指定区域内
	 * 
	 * @param extent
	 *            Envelope
	 */
	public void zoomToExtent(Envelope extent) {
		// The resolution that fits the extent is the larger of its two ratios to the view size.
		// Example: a 1000 x 500 extent in a 500 x 500 view gives resx 2 and resy 1, so res 2; the
		// zoom then comes from resolutionToZoom. Zoom and center are both animated.
		if (center == null) {
			return;
		}

		if (extent == null || extent.isEmpty()) {
			return;
		}

		double resx = extent.getWidth() / this.getWidth();
		double resy = extent.getHeight() / this.getHeight();
		double res = Math.max(resx, resy);
		float zoom = resolutionToZoom(res);

		this.setZoom(zoom, true);
		this.setCenter(new GeoPoint(extent.centre()), true);
	}

	/**
	 * 设置地图范围，并据此计算各级分辨率
	 * 
	 * @param extent
	 *            Envelope
	 */
	void setExtent(Envelope extent) {
		// Null or empty extents are ignored. The longer side divided by 256 * resolutionFactor is
		// the zoom-0 resolution, and the stored bounds are derived from it. Example: 360 x 180
		// with factor 1 gives base 1.40625; zoom 3 then gives 1.40625 / 8 = 0.17578125.
		if (extent != null && !extent.isEmpty()) {
			double dMax = Math.max(extent.getWidth(), extent.getHeight());
			// 保证第0级能显示完整区域
			baseResolution = dMax / (256 * resolutionFactor);
			minResolution = zoomToResolution(maxZoom);
			maxResolution = zoomToResolution(minZoom);
			groundResolution = zoomToResolution(zoom);
			// Copied, so later expandToInclude calls in adjustExtent do not change the caller's
			// envelope.
			this.extent = new Envelope(extent);
		}
	}

	/**
	 * 是否可平移
	 * 
	 * @param pannable
	 *            boolean
	 */
	public void setPannable(boolean pannable) {
		this.pannable = pannable;
	}

	/**
	 * 设置旋转角度
	 * 
	 * @param angle
	 *            float
	 */
	public void setRotation(float angle, boolean animation) {
		// NaN and infinite angles are ignored; there is no range check, so any finite angle is
		// stored or animated.
		if (Float.isNaN(angle) || Float.isInfinite(angle)) {
			return;
		}

		if (animation == false) {
			rotation = angle;
			refresh(true);
			scheduleLayerRefresh(false);
		} else {
			if (animator != null) {
				if (rotateAnimation != null) {
					rotateAnimation.cancel();
				}

				rotateAnimation = new RotateAnimation(this, 0.5f, (short) 10);
				rotateAnimation.setTarget(angle);
				animator.start(rotateAnimation);
			}
		}
	}

	/**
	 * 设置俯仰角度 注意俯仰角度范围[-60°, 0°]
	 * 
	 * @param tiltAngle
	 *            float
	 */
	public void setTilt(float tiltAngle, boolean animation) {
		if (Float.isNaN(tiltAngle) || Float.isInfinite(tiltAngle)) {
			return;
		}

		// Clamped into [-60, 0] before either path. Example: 10 becomes 0, and -75 becomes -60.
		if (Float.compare(tiltAngle, -60f) < 0) {
			tiltAngle = -60f;
		} else if (Float.compare(tiltAngle, 0f) > 0) {
			tiltAngle = 0f;
		}

		if (animation == false) {
			tilt = tiltAngle;
			refresh(true);
			scheduleLayerRefresh(false);
		} else {
			if (animator != null) {
				if (tiltAnimation != null) {
					tiltAnimation.cancel();
				}

				tiltAnimation = new TiltAnimation(this, 0.5f, (short) 10);
				tiltAnimation.setTarget(tiltAngle);
				animator.start(tiltAnimation);
			}
		}
	}

	/**
	 * Stored as given, with no check against maxZoom, and setExtent is not run again;
	 * minResolution and maxResolution change only on the next setExtent.
	 */
	public void setMinZoom(float zoomLevel) {
		minZoom = zoomLevel;
	}

	public void setMaxZoom(float zoomLevel) {
		maxZoom = zoomLevel;
	}

	public void setSpatialReference(SpatialReference sr) {
		spatialReference = sr;
	}

	public void setResolutionFactor(double factor) {
		resolutionFactor = factor;
	}

	/**
	 * 设置缩放级别，缩放一定要在指定范围内进行 如果设定级别超过最小及最大级别，则对应的缩放到最接近的级别
	 * 
	 * @param newZoom
	 *            float
	 */
	public void setZoom(float newZoom, boolean animation) {
		// Clamped into [minZoom, maxZoom]. Example: with bounds [0, 18], 20 becomes 18. Without
		// animation, groundResolution is updated along with zoom so drawing and conversions agree.
		if (Float.isNaN(newZoom) || Float.isInfinite(newZoom)) {
			return;
		}

		// 设定更适当的缩放级别
		if (Float.compare(newZoom, minZoom) < 0) {
			newZoom = minZoom;
		} else if (Float.compare(newZoom, maxZoom) > 0) {
			newZoom = maxZoom;
		}

		if (animation == false) {
			groundResolution = zoomToResolution(newZoom);
			zoom = newZoom;

			refresh(true);

			scheduleLayerRefresh(false);
		} else {
			if (animator != null) {
				if (zoomAnimation != null) {
					zoomAnimation.cancel();
				}

				zoomAnimation = new ZoomAnimation(this, 0.5f, (short) 10);

				zoomAnimation.setTarget(newZoom);
				animator.start(zoomAnimation);
			}
		}
	}

	/**
	 * 分辨率转换为缩放级别 每一级别时，单位像素代表的地面实际值即为分辨率 例：分辨率为2，表示一个像素值为实际地面的2m
	 * 
	 * @param resolution
	 *            double
	 * @return float
	 */
	public float resolutionToZoom(double resolution) {
		// Inverse of zoomToResolution: log2(baseResolution / resolution). Example: base 1.40625
		// and resolution 0.17578125 give log2(8) = 3. Returns 0 when either value is NaN.
		if (Double.isNaN(resolution) || Double.isNaN(baseResolution)) {
			return 0f;
		}

		return (float) (Math.log(baseResolution / resolution) / Math.log(2));
	}

	/**
	 * 缩放级别转换为分辨率 每一级别时，单位像素代表的地面实际值即为分辨率 例：分辨率为2，表示一个像素值为实际地面的2m
	 * 
	 * @param zoom
	 *            float
	 * @return double
	 */
	public double zoomToResolution(float zoom) {
		if (Double.isNaN(baseResolution)) {
			return Double.NaN;
		}

		// Each zoom step halves the resolution; fractional zooms give values in between.
		return baseResolution / Math.pow(2.0, zoom);
	}

	public void release() {
		// Recycles every layer but keeps them in the list, then interrupts the GL thread recorded
		// in onSurfaceCreated.
		Iterator<Layer> iterator = layers.iterator();

		while (iterator.hasNext()) {
			Layer layer = iterator.next();
			layer.recycle();
		}

		if (glThread != null) {
			glThread.interrupt();
		}
	}

	public GeoPoint toGeoPoint(Point screenPoint) {
		if (screenPoint == null) {
			return null;
		}

		// The screen point becomes view-space coordinates, then goes through MapUtils.applyTilt
		// with the current rotation and tilt, and finally becomes map units using the center and
		// ground resolution.
		float[] renderCoordinate = MapUtils.screenToGl(screenPoint.x, screenPoint.y, viewWidth, viewHeight);

		renderCoordinate = MapUtils.applyTilt(renderCoordinate, rotation, tilt);

		return MapUtils.toGeoPoint(renderCoordinate, center.getX(), center.getY(), getGroundResolution());
	}

	public Coordinate toCoordinate(Point pnt) {
		if (pnt == null) {
			return null;
		}

		float[] renderCoordinate = MapUtils.screenToGl(pnt.x, pnt.y, viewWidth, viewHeight);

		renderCoordinate = MapUtils.applyTilt(renderCoordinate, rotation, tilt);

		return MapUtils.toCoordinate(renderCoordinate, center.getX(), center.getY(), getGroundResolution());
	}

	public PointF toScreenPoint(GeoPoint geoPoint) {
		PointF scrnPoint = null;

		// Null or invalid points give null. Otherwise the point moves into view space around the
		// center, goes through the view matrix, and becomes screen pixels.
		if (geoPoint != null && geoPoint.isValid()) {
			float[] renderCoordinate = MapUtils.toGlPoint(geoPoint, center.getX(), center.getY(), getGroundResolution());
			renderCoordinate = MapUtils.applyViewMatrix(renderCoordinate);
			scrnPoint = MapUtils.glToScreen(renderCoordinate, viewWidth, viewHeight);
		}

		return scrnPoint;
	}

	/**
	 * Cancels and forgets each animation kind, so the next animated setter starts fresh.
	 */
	public void cancelAnimations() {
		if (centerAnimation != null) {
			centerAnimation.cancel();
			centerAnimation = null;
		}

		if (zoomAnimation != null) {
			zoomAnimation.cancel();
			zoomAnimation = null;
		}

		if (rotateAnimation != null) {
			rotateAnimation.cancel();
			rotateAnimation = null;
		}

		if (tiltAnimation != null) {
			tiltAnimation.cancel();
			tiltAnimation = null;
		}

	}

	private void adjustExtent() {
		Log.d(this.getClass().getName(), "adjustExtent...");
		if (layers != null) {
			// minZoom can only fall and maxZoom only rise, to the widest range any layer allows;
			// the extent becomes the union of the non-empty layer extents.
			for (Layer layer : layers) {
				if (minZoom > layer.getMinLevel()) {
					minZoom = layer.getMinLevel();
				}

				if (maxZoom < layer.getMaxLevel()) {
					maxZoom = layer.getMaxLevel();
				}

				Envelope layerExtent = layer.getFullExtent();

				if (layerExtent != null && !layerExtent.isEmpty()) {
					if (extent == null) {
						extent = new Envelope(layerExtent);
					} else {
						extent.expandToInclude(layerExtent);
					}
				}
			}
		}
	}

	/**
	 * The status callback is posted to the UI thread, because this runs on the GL thread inside
	 * onSurfaceCreated.
	 */
	private void notifyStatusChanged() {
		ready = true;
		this.post(statusTask);
	}

	private synchronized void scheduleLayerRefresh(boolean immediate) {
		// 取消尚未执行的图层刷新，只保留最新一次
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}

		Message msg = Message.obtain(handler, layerRefreshTask);
		msg.what = 2;

		if (immediate == false) {
			handler.sendMessageDelayed(msg, 300);
		} else {
			handler.sendMessageDelayed(msg, 0);
		}

		scheduleChangeNotify();
	}

	private void scheduleChangeNotify() {
		// The change callback (message what 4) is sent 200 ms after the first request in a window;
		// requests that come while it is pending are absorbed.
		if (!handler.hasMessages(4)) {
			Message msg = Message.obtain(handler, changeListenerTask);
			msg.what = 4;
			handler.sendMessageDelayed(msg, 200);
		}
	}

	/**
	 * 截屏
	 */
	private void takeScreenShot() {
		try {
			if (screenShotListener != null) {
				// Reads the whole viewport at full size; a 1080 x 1920 view needs an int array of
				// 2,073,600 entries.
				int w = viewWidth, h = viewHeight;
				int pixels[] = new int[w * h];
				IntBuffer ib = IntBuffer.wrap(pixels);

				GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

				// OpenGL的像素行自下而上且为RGBA顺序，需上下翻转并交换红蓝通道
				int half = h / 2;
				for (int i = 0; i < half; i++) {
					for (int j = 0; j < w; j++) {
						int top = w * i + j;
						int bottom = (h - i - 1) * w + j;
						int topPixel = pixels[top];
						int bottomPixel = pixels[bottom];
						// Rows i and h - 1 - i trade places. Masking with ~0xff00ff keeps alpha
						// and green, while the two shifts move the low byte to bits 16 to 23 and
						// bits 16 to 23 to the low byte, giving the int order Bitmap.createBitmap
						// expects for ARGB_8888.
						pixels[top] = bottomPixel & ~0xff00ff | bottomPixel << 16 & 0xff0000 | bottomPixel >> 16 & 0xff;
						pixels[bottom] = topPixel >> 16 & 0xff | (topPixel & ~0xff00ff | topPixel << 16 & 0xff0000);
					}
				}

				Bitmap bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);

				// The bitmap goes to the listener on the UI thread, not the GL thread.
				this.post(new ScreenShotTask(bmp));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reverses the mapScale formula: meters / scale / 2.54 * xdpi gives a distance on screen,
	 * which MapUtils.toGeoX turns into a map x; the result is that x minus the center x. NaN while
	 * there is no center.
	 */
	public double metersToDegrees(double meters) {
		if (center == null) {
			return Double.NaN;
		}

		double dx = meters / getMapScale() / 2.54 * displayMetrics.xdpi;
		double x2 = MapUtils.toGeoX((float) dx, center.getX(), groundResolution);

		return x2 - center.getX();
	}

	/**
	 * Inverse of metersToDegrees: moves the center x by degrees, turns the difference into a
	 * screen distance with MapUtils.toGlX, then scales by 2.54 / xdpi * mapScale.
	 */
	public double degreesToMeters(double degrees) {
		if (center == null) {
			return Double.NaN;
		}

		double x = center.getX() + degrees;

		// 将度转换为opengl中的点距
		x = MapUtils.toGlX(x, center.getX(), groundResolution);

		// 将点距转换为米
		return x / displayMetrics.xdpi * 2.54 * getMapScale();
	}

	private class ScreenShotTask implements Runnable {
		private Bitmap bitmap = null;

		public ScreenShotTask(Bitmap bmp) {
			this.bitmap = bmp;
		}

		@Override
		public void run() {
			// Reads the listener when the task runs, so a later requestScreenShot may already have
			// replaced it.
			if (screenShotListener != null) {
				screenShotListener.onMapScreenShot(bitmap);
			}
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}
	}

	private class MapChangeNotifier implements Runnable {
		@Override
		public void run() {
			// Nothing happens until both a center and a spatial reference exist, so no callbacks
			// fire before the first layer sets the reference.
			if (center != null) {
				// 零、如果是处于初始化状态，那么就不触发刷新
				if (spatialReference != null) {
					// 一、计算像素对应的实际距离，以计算比例尺
					SpatialReference.Type ct = spatialReference.getCoordinateSystemType();
					double earth_R, C;
					// mapScale = xdpi * C / (256 * 2^zoom * 2.54), where C is the circumference
					// from the ellipsoid's semi-major axis. Geographic references use the parallel
					// at the center's latitude, so at latitude 60 the cosine 0.5 halves the scale;
					// projected ones use the equator.
					if (ct == SpatialReference.Type.GEOGRAPHIC)
					{
						GeographicCoordinateSystem geoCS = (GeographicCoordinateSystem) spatialReference.getCRS();
						if (geoCS != null)
						{
							earth_R = geoCS.getDatum().getEllipsoid().getSemiMajorAxis();
							C = 2 * Math.PI * earth_R * Math.cos(Math.toRadians(center.getY()));
							mapScale = (displayMetrics.xdpi * C) / (256.0 * Math.pow(2.0, zoom) * 2.54);
						}

					} else if (ct == SpatialReference.Type.PROJECTED) {
						ProjectedCoordinateSystem projCS = (ProjectedCoordinateSystem) spatialReference.getCRS();
						if (projCS != null) {
							earth_R = projCS.getGeographicCoordinateSystem().getDatum().getEllipsoid().getSemiMajorAxis();
							C = 2 * Math.PI * earth_R;
							mapScale = (displayMetrics.xdpi * C) / (256.0 * Math.pow(2.0, zoom) * 2.54);
						}
					}

					// Each listener gets the same center, zoom, rotation and tilt after every
					// drawn frame, even when nothing changed.
					for (EzMap.OnMapChangeListener listener : mapChangeListeners) {
						listener.onMapChanged(center, zoom, rotation, tilt);
					}
				}
			}
		}
	}

	private class StatusNotifier implements Runnable {
		@Override
		public void run() {
			// Reports whatever status is current when it runs, which is INITIALIZED or
			// INITIALIZATION_FAILED after onSurfaceCreated.
			if (mapView != null && mapView.statusChangeListener != null) {
				mapView.statusChangeListener.onStatusChanged(status);
			}
		}
	}

	private class ChangeListenerTask implements Runnable {
		@Override
		public void run() {
			// Fires only the single mapChangeListener field, never the list; the values are read
			// when the task runs, not when it was scheduled.
			if (mapChangeListener != null) {
				mapChangeListener.onMapChanged(center, zoom, rotation, tilt);
			}
		}
	}

	private class LayerRefreshTask implements Runnable {
		@Override
		public void run() {
			// 以当前地图状态更新所有可见图层
			backgroundRenderParams.setCenterX(center.getX());
			backgroundRenderParams.setCenterY(center.getY());
			backgroundRenderParams.setResolution(groundResolution);
			backgroundRenderParams.setRotate(rotation);
			backgroundRenderParams.setTilt(tilt);
			backgroundRenderParams.setZoom(zoom);
			backgroundRenderParams.setWidth(viewWidth);
			backgroundRenderParams.setHeight(viewHeight);
			backgroundRenderParams.setPositionLocation(positionLocation);
			backgroundRenderParams.setColorLocation(colorLocation);
			backgroundRenderParams.setTextureCoordLocation(textureCoordLocation);
			backgroundRenderParams.setUseTextureLocation(useTextureLocation);
			backgroundRenderParams.setTextureId(textureId);
			backgroundRenderParams.setRenderer(MapRenderer.this);
			backgroundRenderParams.setDensity(displayMetrics.density);

			Layer[] layers = getLayers();

			for (int k = 0; k < layers.length; k++) {
				Layer layer = layers[k];

				if (true == layer.isVisible()) {
					// Only visible layers are updated, with their own context, so they can prepare
					// data for the next drawn frame.
					LayerUtils.updateLayer(layer, backgroundRenderParams);
				}
			}
		}
	}

	private class RenderRequestTask implements Runnable {
		@Override
		public void run() {
			// The handler's delay in refresh coalesces bursts of changes into one requestRender
			// call.
			requestRender();
		}
	}
}
