/*
 * A fill symbol that adds a STYLE value to the color and outline inherited from FillSymbol. The
 * one-argument constructor delegates with SOLID. clone copies the style onto the copy returned by
 * the parent's clone.
 */
package com.zaltetia.android.maps.v3.symbol;

import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * 简单填充符号类，以基本绘图对象渲染填充面几何（点、线、圆、矩形、多边形等），用于3D视图二维几何要素的渲染。
 * </p>
 * <p>
 * 通过设置或修改颜色等参数或属性，可以设置填充面样式。
 * </p>
 */
public class SimpleFillSymbol extends FillSymbol {
	private static final long serialVersionUID7 = 1L;
	public static final String TYPE = "zaltetiaSFS";

	public static enum STYLE {
		NULL,
		SOLID
	}

	/**
	 * SOLID is only a field default; the two-argument constructor overwrites it with whatever is
	 * passed, including null.
	 */
	private STYLE style = STYLE.SOLID;

	public SimpleFillSymbol(int color, STYLE style) {
		this.setColor(color);
		this.setStyle(style);			
	}

	protected SimpleFillSymbol(JsonNode node) throws Exception {
		super(node);
	}

	/**
	 * 构造填充符号
	 * 
	 * @param color 填充颜色
	 */
	public SimpleFillSymbol(int color) {
		this(color, STYLE.SOLID);
	}
	
	/**
	 * 获取填充符号样式
	 * 
	 * @return Style 填充符号样式
	 */
	public STYLE getStyle() {
		return style;
	}

	/**
	 * 设置填充符号样式
	 * 
	 * @param style 填充符号样式
	 *            
	 * @return SimpleFillSymbol 面状符号
	 */
	public SimpleFillSymbol setStyle(STYLE style) {
		this.style = style;
		return this;
	}

	@Override
	public Object clone() {
		// A null result from the parent's clone is passed on as null.
		SimpleFillSymbol sfs = (SimpleFillSymbol) super.clone();
		if (sfs == null) {
			return null;
		}

		sfs.style = style;

		return sfs;
	}
	
	@Override
	public String toJson() throws Exception {
		return null;
	}
}
