/*
 * A thin facade over the map: almost every public method checks `mapController` and forwards to
 * `MapRenderer`, and returns a fixed fallback (0, null, `NaN`, 30.0F or 1.0) when no renderer is
 * attached. Overlay widgets, the info window and the point picker are reached through `mapView`
 * instead, and those methods use `mapView` without a null check. Both fields are package-private
 * and start null, so code in this package must assign them before the map can do anything.
 * Listener setters write straight into the renderer's fields, so a listener set while
 * `mapController` is null is dropped rather than kept for later.
 */
package com.zaltetia.android.maps.v3;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltetia.android.maps.v3.widget.InfoWindowHost;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.layers.Layer;
import com.zaltetia.android.maps.v3.support.MapUtils;

/**
 * 地图主类<br>
 * 用来构建地图程序的主要组件和功能
 */
public final class EzMap {
	
	/**
	 * Source of the overlay widgets, info window and point-picker host; `getInfoWindow`, the
	 * visibility setters and the point-picker methods read it without a null check.
	 */
	MapView mapView = null;
	
	/**
	 * Renderer that owns camera, layers, projection and touch handling; while it is null every
	 * delegating method quietly returns its fallback.
	 */
	MapRenderer mapController = null;

	/**
	 * 添加图层
	 * 
	 * @param layer 图层
	 */
	public int addLayer(Layer layer) {
		// A null layer or a missing renderer gives 0 without calling anything; otherwise the
		// renderer's own return value is passed back unchanged.
		if (layer != null && mapController != null) return mapController.addLayer(layer);
		else return 0;
	}
	
	/**
	 * 在指定索引号处添加图层
	 * 
	 * @param layer 图层
	 * @param index 指定索引号
	 */
	public int addLayer(Layer layer, int index) {
		// Negative indexes are rejected here, but an index past the end of the layer list is
		// passed on to the renderer as is.
		if (layer != null && index >= 0) {
			if (mapController != null) return mapController.addLayer(layer, index);
			else return 0;
		} else {
			return 0;
		}
	}
	
	/** 
	 * 添加多个图层
	 * 
	 * @param layers 多个图层
	 */
	public int addLayers(Layer[] layers) {
		// A null or zero-length array returns 0 before the renderer is consulted.
		if (layers != null && layers.length > 0) {
			if (mapController != null) return mapController.addLayers(layers);
			else return 0;
		} else {
			return 0;
		}
	}
	
	/**
	 * 设置地图中心点-地理坐标
	 * 
	 * @param location 地理坐标点
	 * @param animated 是否移动动画
	 */
	public void centerAt(GeoPoint location, boolean animated) {
		// The location is forwarded even when null, which is what happens when `refreshMap` or
		// `setPointPickerVisible` obtain a null center.
		if (mapController != null) mapController.setCenter(location, animated);
	}
	
	/**
	 * 获取地图中心点-地理坐标
	 */
	public GeoPoint getCenter() {
		// The renderer is asked for its center twice, once for the null test and once for the
		// coordinate, and the result is wrapped in a new `GeoPoint` instead of returning the
		// renderer's own object.
		if (mapController != null 
			&& mapController.getCenter() != null)
			return new GeoPoint(mapController.getCenter().getCoordinate());
		else return null;
	}
	
	/**
	 * 将角度转换为长度（米）
	 *
	 * @param degrees 角度
	 */
	public double degreesToMeters(double degrees) {
		// `NaN` marks "no renderer"; callers must test with `Double.isNaN` because every
		// comparison with `NaN` is false.
		if (mapController != null) return mapController.degreesToMeters(degrees);
		else return Double.NaN;
	}
	
	/**
	 * 获取当前可见地图范围
	 */
	public Envelope getExtent() {
		// The renderer's extent is wrapped in a new `Envelope`, so this returns a different object
		// from the one the renderer holds.
		if (mapController != null) return new Envelope(mapController.getExtent());
		else return null;
	}
	
	/**
	 * 根据索引获取图层
	 * 
	 * @param index 图层索引号
	 * @return 图层
	 */
	public Layer getLayer(int index) {
		// No bounds check is done here; the index is handed straight to the renderer.
		if (mapController != null) return mapController.getLayer(index);
		else return null;
	}
	
	/**
	 * 获取地图全部图层信息
	 * 
	 * @return 地图图层
	 */
	public Layer[] getLayers() {
		if (mapController != null) return mapController.getLayers();
		else return null;
	}
	
