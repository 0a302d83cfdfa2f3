/*
 * Draws a one-centimetre bar with end ticks and a label of the scale value and unit above it.
 * setScale and setUnit only store values; refresh makes them show by updating the content
 * description, requesting a new layout because the label width may change, and redrawing. Sizes
 * derive from screen density, so line width and text size stay the same physical size.
 */
package com.zaltetia.android.maps.v3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 比例尺：一厘米长的标尺，标注其代表的地面距离，如“200米”。
 */
public class ScaleBar extends View {
	private int scale = 0;
	private String unit = null;
	private Paint paint = null;
	private float stroke;

	public ScaleBar(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		stroke = 2 * density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(12 * density);
		paint.setStrokeWidth(stroke);
	}

	public void setScale(int value) {
		scale = value;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Shows the value and unit last set; the label is also the view's content description.
	 */
	public void refresh() {
		setContentDescription(getLabel());
		requestLayout();
		invalidate();
	}

	/**
	 * The text shown over the bar, empty until a unit is set.
	 */
	private String getLabel() {
		// E.g. scale 200 and unit "m" give "200m"; without a unit the label is empty whatever the
		// scale.
		return unit == null ? "" : scale + unit;
	}

	private float barLength() {
		// Pixels in one centimetre horizontally: at an xdpi of 320 that is 320 / 2.54 ≈ 126 px.
		return getResources().getDisplayMetrics().xdpi / 2.54f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// One stroke width is added so the half strokes of the end ticks past each bar end still
		// fit; the height holds one text line and three strokes for the bar and ticks.
		int w = (int) Math.ceil(Math.max(barLength(), paint.measureText(getLabel())) + stroke);
		int h = (int) Math.ceil(paint.getFontSpacing() + 3 * stroke);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() - stroke;
		float x1 = stroke / 2;
		float x2 = x1 + barLength();
		// The baseline sits at -ascent, which is positive, so the top of the text touches the top
		// of the view.
		canvas.drawText(getLabel(), 0, -paint.ascent(), paint);
		canvas.drawLine(x1, y, x2, y, paint);
		// Both ticks rise from the bar by two stroke widths, ending under the label.
		canvas.drawLine(x1, y, x1, y - 2 * stroke, paint);
		canvas.drawLine(x2, y, x2, y - 2 * stroke, paint);
	}
}
