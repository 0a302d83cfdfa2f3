package com.zaltetia.android.maps.v3.symbol;

import android.graphics.Color;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * 填充符号类，所有面几何要素的填充符号的基类。
 * </p>
 * <p>
 * 具体实现可以参考SimpleFillSymbol和PictureFillSymbol类。
 * </p>
 */
public abstract class FillSymbol extends Symbol {
	private static final long serialVersionUID2 = 1L;

	int color;
	LineSymbol outline;

	public FillSymbol() {

	}

	protected FillSymbol(JsonNode node) throws Exception {

	}

	/**
	 * 获取填充透明度
	 * 
	 * @return int 填充透明度
	 */
	public int getAlpha() {
		return Color.alpha(color);
	}

	/**
	 * 获取填充颜色
	 * 
	 * @return int 填充颜色
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 获取外边框符号
	 * 
	 * @return LineSymbol 外边框符号
	 */
	public LineSymbol getOutline() {
		return outline;
	}

	/**
	 * 设置填充透明度
	 * 
	 * @param alpha 填充透明度，取值范围：0-255
	 *           
	 * @return FillSymbol 面状符号
	 */
	public FillSymbol setAlpha(int alpha) {
		// Only the alpha byte changes and RGB is kept. For example, color 0xFF336699 with
		// setAlpha(128) becomes 0x80336699.
		color = Color.argb(alpha, Color.red(color), Color.green(color),
				Color.blue(color));
		return this;
	}

	/**
	 * 设置填充颜色
	 * 
	 * @param color 填充颜色
	 *            
	 * @return FillSymbol 面状符号
	 */
	public FillSymbol setColor(int color) {
		this.color = color;
		return this;
	}

	/**
	 * 设置外边框符号
	 * 
	 * @param outline 外边框符号
	 *                
	 * @return FillSymbol 面状符号
	 */
	public FillSymbol setOutline(LineSymbol outline) {
		this.outline = outline;
		return this;
	}
	
	@Override
	public Object clone() {
		FillSymbol fs = (FillSymbol) super.clone();
		// Symbol.clone returns null if cloning fails, and that null is passed on.
		if (fs == null) {
			return null;
		}

		fs.color = color;
		// The outline is cloned, so changing the copy's border leaves the original's untouched.
		fs.outline = outline == null ? null : (LineSymbol) outline.clone();

		return fs;
	}
	
	void writeJson(JsonGenerator jsonGenerator) throws Exception {
		
	}
}
