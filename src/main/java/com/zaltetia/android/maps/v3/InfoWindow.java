/*
 * Keeps one content view as a child of `MapView`, together with a geographic anchor point and
 * pixel offsets. `refresh` projects the point through the map and writes `FrameLayout` margins so
 * the content sits horizontally centered just above that point. The content's visibility is the
 * "showing" state: the `show` variants set the point and, if given, the content, then make it
 * visible and position it. Moving the point or the map does not reposition anything until
 * `refresh` or `show` runs again. `DefaultInfoView` is a ready-made title and snippet layout that
 * can serve as content.
 */
package com.zaltetia.android.maps.v3;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.support.MapUtils;

/**
 * 信息框<br>
 * 显示在地图上的信息框
 */
public class InfoWindow {
	
	/**
	 * Null until set; `refresh` skips positioning while it is null or invalid.
	 */
	private GeoPoint point = null;
	
	/**
	 * Subtracted from the computed left position, so a positive value shifts the window left.
	 */
	private int offsetX = 0;
	
	/**
	 * Subtracted from the computed top position, so a positive value lifts the window higher.
	 */
	private int offsetY = 0;

	/**
	 * While set, this view is a child of `mapView`; replacing it removes the old view from the
	 * map.
	 */
	private View content = null;
	
	private MapView mapView = null;
	
	/**
	 * One instance is attached to every content view and reads `infoWindowClickListener` at click
	 * time, so changing the listener needs no re-registration.
	 */
	private ContentClickListener contentClickListener = null;
	
	private OnInfoWindowClickListener infoWindowClickListener = null;

	/**
	 * 信息框
	 * 
	 * @param mapView 信息框显示的地图
	 */
	public InfoWindow(MapView mapView) {
		// With a null map view, `setContent` and `refresh` both do nothing.
		this.mapView = mapView;
		this.contentClickListener = new ContentClickListener();
	}
	
	/**
	 * 信息框内容控件
	 * 
	 * @return 默认为空
	 */
	public View getContent() {
		return content;
	}
	
	/**
	 * 信息框偏移量x
	 * 
	 * @return 信息框偏移量x
	 */
	public int getOffsetX() {
		return offsetX;
	}
	
	/**
	 * 信息框偏移量y
	 * 
	 * @return 信息框偏移量y
	 */
	public int getOffsetY() {
		return offsetY;
	}
	
	/**
	 * 信息框地理坐标点
	 * 
	 * @return 信息框地理坐标点，默认为空
	 */
	public GeoPoint getPoint() {
		return point;
	}
	
