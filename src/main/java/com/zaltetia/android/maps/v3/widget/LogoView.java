/*
 * An image view showing the logo image loaded from the assets.
 */
package com.zaltetia.android.maps.v3.widget;

import android.content.Context;
import android.widget.ImageView;

import com.zaltetia.android.maps.v3.support.MapUtils;

/**
 * 水印：地图左下角的标志。
 */
public class LogoView extends ImageView {
	public LogoView(Context context) {
		super(context);
		setImageDrawable(MapUtils.loadDrawable(getResources(), "/assets/logo.png"));
	}
}
