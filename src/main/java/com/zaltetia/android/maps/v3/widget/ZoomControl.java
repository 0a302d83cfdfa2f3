/*
 * A vertical pair of zoom-in and zoom-out image buttons; the buttons are exposed so their click
 * actions can be attached by the code that owns the control.
 */
package com.zaltetia.android.maps.v3.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zaltetia.android.maps.v3.support.MapUtils;

/**
 * 缩放控件：放大、缩小两个按钮，点击动作由MapView设置。
 */
public class ZoomControl extends LinearLayout {
	private ImageButton zoomInButton = null;
	private ImageButton zoomOutButton = null;

	public ZoomControl(Context context) {
		super(context);
		setOrientation(VERTICAL);
		zoomInButton = new ImageButton(context);
		zoomInButton.setImageDrawable(MapUtils.loadDrawable(getResources(), "/assets/zoom_in.png"));
		zoomInButton.setContentDescription("放大");
		addView(zoomInButton);
		zoomOutButton = new ImageButton(context);
		zoomOutButton.setImageDrawable(MapUtils.loadDrawable(getResources(), "/assets/zoom_out.png"));
		zoomOutButton.setContentDescription("缩小");
		addView(zoomOutButton);
	}

	/**
	 * Returns the button itself, so listeners set on it act on the shown control.
	 */
	public ImageButton getZoomInButton() {
		return zoomInButton;
	}

	public ImageButton getZoomOutButton() {
		return zoomOutButton;
	}
}
