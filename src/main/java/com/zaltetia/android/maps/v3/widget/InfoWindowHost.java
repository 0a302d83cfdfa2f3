/*
 * Keeps an icon pinned at the view's centre, which lies on the map centre because the view fills
 * the map, and an optional content view placed against one side of the icon. Reading the position
 * asks the map for its centre; setting it recentres the map, so the icon never moves on screen.
 * onMeasure takes the whole given size and onLayout places the icon by its anchor and then the
 * content view relative to the icon.
 */
package com.zaltetia.android.maps.v3.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltetia.android.maps.v3.EzMap;
import com.zaltetia.android.maps.v3.MapView;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.support.MapUtils;

/**
 * 坐标拾取器：固定在地图中心的图标，可在其一侧显示内容控件。拾取的位置即地图中心，设置位置即把地图移到该点。
 * It covers the map view but takes no touches except on the icon.
 */
public class InfoWindowHost extends FrameLayout {
	private MapView mapView = null;
	private ImageView iconView = null;
	private View infoView = null;
	private EzMap.PointPickerViewPosition position = EzMap.PointPickerViewPosition.TOP;
	private float anchorU = 0.5f;
	private float anchorV = 0.5f;
	private EzMap.OnPointPickerClickListener clickListener = null;

	public InfoWindowHost(Context context, MapView mapView) {
		super(context);
		this.mapView = mapView;
		iconView = new ImageView(context);
		iconView.setImageDrawable(MapUtils.loadDrawable(getResources(), "/assets/marker_default.png"));
		iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// The listener receives the current map centre, or null when the map view has
					// no map yet.
					clickListener.onPointPickerClick(getPosition());
				}
			}
		});
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows view on the given side of the icon, in place of the view shown before.
	 */
	public void setInfoView(View view, EzMap.PointPickerViewPosition position) {
		if (infoView != null) {
			removeView(infoView);
		}
		infoView = view;
		// A null side falls back to TOP; a null view just removes the previous one.
		this.position = position != null ? position : EzMap.PointPickerViewPosition.TOP;
		if (view != null) {
			addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		requestLayout();
	}

	public GeoPoint getPosition() {
		EzMap map = mapView.getMap();
		// Null while the map view has no map.
		return map != null ? map.getCenter() : null;
	}

	public void setPosition(GeoPoint position) {
		EzMap map = mapView.getMap();
		// Does nothing without a map or when position is null.
		if (map != null && position != null) {
			map.centerAt(position, false);
		}
	}

	public void setDrawable(Drawable icon) {
		iconView.setImageDrawable(icon);
	}

	/**
	 * u and v are fractions of the icon's width and height; that point of the icon sits on the map
	 * centre.
	 */
	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		requestLayout();
	}

	public void setOnPointPickerClickListener(EzMap.OnPointPickerClickListener listener) {
		clickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// After FrameLayout has measured the children, the host takes the full given size unless a
		// dimension is unbounded, so the icon's centre matches the map view's centre.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int iw = iconView.getMeasuredWidth();
		int ih = iconView.getMeasuredHeight();
		// E.g. a 1080 px wide host with a 60 px icon and anchor 0.5 gives ix = 540 - 30 = 510, so
		// the icon's middle sits on the centre; anchorV 1 puts the icon's bottom edge on the
		// centre.
		int ix = (int) ((right - left) / 2 - anchorU * iw);
		int iy = (int) ((bottom - top) / 2 - anchorV * ih);
		iconView.layout(ix, iy, ix + iw, iy + ih);
		if (infoView != null) {
			int cw = infoView.getMeasuredWidth();
			int ch = infoView.getMeasuredHeight();
			// Starts centred on the icon in both directions; the switch then moves one coordinate
			// so the view touches the chosen side, keeping it centred along the other axis.
			int cx = ix + iw / 2 - cw / 2;
			int cy = iy + ih / 2 - ch / 2;
			switch (position) {
			case LEFT:
				cx = ix - cw;
				break;
			case RIGHT:
				cx = ix + iw;
				break;
			case BOTTOM:
				cy = iy + ih;
				break;
			case TOP:
			default:
				cy = iy - ch;
				break;
			}
			infoView.layout(cx, cy, cx + cw, cy + ch);
		}
	}
}
