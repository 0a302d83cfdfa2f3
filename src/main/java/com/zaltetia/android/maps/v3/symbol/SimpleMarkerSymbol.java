package com.zaltetia.android.maps.v3.symbol;

import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * 简单标注点符号类，以基本绘图样式绘制标注点符号，用于3D视图中二维点几何要素渲染。
 * </p>
 * <p>
 * 通过设置或修改颜色等参数或属性，可以设置标注点符号的样式。
 * </p>
 */
public class SimpleMarkerSymbol extends MarkerSymbol {
	private static final long serialVersionUID9 = 1L;
	public static final String TYPE = "zaltetiaSMS";

	public static enum STYLE {
		CIRCLE,	//0
		CROSS,	//1
		DIAMOND,//2
		SQUARE,	//3
		X		//4
	}

	/**
	 * Stays null until setOutline is called. The constructor does not create a default border.
	 */
	private SimpleLineSymbol outline;
	private STYLE style;
	/**
	 * This marker's own color. MarkerSymbol itself holds none.
	 */
	private int color;
	private float size;
	
	protected SimpleMarkerSymbol(JsonNode node) throws Exception {
		super(node);
	}
	
	/**
	 * 构造简单标注点符号。
	 * 
	 * @param color 标注点颜色
	 * @param size 标注点符号大小
	 * @param style 标注点符号样式
	 */
	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		this.color = color;
		// The int size is widened to float and also drives width and height.
		this.size = size;
		this.style = style;
		
		// Simple markers are centred on their point by default.
		setAnchor(0.5f, 0.5f);
		// Bounds are square and equal to size. For example, size 24 gives width 24 and height 24.
		updateSize();
	}

	/**
	 * 获取标注点颜色。
	 * 
	 * @return int 标注点颜色
	 */
	public int getColor() {
		return color;
	}
	
	/**
	 * 获取外边框符号
	 * 
	 * @return 外边框简单线状符号
	 */
	public SimpleLineSymbol getOutline() {
		return outline;
	}

	/**
	 * 获取标注点符号大小
	 * 
	 * @return float 标注点符号大小
	 */
	public float getSize() {
		return size;
	}
	
	/**
	 * 获取标注点符号样式
	 * 
	 * @return 标注点符号样式
	 */
	public STYLE getStyle() {
		return style;
	}
	
	/**
	 * 设置标注点颜色。
	 * 
	 * @param color 标注点颜色
	 * 
	 * @return SimpleMarkerSymbol 简单标注点符号
	 */
	public SimpleMarkerSymbol setColor(int color) {
		this.color = color;
		return this;
	}
	
	/**
	 * 设置多边形标记点外边框符号，为null时使用与标注点同色、宽度为1的线状符号
	 * 
	 * @param outline 标记点外边框符号
	 * @return SimpleMarkerSymbol 简单标注点符号
	 */
	public SimpleMarkerSymbol setOutline(SimpleLineSymbol outline) {
		// A null outline becomes a width-1 line in the marker's current color. A later setColor
		// does not change that line.
		this.outline = outline == null ? new SimpleLineSymbol(this.color, 1.0f) : outline;
		return this;
	}
	
	/**
	 * 设置标注点符号大小。
	 * 
	 * @param size 标注点符号大小
	 * 
	 * @return SimpleMarkerSymbol 简单标注点符号
	 */
	public SimpleMarkerSymbol setSize(float size) {
		this.size = size;
		// Keeps width and height equal to the new size.
		updateSize();
		return this;
	}
	
	/**
	 * 设置标注点符号样式。
	 * 
	 * @param style 标注点符号样式
	 * 
	 * @return SimpleMarkerSymbol 简单标注点符号
	 */
	public SimpleMarkerSymbol setStyle(STYLE style) {
		this.style = style;
		return this;
	}
	
	@Override
	public Object clone() {
		SimpleMarkerSymbol sms = (SimpleMarkerSymbol) super.clone();
		if (sms == null) {
			return null;
		}
		
		sms.style = style;
		sms.color = color;
		sms.size = size;
		// The outline is cloned, so the copy's border is independent of the original.
		sms.outline = outline == null ? null : (SimpleLineSymbol) outline.clone();
				
		return sms;
	}
	
	@Override
	public String toJson() throws Exception {
		return null;
	}

	private void updateSize() {
		setWidth(size);
		setHeight(size);
	}
	
}
