/*
 * A button showing the location icon while enabled and a separate disabled icon otherwise; what a
 * tap does is set from outside.
 */
package com.zaltetia.android.maps.v3.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import com.zaltetia.android.maps.v3.support.MapUtils;

/**
 * 我的位置按钮：添加定位图层后可用，点击时地图移到当前位置（由MapView设置）。不可用时显示为灰色。
 */
public class LocationMarkerView extends ImageButton {
	public LocationMarkerView(Context context) {
		super(context);
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_enabled }, MapUtils.loadDrawable(getResources(), "/assets/location.png"));
		// A drawable's state list picks the first matching entry and the empty set matches every
		// state, so this entry must come after the enabled one.
		icon.addState(new int[0], MapUtils.loadDrawable(getResources(), "/assets/location_disabled.png"));
		setImageDrawable(icon);
		setContentDescription("我的位置");
	}
}
