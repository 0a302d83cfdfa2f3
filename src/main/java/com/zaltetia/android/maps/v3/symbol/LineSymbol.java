package com.zaltetia.android.maps.v3.symbol;

import android.graphics.Color;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * 线状符号类，所有线几何要素的填充符号的基类。
 * </p>
 * <p>
 * 具体实现可以参考SimpleLineSymbol类。
 * </p>
 */
public abstract class LineSymbol extends Symbol {
	private static final long serialVersionUID3 = 1L;

	int color;
	float width;
	boolean antiAlias;

	public LineSymbol() {

	}

	protected LineSymbol(JsonNode node) throws Exception {

	}

	/**
	 * 获取线条透明度
	 * 
	 * @return int 线条透明度
	 */
	public int getAlpha() {
		return Color.alpha(color);
	}

	/**
	 * 获取线条颜色
	 * 
	 * @return int 线条颜色
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 获取线条宽度
	 * 
	 * @return float 线条宽度
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * 是否抗锯齿
	 * 
	 * @return boolean 是如抗锯齿
	 */
	public boolean isAntiAlias() {
		return antiAlias;
	}

	/**
	 * 设置线条透明度
	 * 
	 * @param alpha 线条透明度，取值范围：0-255
	 *              
	 * @return LineSymbol 线状符号
	 */
	public LineSymbol setAlpha(int alpha) {
		// Only the alpha byte changes and RGB is kept. For example, 0xFF00FF00 with setAlpha(0)
		// becomes 0x0000FF00, which is fully transparent green.
		color = Color.argb(alpha, Color.red(color), Color.green(color),
				Color.blue(color));
		return this;
	}

	/**
	 * 开启或关闭抗锯齿效果
	 * 
	 * @param aa 是否抗锯齿
	 *           
	 * @return LineSymbol 线状符号
	 */
	public LineSymbol setAntiAlias(boolean aa) {
		antiAlias = aa;
		return this; 
	}
	
	/**
	 * 设置线条颜色
	 * 
	 * @param color 线条颜色
	 *           
	 * @return LineSymbol 线状符号
	 */
	public LineSymbol setColor(int color) {
		this.color = color;
		return this;
	}

	/**
	 * 设置线条宽度
	 * 
	 * @param width 线条宽度
	 *            
	 * @return LineSymbol 线状符号
	 */
	public LineSymbol setWidth(float width) {
		this.width = width;
		return this;
	}

	@Override
	public Object clone() {
		LineSymbol ls = (LineSymbol) super.clone();
		// A null from Symbol.clone means cloning failed, and it is passed on unchanged.
		if (ls == null) {
			return null;
		}
		
		// These primitive fields were already copied by Object.clone. The assignments keep the
		// copy explicit.
		ls.color = color;
		ls.width = width;
		ls.antiAlias = antiAlias;

		return ls;
	}

	void writeJson(JsonGenerator jsonGenerator) throws Exception {

	}
}
