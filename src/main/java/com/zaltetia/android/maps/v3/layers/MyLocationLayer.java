package com.zaltetia.android.maps.v3.layers;

import android.graphics.Color;
import android.location.Location;

import com.zaltetia.android.maps.v3.EzMap;
import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeometryEngine;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.graphics.BitmapDescriptor;
import com.zaltetia.android.maps.v3.graphics.BitmapDescriptorFactory;
import com.zaltetia.android.maps.v3.graphics.Circle;
import com.zaltetia.android.maps.v3.graphics.GraphicRenderer;
import com.zaltetia.android.maps.v3.graphics.Marker;

/**
 * <p>
 * The MyLocationLayer class represents a special layer which will be used to display your own current location 
 * on the MapView. When you set a MyLocationLayer to the MapView, it is required to set the current location 
 * and continually refresh the location according to your actual location.
 * </p>
 * <p>
 * You can set the mode of the MyLocationLayer to control whether the MapView should be recentered while the location refreshes. If 
 * the mode is set to be {@link LocationMode#FOLLOWING}, the MapView would be centering at your current location, while it 
 * is not recentered if the mode is set to be {@link LocationMode#NORMAL}.
 * </p>
 * 
 */
public final class MyLocationLayer extends Layer {
	
	/**
	 * <p>
	 * This LocationMode is designed to control the MyLocationLayer refresh behavior, mainly it supports two modes:
	 * {@link LocationMode#FOLLOWING}, {@link LocationMode#NORMAL}.
	 * </p>
	 * <p>
	 * In general the default is {@link LocationMode#NORMAL}, the difference between {@link LocationMode#FOLLOWING} 
	 * and {@link LocationMode#NORMAL} is that if the mode is set to be {@link LocationMode#NORMAL}, the MapView would 
	 * not be recentered if the current location is updated, otherwise the MapView would always be centered 
	 * at your current location.
	 * </p>
	 * 
	 */
	public enum LocationMode {
		FOLLOWING,
		NORMAL;
	}
	
	private Marker marker = null;
	private Circle accuracyCircle = null;
	
	/**
	 * There is one point for the whole layer. setLocation writes new coordinates into this same
	 * instance.
	 */
	private GeoPoint center = null;
	private Location location = null;
	private LocationMode mode = LocationMode.NORMAL;
	
	/**
	 * Constructor
	 * 
	 * @param icon
	 * 			the bitmap descriptor to be used for the layer
	 * @param fillColor
	 * 			the fill color for the accuracy circle
	 * @param strokeColor
	 * 			the stroke color for the accuracy circle
	 * @param strokeWidth
	 * 			the stoke width for the accuracy circle
	 */
	public MyLocationLayer(BitmapDescriptor icon, int fillColor, int strokeColor, int strokeWidth) {
		center = new GeoPoint(0d, 0d);
		marker = new Marker(center, icon, 0.5f, 0.5f);
		// The radius stays 0 until a location is accepted.
		accuracyCircle = new Circle(center, 0, fillColor, strokeColor, strokeWidth);
		// Sets a WGS84 default reference and the world extent. No listener can be registered yet,
		// so none is notified here.
		initLayer();
	}
	
	/**
	 * Constructor
	 */
	public MyLocationLayer() {
		// The default fill is blue at alpha 50 of 255. The stroke is opaque blue, 2 wide.
		this(BitmapDescriptorFactory.fromAsset("marker_gps_default.png"), Color.argb(50, 0, 0, 255), Color.argb(255, 0, 0, 255), 2);
	}
	
	/**
	 * Draws the location marker and the accuracy circle
	 * @param dc
	 * 			the draw context to draw with
	 */
	@Override
	protected void draw(DrawContext dc) {
		GraphicRenderer engine = GraphicRenderer.getInstance();
		
		if(accuracyCircle != null) {
			engine.renderGraphic(accuracyCircle, dc);
		}
		
		if(marker != null) {
			// The marker is drawn last, so it stays on top of the accuracy circle.
			engine.renderGraphic(marker, dc);
		}
	}
	
	@Override
	protected void update(DrawContext dc) {
		//do nothing here
	}
	
	/**
	 * Refresh the MyLocationLayer to redraw the view
	 */
	public void refresh() {
		MapRenderer mapSurface = getMapSurface();
		if(mapSurface != null) mapSurface.refresh(false);
	}
	
