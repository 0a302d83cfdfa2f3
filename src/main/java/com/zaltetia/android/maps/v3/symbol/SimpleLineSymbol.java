package com.zaltetia.android.maps.v3.symbol;

import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * 简单线状符号类，以基本绘图对象渲染线几何（点、线、椭圆、多边形等），用于3D视图二维几何要素的渲染。
 * </p>
 * <p>
 * 通过设置或修改颜色等参数或属性，可以设置线段样式。
 * </p>
 */
public class SimpleLineSymbol extends LineSymbol {
	private static final long serialVersionUID8 = 1L;
	public static final String TYPE = "zaltetiaSLS";

	public static enum STYLE {
		NULL,
		SOLID
	}

	/**
	 * The two-argument constructor leaves this at SOLID.
	 */
	private STYLE style = STYLE.SOLID;
	
	/**
	 * 构造线状符号
	 * 
	 * @param color 线条颜色 
	 * @param width 线条宽度
	 */
	public SimpleLineSymbol(int color, float width) {
		this.setColor(color);
		// Width is stored without a range check, so 0 or negative values are kept as given.
		this.setWidth(width);
	}

	/**
	 * Leaves color and width at 0 and style at SOLID.
	 */
	protected SimpleLineSymbol(JsonNode node) {

	}
	
	/**
	 * 构造线状符号
	 * 
	 * @param color 线条颜色 
	 * @param width 线条宽度
	 * @param style 线条样式
	 */
	public SimpleLineSymbol(int color, float width, STYLE style) {
		this(color, width);
		
		// Set after the chained constructor, so the color and width are already in place.
		this.setStyle(style);
	}
	
	/**
	 * 获取线条样式
	 * 
	 * @return Style 线条样式   
	 */
	public STYLE getStyle() {
		return style;
	}

	/**
	 * 设置线条样式
	 * 
	 * @param style 线条样式
	 *            
	 * @return SimpleLineSymbol 线状符号
	 */
	public SimpleLineSymbol setStyle(STYLE style) {
		this.style = style;
		return this;
	}

	@Override
	public Object clone() {
		SimpleLineSymbol sls = (SimpleLineSymbol) super.clone();
		if (sls == null) {
			return null;
		}

		sls.style = style;

		return sls;
	}
	
	@Override
	public String toJson() throws Exception {
		return null;
	}
}