	/**
	 * 获取地图最小缩放级别
	 */
	public float getMinZoomLevel() {
		if (mapController != null) return mapController.getMinZoom();
		else return 0;
	}
	
	/**
	 * 获取地图最大缩放级别
	 */
	public float getMaxZoomLevel() {
		// Without a renderer the reported zoom range is 0 to 30.0F.
		if (mapController != null) return mapController.getMaxZoom();
		else return 30.0F;
	}
	
	/**
	 * 获取地图旋转角
	 *
	 */
	public float getRotate() {
		if (mapController != null) return mapController.getMapRotation();
		else return 0;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth() {
		if (mapController != null) return mapController.getWidth();
		else return 0;
	}
	
	/**
	 * 获取屏幕高度
	 */
	public int getScreenHeight() {
		if (mapController != null) return mapController.getHeight();
		else return 0;
	}
	
	/**
	 * 获取地图空间参考
	 * 
	 * @return 空间参考
	 */
	public SpatialReference getSpatialReference() {
		if (mapController != null) return mapController.getSpatialReference();
		else return null;
	}
	
	/**
	 * 获取当前地图分辨率
	 */
	public double getResolution() {
		// Ground resolution of the current view; `getEnvelopeOfVisibleMap` uses the same value to
		// size its envelope.
		if (mapController != null) return mapController.getGroundResolution();
		else return Double.NaN;
	}
	
	/**
	 * 获取当前最小可见地图分辨率
	 */
	public double getMinResolution() {
		if (mapController != null) return mapController.getMinResolution();
		else return Double.NaN;
	}
	
	/**
	 * 获取当前地图最大分辨率
	 */
	public double getMaxResolution() {
		if (mapController != null) return mapController.getMaxResolution();
		else return Double.NaN;
	}

	/**
	 * 移除指定图层
	 * 
	 * @param index 图层索引
	 */
	public void removeLayer(int index) {
		if (mapController != null) mapController.removeLayer(index);
	}

	/**
	 * 移除指定图层
	 * 
	 * @param layer 要移除的图层
	 */
	public void removeLayer(Layer layer) {
		if (mapController != null) mapController.removeLayer(layer);
	}

	/**
	 * 移除所有图层，重置地图
	 */
	public void removeAll() {
		if (mapController != null) mapController.clearLayers();
	}
	
	/**
	 * 刷新地图
	 */
	synchronized public void refreshMap() {
		// Re-applies the current center without animation to force a redraw; with no renderer
		// `getCenter` yields null and `centerAt` does nothing. The lock is on this `EzMap` only,
		// and no other method here takes it.
		centerAt(getCenter(), false);
	}
	
	/**
	 * 设置可视地图范围
	 * 
	 * @param extent 外包矩形
	 */
	public void setExtent(Envelope extent) {
		if (mapController != null) mapController.zoomToExtent(extent);
	}
	
	/**
	 * 设置地图最小缩放级别
	 * 
	 * @param zoom 缩放级别
	 */
	public void setMinZoomLevel(float zoom) {
		if (mapController != null) mapController.setMinZoom(zoom);
	}
	
	/**
	 * 设置地图最大缩放级别
	 * 
	 * @param zoom 缩放级别
	 */
	public void setMaxZoomLevel(float zoom) {
		if (mapController != null) mapController.setMaxZoom(zoom);
	}
	
	/**
	 * 设置地图旋转角
	 * 
	 * @param bearing 角度
	 * @param animated 是否动画效果
	 */
	public void setRotateAngle(float bearing, boolean animated) {
		if (mapController != null) mapController.setRotation(bearing, animated);
	}
	
	/**
	 * 设置地图倾斜度
	 * 
	 * @param tilt 角度
	 * @param animated 是否动画效果
	 */
	public void setTiltAngle(float tilt,boolean animated){
		if (mapController != null) mapController.setTilt(tilt, animated);
	}
	
	/**
	 * 设置地图缩放级别
	 * 
	 * @param zoom 缩放级别
	 * @param animated 是否动画效果
	 */
	public void zoomTo(float zoom, boolean animated) {
		if (mapController != null) mapController.setZoom(zoom, animated);
	}
	
	/**
	 * 获取地图单击监听器
	 */
	public OnMapClickListener getOnMapClickListener() {
		// The listener getters read the renderer's fields directly, so they reflect whatever was
		// last stored there by any caller.
		if (mapController != null) return mapController.mapClickListener;
		else return null;
	}
	
	/**
	 * 获取地图长按事件监听器
	 */
	public OnMapLongClickListener getOnMapLongClickListener() {
		if (mapController != null) return mapController.mapLongClickListener;
		else return null;
	}
	
	/**
	 * 获取地图双击事件监听器
	 */
	public OnMapDoubleClickListener getOnMapDoubleClickListener() {
		if (mapController != null) return mapController.mapDoubleClickListener;
		else return null;
	}
	
	/**
	 * 获取地图变化监听器
	 */
	public OnMapChangeListener getOnMapChangeListener() {
		if (mapController != null) return mapController.mapChangeListener;
		else return null;
	}
	
	/**
	 * 设置地图变化监听器
	 */
	public void setOnMapChangeListener(OnMapChangeListener listener) {
		// Only stored when a renderer exists; a null listener clears the current one.
		if (mapController != null) mapController.mapChangeListener = listener;
	}
	
	/**
	 * 设置地图单击监听器
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
		if (mapController != null) mapController.mapClickListener = listener;
	}
	
	/**
	 * 设置地图双击事件监听器
	 */
	public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
		if (mapController != null) mapController.mapDoubleClickListener = listener;
	}
	
