/*
 * Fires each graphic's graphicChangedAction and returns the same graphic unchanged.
 */
package com.zaltetia.android.maps.v3.graphics;

/**
 * 变更通知过滤器.
 */
final class ChangeNotifyFilter implements GraphicFilter {
	@Override
	public Graphic filter(Graphic graphic) {
		graphic.graphicChangedAction();
		return graphic;
	}
}