	/**
	 * 隐藏信息框
	 */
	public void hide() {
		// Only visibility changes; point and content stay for the next `show`.
		if (content != null) {
			content.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 移动信息框地理坐标点
	 * 
	 * @param point 移动后地理坐标点
	 */
	public void move(GeoPoint point) {
		// Updates the stored point only; the view moves on the next `refresh` or `show`.
		setPoint(point);
	}

	/**
	 * 是否显示信息框
	 * 
	 * @return true为显示，false为隐藏
	 */
	public boolean isShowing() {
		// Only `VISIBLE` counts as showing; `INVISIBLE` and `GONE` both give false.
		if (content != null) {
			int visibility = content.getVisibility();
			if (visibility == View.VISIBLE) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * 刷新信息框
	 */
	public void refresh() {
		if (isShowing() && point != null && point.isValid() && content != null
				&& mapView != null && mapView.getMap() != null) {
			EzMap map = mapView.getMap();
			PointF screenPoint = map.toScreenPoint(point);
			if (screenPoint != null) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
				if (params != null) {
					// Measuring with unspecified specs yields the content's natural size, which is
					// then pinned into the layout params.
					content.measure(0, 0);
					int width = content.getMeasuredWidth();
					int height = content.getMeasuredHeight();
					// Example: screen point (300, 500), content 200×80, offsets (0, 10) gives left
					// 300−100−0 = 200 and top 500−80−10 = 410. `width / 2` is integer division, so
					// a width of 201 also subtracts 100.
					int displayX = (int) (screenPoint.x - width / 2 - offsetX);
					int displayY = (int) (screenPoint.y - height - offsetY);
					params.leftMargin = displayX;
					params.topMargin = displayY;
					params.width = width;
					params.height = height;
					// Reassigning the params triggers a new layout with the new margins.
					content.setLayoutParams(params);
				}
			}
		}
	}
	
	private class ContentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (infoWindowClickListener != null) {
				infoWindowClickListener.onInfoWindowClick();
			}
		}
	}
	
	/**
	 * 设置信息框控件
	 * 
	 * @param newContent 信息框控件
	 */
	public void setContent(View newContent) {
		if (mapView != null) {
			if (content != null) {
				// The same view again returns early, so it is not removed and re-added.
				if (content.equals(newContent)) {
					return;
				} else {
					mapView.removeView(content);
					content = null;
				}
			}
			content = newContent;
			// New content starts hidden; only `show` makes it visible.
			newContent.setVisibility(View.INVISIBLE);
			newContent.setOnClickListener(contentClickListener);
			// Added with wrap-content size; `refresh` later overwrites width and height with the
			// measured values.
			mapView.addView(newContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * 设置信息框偏移量
	 * 
	 * @param offsetX 偏移量x
	 * @param offsetY 偏移量y
	 */
	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	/**
	 * 设置地理坐标点
	 * 
	 * @param point 地理坐标点
	 */
	public void setPoint(GeoPoint point) {
		this.point = point;
	}
	
	/**
	 * 显示信息框
	 */
	public void show() {
		if (content != null) {
			content.setVisibility(View.VISIBLE);
			refresh();
		}
	}
	
	/**
	 * 显示信息框
	 * 
	 * @param point 地理坐标点
	 */
	public void show(GeoPoint point) {
		// A null or invalid point is ignored entirely, leaving point, content and visibility
		// unchanged.
		if (point != null && point.isValid()) {
			setPoint(point);
			show();
		}
	}
	
	/**
	 * 显示信息框
	 * 
	 * @param point 地理坐标点
	 * @param newContent 信息框控件
	 */
	public void show(GeoPoint point, View newContent) {
		if (point != null && point.isValid()) {
			setPoint(point);
			// Point first, then content (added hidden), then `show` makes it visible and positions
			// it.
			setContent(newContent);
			show();
		}
	}
	
	/**
	 * 信息框点击监听接口
	 */
	public interface OnInfoWindowClickListener {
		/** 信息框单击事件 */
		public void onInfoWindowClick();
	}
	
	/**
	 * 设置信息框点击侦听
	 * 
	 * @param listener 点击侦听
	 */
	public void setOnInfoWindowClickListner(OnInfoWindowClickListener listener) {
		this.infoWindowClickListener = listener;
	}
	
	/**
	 * 默认信息框
	 */
	public static class DefaultInfoView extends LinearLayout {

		private TextView titleView = null;
		
		private TextView snippetView = null;
		
		/**
		 * 默认信息框
		 * @param context 上下文
		 */
		public DefaultInfoView(Context context) {
			super(context);
			
			// The nine-patch background comes from a bundled asset; if loading returns null, the
			// layout's default background stays.
			Drawable background = MapUtils.loadNinePatchDrawable(getResources(), "/assets/infowindow_bg.9.png");
			if (background != null) setBackgroundDrawable(background);
			
			setOrientation(VERTICAL);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels; the title sits 10 from the top and sides.
			params.setMargins(10, 10, 10, 5);
			titleView = new TextView(getContext());
			addView(titleView, params);
			
			// A fresh params object is needed because `addView` keeps the one it was given, and
			// changing it would alter the title's margins.
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The snippet's bottom margin is 40 pixels, compared with 5 above it.
			params.setMargins(10, 5, 10, 40);
			snippetView = new TextView(getContext());
			addView(snippetView, params);
		}

		/**
		 * 设置信息框标题
		 * 
		 * @param title 信息框标题
		 */
		public void setTitle(String title) {
			titleView.setText(title);
		}
		
		/**
		 * 设置信息框片段
		 * 
		 * @param snippet 信息框片段
		 */
		public void setSnippet(String snippet) {
			snippetView.setText(snippet);
		}
		
	}
}