	/**
	 * Get the last location set to the MyLocationLayer
	 * 
	 * @return the last location set to the MyLocationLayer
	 */
	public Location getLocation() {
		return location;
	}
	
	/**
	 * Set the icon of the layer
	 * @param icon
	 * 			the icon to be displayed on the location
	 */
	public void setIcon(BitmapDescriptor icon) {
		if(icon != null && marker != null)
			marker.setIcon(icon);
	}
	
	/**
	 * Set the location to be displayed on the MyLocationLayer, update it to the 
	 * center of the MapView if the mode is set to be FOLLOWING
	 * 
	 * @param location
	 * 			the location to be displayed
	 */
	public void setLocation(Location location) {
		
		// Every guard returns before storing the location. getLocation keeps the old value until
		// the layer is attached and the map has a valid center.
		if(location == null) return;
		
		MapRenderer mapSurface = getMapSurface();
		if(mapSurface == null) return;
		
		SpatialReference sr = mapSurface.getSpatialReference();
		SpatialReference defaultSR = getDefaultSpatialReference();
		if(sr == null || defaultSR == null) return;
		
		// This local only checks that the map has a valid center; it shadows the field used below.
		GeoPoint center = mapSurface.getCenter();
		if(center == null || !center.isValid()) return;
		
		this.location = location;
		
		double lon = location.getLongitude();
		double lat = location.getLatitude();
		
		// try to project the coordinate from the layer's spatial reference to the map's
		GeoPoint point = new GeoPoint(lon, lat);
		if(sr.getSRID() != defaultSR.getSRID()) point = GeometryEngine.project(point, defaultSR, sr);
		if(point != null) {
			this.center.getCoordinate().x = point.getX();
			this.center.getCoordinate().y = point.getY();
			
			if(marker != null) marker.setPosition(this.center);
			
			switch(this.mode) {
				case FOLLOWING:
					// Recenters the map on every accepted location.
					mapSurface.setCenter(new GeoPoint(this.center.getX(), this.center.getY()), false);
					break;
				case NORMAL:
				default:
					break;
			}
		}
		
		if(accuracyCircle != null) {
			accuracyCircle.setCenter(this.center);
			
			// accuracy radius from meters to degrees
			double radius = location.getAccuracy();
			// Android reports accuracy in meters; the map converts it to degrees for the circle
			// radius.
			radius = mapSurface.metersToDegrees(radius);
			accuracyCircle.setRadius(radius);
		}
	}
	
	/**
	 * Set the fill color for the accuracy circle
	 * @param fillColor
	 * 			the fill color for the accuracy circle
	 */
	public void setFillColor(int fillColor) {
		if(accuracyCircle != null) accuracyCircle.setFillColor(fillColor);
	}
	
	/**
	 * Set the stoke color for the accuracy circle
	 * @param strokeColor
	 * 			the stroke color for the accuracy circle
	 */
	public void setStrokeColor(int strokeColor) {
		if(accuracyCircle != null) accuracyCircle.setStrokeColor(strokeColor);
	}
	
	/**
	 * Set the stroke width for the accuracy circle
	 * @param strokeWidth
	 * 			the stoke width for the accuracy circle
	 */
	public void setStrokeWidth(int strokeWidth) {
		if(accuracyCircle != null) accuracyCircle.setStrokeWidth(strokeWidth);
	}
	
	/**
	 * Set the LocationMode of the location. Currently there are two modes: 
	 * 	NORMAL - normal mode
	 * 	FOLLOWING - following mode
	 * @param mode
	 * 			the location mode to set
	 */
	public void setMode(LocationMode mode) {
		if(mode != null) {
			this.mode = mode;
		}
	}
	
	@Override
	protected void initLayer() {
		if(this.getID() <= 0) this.createID();
		this.setDefaultSpatialReference(SpatialReference.create(SpatialReference.WKID_WGS84));
		Envelope env = new Envelope(-180.0, -90.0, 180.0, 90.0);
		this.setFullExtent(env);
		EzMap.OnStatusChangeListener listener = this.getStatusChangeListener();
		// This always reports LAYER_LOADED, whatever status was set.
		if(listener != null) listener.onStatusChanged(EzMap.OnStatusChangeListener.STATUS.LAYER_LOADED);
	}
}
