package com.zaltetia.android.maps.v3.layers;

import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.MapRenderer;

/**
 * 地图层的实用方法。
 * 此类提供绘制、更新地图层和设置地图层的地图表面的功能。
 */
public class LayerUtils {
	
	/**
	 * 通过地图上下文绘制地图层。
	 * @param layer 要绘制的地图层
	 * @param dc 地图上下文
	 */
	public static void drawLayer(Layer layer, DrawContext dc) {
		// Same-package access lets callers reach Layer's draw, update and setMapSurface. A null
		// layer is ignored silently.
		if(layer != null)
			layer.draw(dc);
	}
	
	/**
	 * 通过地图上下文更新地图层。
	 * @param layer 要更新的地图层
	 * @param dc 地图上下文
	 */
	public static void updateLayer(Layer layer, DrawContext dc) {
		if(layer != null)
			layer.update(dc);
	}
	
	/**
     * 设置地图层使用的地图表面。
	 * @param layer 地图层
	 * @param mapSurface 地图表面
	 */
	public static void setLayerSurface(Layer layer, MapRenderer mapSurface) {
		if(layer != null)
			layer.setMapSurface(mapSurface);
	}

}
