/*
 * Places text labels beside point graphics so that no label overlaps any point symbol or any label
 * placed before it. Every list entry must be a GraphicPair. A first pass unions the screen regions
 * of all point symbols into occupiedRegion. A second pass dispatches each pair by geometry type
 * and collects the labels that found room. Each accepted label's region joins occupiedRegion, so
 * pairs earlier in the list win conflicts.
 */
package com.zaltetia.android.maps.v3.graphics;

import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Region.Op;

import com.zaltetia.android.maps.v3.MapContext;
import com.zaltetia.android.maps.v3.geometry.GeoLineString;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.GeoPolygon;
import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.symbol.TextSymbol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 图形要素的标签冲突过滤器.
 * <p>
 * 此类完成图形要素的标签碰撞监测后的自动放置功能.
 * </p>
 */
public class LabelCollisionFilter implements GraphicsFilter {
	/**
	 * Union of the screen areas already taken during the current filter call; it is reset at the
	 * start of each call and grows as symbols and labels are placed.
	 */
	private Region occupiedRegion = new Region();
	/**
	 * Scratch region reused by every collision test to hold the intersection; only whether it is
	 * empty matters.
	 */
	private Region textRegion = new Region();

	@Override
	public List<Graphic> filter(List<Graphic> pairedGraphics, MapContext context) {
		List<Graphic> graphicsOfOptimizered = null;
		
		// Null or empty input, or a missing context, yields null rather than an empty list.
		if (pairedGraphics == null
				|| pairedGraphics.size() <= 0
				|| context == null) {
			return null;
		}
		occupiedRegion.setEmpty();
		
		GraphicRenderer engine = GraphicRenderer.getInstance();

		Graphic graphic = null;
		Geometry geometry = null;
		// 准备好初始数据
		for (Graphic g : pairedGraphics) {
			graphic = ((GraphicPair)g).getGraphic();
			geometry = graphic.getGeometry();
			if (geometry == null) {
				continue;
			}
			
			if (geometry instanceof GeoPoint) {
				Region symbolRegion = engine.getSymbolRegion(graphic, context);
				if (symbolRegion == null) {
					continue;
				}
				occupiedRegion.op(symbolRegion, Op.UNION);
			}
		}
		
		// 编排标签位置
		graphicsOfOptimizered = new CopyOnWriteArrayList<Graphic>();
		Graphic label = null;
		Graphic graphicOfOptimizered = null;
		// The result holds the label graphics returned by the placement methods, not the pairs; a
		// pair whose placement returns null is dropped.
		for (Graphic g : pairedGraphics) {
			graphicOfOptimizered = null;
			
			GraphicPair pair = (GraphicPair)g;
			label = pair.getLabel();
			graphic = pair.getGraphic();
			geometry = graphic.getGeometry();
            if (geometry instanceof GeoPoint) {
            	graphicOfOptimizered = placeLabel(graphic, label, occupiedRegion, context);
            } else if (geometry instanceof GeoLineString) {
            	graphicOfOptimizered = placeLine(graphic, label, occupiedRegion, context);
            } else if (geometry instanceof GeoPolygon) {
            	graphicOfOptimizered = placePolygon(graphic, label, occupiedRegion, context);
            }
            if (graphicOfOptimizered != null) {
            	graphicsOfOptimizered.add(graphicOfOptimizered);
            }
		}
		
		return graphicsOfOptimizered;
	}
	
	/**
	 * 放置点要素的标签.
	 * @return 成功放置返回符号；否则返回null
	 */
	private Graphic placeLabel(Graphic marker, Graphic text,
			Region region, MapContext context) {
		GraphicRenderer engine = GraphicRenderer.getInstance();
		
		// 准备好marker的占有区域
        Region rgn = engine.getSymbolRegion(marker, context);
        // A missing symbol region gives an empty Rect, so both half-sizes are 0 and every
        // candidate position is anchored on the point itself.
        Rect bounds = rgn == null ? new Rect() : rgn.getBounds();
        int w = bounds.width();
        int h = bounds.height();
        int w_2 = w/2;
        int h_2 = h/2;

        TextSymbol textSymbol = (TextSymbol)text.getSymbol();
        // Anchor (0, 0.5) with an X offset of half the marker width puts the label's left-middle
        // at the marker's right edge; for a 40x20 marker, w_2 = 20 and h_2 = 10. The later tries
        // mirror this to the left edge, then use offsets of +h_2 and -h_2 on the vertical axis.
        textSymbol.setAnchor(0, 0.5f);
        textSymbol.setOffsetX(w_2);
        textSymbol.setOffsetY(0);
        // 对标签在四个方位上都要进行冲突检测
        Region regionOfText = engine.getSymbolRegion(text, context);
        if (regionOfText != null) {
        	textRegion.setEmpty();
            // Region.op returns whether the resulting intersection is non-empty, so false means no
            // overlap; the label's area is then reserved and the label returned.
            if (!textRegion.op(region, regionOfText, Op.INTERSECT)) {
            	region.op(regionOfText, Op.UNION);
                return text;
            }
        }
        
        textSymbol.setAnchor(1, 0.5f);
        textSymbol.setOffsetX(-w_2);
        textSymbol.setOffsetY(0);
        regionOfText = engine.getSymbolRegion(text, context);
        if (regionOfText != null) {
        	textRegion.setEmpty();
            if (!textRegion.op(region, regionOfText, Op.INTERSECT)) {
            	region.op(regionOfText, Op.UNION);
                return text;
            }
        }
        
        textSymbol.setAnchor(0.5f, 1);
        textSymbol.setOffsetX(0);
        textSymbol.setOffsetY(h_2);
        regionOfText = engine.getSymbolRegion(text, context);
        if (regionOfText != null) {
        	textRegion.setEmpty();
            if (!textRegion.op(region, regionOfText, Op.INTERSECT)) {
            	region.op(regionOfText, Op.UNION);
                return text;
            }
        }
        
        textSymbol.setAnchor(0.5f, 0);
        textSymbol.setOffsetX(0);
        textSymbol.setOffsetY(-h_2);
        regionOfText = engine.getSymbolRegion(text, context);
        if (regionOfText != null) {
        	textRegion.setEmpty();
            if (!textRegion.op(region, regionOfText, Op.INTERSECT)) {
            	region.op(regionOfText, Op.UNION);
                return text;
            }
        }
        
        // When all four tries collide, the symbol keeps the last tried anchor and offsets.
        return null;
	}
	
	/**
	 * 放置线要素的标签.
	 * @return 成功放置返回符号；否则返回null
	 */
	private Graphic placeLine(Graphic line, Graphic text,
			Region region, MapContext context) {
		return null;
	}
	
	/**
	 * 放置面要素的标签.
	 * @return 成功放置返回符号；否则返回null
	 */
	private Graphic placePolygon(Graphic polygon, Graphic text,
			Region region, MapContext context) {
		return null;
	}
}
