package com.zaltetia.android.maps.v3.symbol;

import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * 文字符号类，渲染文字标注点的标记点方式，参数包括设置加粗等。
 * </p>
 * <p>
 * 通过设置或修改文字样式等参数或属性，可以设置文字标注样式。
 * </p>
 */
public class TextSymbol extends MarkerSymbol {
	private static final long serialVersionUID10 = 1L;
	public static final String TYPE = "zaltetiaTS";

	private String text;
	private int size;
	private Typeface typeface;
	private int color;
	/**
	 * clone does not replace this, so a copy shares the same Paint with the original.
	 */
	private Paint paint;
	private int bgColor;

	protected TextSymbol(JsonNode node) throws Exception {
		super(node);
		this.paint = new Paint();
	}
	/**
	 *  构造文字标注点。
	 *  
	 * @param text 需标注的文字
	 * @param size 字号大小
	 * @param color 字体颜色
	 * @param typeface 字体样式
	 */
	public TextSymbol(String text, int size, int color, Typeface typeface) {
		// The default anchor (0, 0.5) puts the text's left edge, at mid-height, on the point.
		this(text, size, color, typeface, 0.f, 0.5f);
	}
	
	/**
	 * 构造文字标注点。
	 * 
	 * @param text 需标注的文字
	 * @param size 字号大小
	 * @param color 字体颜色
	 * @param typeface 字体样式
	 * @param anchorU 标注属性相对标注点的U轴百分比坐标
	 * @param anchorV 标注属性相对标注点的V轴百分比坐标
	 */
	public TextSymbol(String text, int size, int color, Typeface typeface, float anchorU, float anchorV) {
		this.text = text;
		this.size = size;
		this.typeface = typeface;
		this.color = color;
		this.setAnchor(anchorU, anchorV);
		
		// The Paint must exist before updateBounds, which configures and measures with it.
		this.paint = new Paint();
		updateBounds();
	}

	/**
	 * 获取需标注的文字内容。
	 * 
	 * @return String 需标注的文字内容
	 */
	public String getText() {
		return text;
	}

	/**
	 * 设置需标注的文字内容。
	 * 
	 * @param text 需标注的文字内容
	 * 
	 * @return TextSymbol 文字标注符号类
	 */
	public TextSymbol setText(String text) {
		this.text = text;
		updateBounds();
		return this;
	}

	/**
	 * 获取字号大小
	 * 
	 * @return int 字号大小
	 */
	public int getSize() {
		return size;
	}

	/**
	 * 设置字号大小
	 * 
	 * @param size 字号大小
	 * 
	 * @return TextSymbol 文字标注符号类
	 */
	public TextSymbol setSize(int size) {
		this.size = size;
		updateBounds();
		return this;
	}

	/**
	 * 获取字体颜色
	 * 
	 * @return int 字体颜色
	 */
	public int getColor() {
		return color;
	}
	
	/**
	 * 设置字体颜色
	 * 
	 * @param color 字体颜色
	 * 
	 * @return TextSymbol 文字标注符号类
	 */
	public TextSymbol setColor(int color) {
		this.color = color;
		// Color does not change text size, so the bounds are not recomputed.
		return this;
	}
	
	/**
	 * 获取字体样式
	 * 
	 * @return Typeface 字体样式
	 */
	public Typeface getTypeface() {
		return typeface;
	}

	/**
	 * 设置字体样式。
	 * 
	 * @param typeface 字体样式
	 * 
	 * @return TextSymbol 文字标注符号类
	 */
	public TextSymbol setTypeface(Typeface typeface) {
		this.typeface = typeface;
		updateBounds();
		return this;
	}
	
	/**
	 * 获取背景颜色
	 * 
	 * @return int 背景颜色
	 */
	public int getBgColor() {
		return bgColor;
	}
	
	/**
	 * 设置背景颜色
	 * 
	 * @param color 背景颜色
	 * 
	 * @return TextSymbol 文字标注符号类
	 */
	public TextSymbol setBgColor(int color) {
		this.bgColor = color;
		return this;
	}

	@Override
	public Object clone() {
		TextSymbol ts = (TextSymbol) super.clone();
		if (ts == null) {
			return null;
		}
		
		if (text != null) {
			// Typeface is rebuilt from the same face and style below. Paint is not replaced.
			ts.text = new String(text);
		}
		
		ts.color = color;
		ts.size = size;
		ts.bgColor = bgColor;
		
		ts.typeface = typeface == null ? null : Typeface.create(typeface, typeface.getStyle());
		return ts;
	}

	@Override
	public String toJson() throws Exception {
		return null;
	}
	
	private void updateBounds() {
		// Null text leaves width and height unchanged, which is 0 right after construction.
		if (text == null) {
			return;
		}
		
		//计算宽高
		paint.setAntiAlias(true);
		paint.setColor(color); 
		paint.setTextSize(size); 
		paint.setTypeface(typeface);
		paint.setTextAlign(Align.LEFT);   
		
		int w = 0, h = 0;
		// Each line gets 5 pixels added to its width, and 5 pixels separate consecutive lines.
		int gap = 5;
		
		//按换行拆分，逐行累计
		String[] texts = text.split("\r\n");
		Rect rect = new Rect();
		for (String line : texts) {
			paint.getTextBounds(line, 0, line.length(), rect);
			int lineWidth = rect.width() + gap;
			if (lineWidth > w) {
				w = lineWidth;
			}
			
			h += rect.height();
		}	
		
		// There is one gap fewer than lines. For example, 3 lines add 2 × 5 = 10.
		h += (texts.length -1) * gap;
				
		FontMetrics fm = paint.getFontMetrics();
		// rect still holds the last line's bounds. The font height (ascent plus descent) replaces
		// that line's tight height. For example, ascent -20, descent 5 and last height 18 add 7.
		h = (int) (h + (Math.abs(fm.ascent) + Math.abs(fm.descent) - rect.height()));
		setWidth(w);
		setHeight(h);
	}
}