	/**
	 * 设置地图长按事件监听器
	 */
	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		if (mapController != null) mapController.mapLongClickListener = listener;
	}
	
	/**
	 * 地图状态变化事件侦听器
	 */
	public interface OnStatusChangeListener {
		/**
		 * Status values delivered to `onStatusChanged`.
		 */
		public static enum STATUS {
			INITIALIZATION_FAILED, INITIALIZED, LAYER_LOADED, LAYER_LOADING_FAILED
		}
		public void onStatusChanged(STATUS status);
	}
	
	/**
	 * 地图变化事件侦听器
	 */
	public interface OnMapChangeListener {
		/**
		 * Receives the full camera state at once: center, zoom, rotation and tilt.
		 */
		public void onMapChanged(GeoPoint center, float zoom, float rotation, float tilt);
	}

	/**
	 * 地图单击事件监听接口
	 */
	public interface OnMapClickListener {
		public void onMapClick(GeoPoint point);
	}
	
	/**
	 * 地图屏幕快照事件侦听器
	 */
	public interface OnMapScreenShotListener {
		public void onMapScreenShot(Bitmap screen);
	}
	
	/**
	 * 地图点选图标点击事件侦听器
	 */
	public interface OnPointPickerClickListener {
		public void onPointPickerClick(GeoPoint centerPoint);
	}
	
	/**
	 * 地图双击事件监听接口
	 */
	public interface OnMapDoubleClickListener {
		public void onMapDoubleClick(GeoPoint point);
	}

	/**
	 * 地图长按事件监听接口
	 */
	public interface OnMapLongClickListener {
		public void onMapLongClick(GeoPoint point);
	}
	
	/**
	 * 当前可见图形（地图屏幕范围）
	 */
	public Envelope getEnvelopeOfVisibleMap() {
		// Unlike `getExtent`, this envelope is built locally from the center, the ground
		// resolution and the screen size in pixels; rotation and tilt are not passed to
		// `MapUtils.createEnvelope`.
		if (mapController != null) {
			GeoPoint center = mapController.getCenter();
			if (center != null) {
				double resolution = mapController.getGroundResolution();
				return MapUtils.createEnvelope(center.getX(), center.getY(), 
						resolution, mapController.getWidth(), mapController.getHeight());
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/** 
	 * 当前地图信息框
	 */
	public InfoWindow getInfoWindow() {
		// Returns the view's info window directly, so every caller shares one instance.
		return mapView.infoWindow;
	}
	
	/** 
	 * 获取地图屏幕截图
	 *
	 * @param listener 地图屏幕截图事件监听器
	 */
	public void getMapScreenShot(OnMapScreenShotListener listener) {
		// The bitmap is delivered through the listener's `onMapScreenShot`, not returned here.
		if (mapController != null) mapController.requestScreenShot(listener);
	}
	
	/**
	 * 获取当前地图点选地理坐标位置
	 *
	 * @return 地理位置
	 */
	public GeoPoint getPositionOfPointPicker() {
		// The point picker lives in the view's `InfoWindowHost`; without one there is no picked
		// position.
		InfoWindowHost pointPickerOnMap = mapView.infoWindowHost;
		if (pointPickerOnMap != null) {
			return pointPickerOnMap.getPosition();
		} else {
			return null;
		}
	}
	
	/**
	 * 获取地图倾斜度
	 *
	 */
	public float getTilt() {
		if (mapController != null)
			return mapController.getTilt();
		else
			return 0;
	}
	
	/**
	 * 获取当前地图缩放级别
	 */
	public float getZoom() {
		if (mapController != null) {
			return mapController.getZoom();
		} else {
			return 0;
		}
	}
	
	/**
	 * 获取当前地图比例尺
	 */
	public double getScale() {
		if (mapController != null) {
			return mapController.getMapScale();
		} else {
			return Double.NaN;
		}
	}
	
	/**
	 * 获取当前地图因子
	 */
	public double getScaleFactor() {
		// 1.0 is the fallback factor when no renderer is attached.
		if (mapController != null) {
			return mapController.getResolutionFactor();
		} else {
			return 1.0;
		}
	}
	
	/**
	 * 将地理坐标转为屏幕坐标
	 * 
	 * @param geoPoint 位置地理坐标
	 * @return 位置屏幕坐标
	 */
	public PointF toScreenPoint(GeoPoint geoPoint) {
		if (mapController != null) {
			// Projection both ways is done entirely by the renderer; these methods add only the
			// null guard.
			return mapController.toScreenPoint(geoPoint);
		} else {
			return null;
		}
	}
	
	/**
	 * 将屏幕坐标转为地理坐标
	 * 
	 * @param screenPoint 屏幕坐标
	 * @return 地理位置
	 */
	public GeoPoint toMapPoint(Point screenPoint) {
		if (mapController != null) {
			return mapController.toGeoPoint(screenPoint);
		} else {
			return null;
		}
	}
	
	/**
	 * 是否显示比例尺控件
	 * 
	 * @param visible 是否显示
	 */
	public void setScaleViewVisible(boolean visible) {
		// Hiding uses `INVISIBLE`, not `GONE`, so each hidden widget keeps its layout space; the
		// same holds for the four setters below.
		if (mapView.scaleBar != null) {
			if (visible) {
				mapView.scaleBar.setVisibility(View.VISIBLE);
			} else {
				mapView.scaleBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 是否显示水印
	 * 
	 * @param visible 是否显示
	 */
	public void setWaterMarkerVisible(boolean visible) {
		if (mapView.logoView != null) {
			if (visible) {
				mapView.logoView.setVisibility(View.VISIBLE);
			} else {
				mapView.logoView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 是否显示指北针控件
	 * 
	 * @param visible 是否显示
	 */
	public void setCompassVisible(boolean visible) {
		if (mapView.compassView != null) {
			if (visible) {
				mapView.compassView.setVisibility(View.VISIBLE);
			} else {
				mapView.compassView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 是否显示我的位置控制控件
	 * 
	 * @param visible 是否显示
	 */
	public void setMyLocationControlVisible(boolean visible) {
		if (mapView.myLocationButton != null) {
			if (visible) {
				mapView.myLocationButton.setVisibility(View.VISIBLE);
			} else {
				mapView.myLocationButton.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 是否显示缩放控制控件
	 * 
	 * @param visible 是否显示
	 */
	public void setZoomControlsVisible(boolean visible) {
		if (mapView.zoomControl != null) {
			if (visible) {
				mapView.zoomControl.setVisibility(View.VISIBLE);
			} else {
				mapView.zoomControl.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 设置地图是否可以滑动
	 * 
	 * @param enabled 是否可以滑动
	 */
	public void setPannableByGesture(boolean enabled) {
		// Panning is toggled through a renderer method, while the scale, rotate and tilt switches
		// below write flags on the touch handler and do nothing when it is null.
		if (mapController != null) mapController.setPannable(enabled);
	}
	
	/**
	 * 设置地图是否可以缩放
	 * 
	 * @param enabled 是否可以缩放
	 */
	public void setScalableByGesture(boolean enabled) {
		// The flag is read by the touch handler during gestures; API zoom calls such as `zoomTo`
		// do not go through it.
		if (mapController != null && mapController.getTouchHandler() != null) 
			mapController.getTouchHandler().scaleEnabled = enabled;
	}
	
	/**
	 * 设置地图是否可以旋转
	 * 
	 * @param enabled 是否可以旋转
	 */
	public void setRotatableByGesture(boolean enabled) {
		if (mapController != null && mapController.getTouchHandler() != null) 
			mapController.getTouchHandler().rotateEnabled = enabled;
	}
	
	/**
	 * 设置地图是否可以倾斜
	 * 
	 * @param enabled 是否可以倾斜
	 */
	public void setTiltableByGesture(boolean enabled) {
		if (mapController != null && mapController.getTouchHandler() != null) 
			mapController.getTouchHandler().tiltEnabled = enabled;
	}
	
	/**
	 * 设置地图点选控件
	 * 
	 * @param view 控件
	 * @param position 控件位置
	 */
	public void setPointPickerView(View view, PointPickerViewPosition position) {
		InfoWindowHost pointPickerOnMap = mapView.infoWindowHost;
		if (pointPickerOnMap != null) {
			pointPickerOnMap.setInfoView(view, position);
		}
	}
	
	/**
	 * 设置地图点选图标
	 * 
	 * @param drawable 图标
	 * @param sx　ｘ锚点(0-1)
	 * @param sy　ｙ锚点(0-1)
	 */
	public void setPointPickerDrawable(Drawable drawable, float sx, float sy) {
		// The drawable and anchor are set before measuring so the host computes its size from the
		// new image.
		InfoWindowHost pointPickerOnMap = mapView.infoWindowHost;
		if (pointPickerOnMap != null) {
			pointPickerOnMap.setDrawable(drawable);
			pointPickerOnMap.setAnchor(sx, sy);
			// `measure(0, 0)` passes unspecified specs, letting the host take its natural size.
			pointPickerOnMap.measure(0, 0);
			// A layout pass is requested only while the host is shown on screen.
			if (pointPickerOnMap.isShown()) {
				pointPickerOnMap.requestLayout();
			}
		}
	}
	
	/**
	 * 设置点选图标是否显示，显示在地图中心
	 * 
	 * @param visible 是否显示图标
	 */
	public void setPointPickerVisible(boolean visible) {
		// Places the picker at the current map center; without a renderer that center is null and
		// is passed on as is.
		setPointPickerVisible(visible, getCenter());
	}
	
	/**
	 * 设置当前点选位置
	 * 
	 * @param visible 是否显示图标
	 * @param selectedPoint 图标位置
	 */
	public void setPointPickerVisible(boolean visible, GeoPoint selectedPoint) {
		InfoWindowHost pointPickerOnMap = mapView.infoWindowHost;
		if (pointPickerOnMap != null) {
			if (visible) {
				pointPickerOnMap.setVisibility(View.VISIBLE);
				// Visibility is switched on first, then the host is moved to the point.
				pointPickerOnMap.setPosition(selectedPoint);
			} else {
				// Hiding leaves the last position in the host, so `getPositionOfPointPicker` still
				// returns it.
				pointPickerOnMap.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * 设置点选图标点击事件监听器
	 * 
	 * @param listener 点击事件监听器
	 */
	public void setOnPointPickerClickListener(OnPointPickerClickListener listener) {
		// The listener goes to the host, which delivers its own click events.
		if (mapView.infoWindowHost != null) {
			mapView.infoWindowHost.setOnPointPickerClickListener(listener);
		}
	}
	
	/**
	 * 地图点选控件位置
	 */
	public static enum PointPickerViewPosition { LEFT, TOP, RIGHT, BOTTOM }
	
	/**
	 * 设置地图缩放因子
	 * 
	 * @param factor 缩放系数
	 */
	public void setScaleFactor(double factor) {
		if (mapController != null) {
			// The factor is stored by the renderer and read back by `getScaleFactor`.
			mapController.setResolutionFactor(factor);
		}
	}
	
	/**
	 * 将长度（米）转换为角度
	 * 
	 * @param meters 长度
	 */
	public double metersToDegrees(double meters) {
		if (mapController != null) {
			 return mapController.metersToDegrees(meters);
		} else {
			return Double.NaN;
		}
	}
	
	/**
	 * 地图放大
	 */
	public void zoomIn() {
		if (mapController != null) {
			float currentZoom = mapController.getZoom();
			// One zoom level up from wherever the map is, without animation; e.g. 5.5 becomes 6.5.
			// No upper bound is checked here.
			mapController.setZoom(currentZoom + 1, false);
		}
	}
	
	/**
	 * 地图缩小
	 */
	public void zoomOut() {
		if (mapController != null) {
			float currentZoom = mapController.getZoom();
			// Only zooms out while the current level is above 1.0; e.g. 1.5 becomes 0.5, but
			// exactly 1.0 does nothing.
			if (currentZoom > 1.0f) {
				mapController.setZoom(currentZoom - 1, false);
			}
		}
	}
}
