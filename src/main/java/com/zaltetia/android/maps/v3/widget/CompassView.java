/*
 * Draws a compass needle that turns opposite to the map rotation and is squashed vertically by the
 * cosine of the tilt, both about the view's centre. The setters only store the angles; they show
 * at the next draw. With no needle image the view measures to zero size and draws nothing.
 */
package com.zaltetia.android.maps.v3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltetia.android.maps.v3.support.MapUtils;

/**
 * 指南针：指针指向地图的北方。地图旋转时指针随之转动，倾斜时指针按倾角缩短。
 */
public class CompassView extends View {
	private Drawable needle = null;
	private float rotation = 0f;
	private float tilt = 0f;

	public CompassView(Context context) {
		super(context);
		needle = MapUtils.loadDrawable(getResources(), "/assets/compass.png");
	}

	public void setMapRotation(float degrees) {
		rotation = degrees;
	}

	public void setMapTilt(float degrees) {
		tilt = degrees;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = needle != null ? needle.getIntrinsicWidth() : 0;
		int h = needle != null ? needle.getIntrinsicHeight() : 0;
		// Math.max guards against a drawable reporting -1 for having no intrinsic size.
		setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec), resolveSize(Math.max(h, 0), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (needle == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Save and restore keep the rotation and scale from reaching anything drawn after the
		// needle.
		canvas.save();
		// The map turns counter-clockwise on screen for a positive rotation, and so does north.
		canvas.rotate(-rotation, cx, cy);
		// E.g. a tilt of 60 degrees scales the height by cos 60° = 0.5, drawing the needle half as
		// tall.
		canvas.scale(1f, (float) Math.cos(Math.toRadians(tilt)), cx, cy);
		needle.setBounds(0, 0, getWidth(), getHeight());
		needle.draw(canvas);
		canvas.restore();
	}
}
