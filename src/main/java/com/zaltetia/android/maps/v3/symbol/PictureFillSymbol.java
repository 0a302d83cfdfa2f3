package com.zaltetia.android.maps.v3.symbol;

import android.graphics.Color;

import com.zaltetia.android.maps.v3.graphics.BitmapDescriptor;

import org.codehaus.jackson.JsonNode;

/**
 * Package-private, so only code in this package can create it.
 */
class PictureFillSymbol extends FillSymbol {
	private static final long serialVersionUID5 = 1L;

	private BitmapDescriptor picture;
	/**
	 * These are separate from FillSymbol's fields and start at 0 until set.
	 */
	private float width;
	private float height;
	private float offsetX;
	private float offsetY;

	protected PictureFillSymbol(JsonNode node) throws Exception {
		super(node);
	}
	
	public PictureFillSymbol(BitmapDescriptor picture) {
		this.picture = picture;
		// Starts as opaque white (0xFFFFFFFF), so getAlpha returns 255 and setAlpha changes only
		// the alpha byte of white.
		color = Color.argb(255, 255, 255, 255);
	}
	
	public PictureFillSymbol(BitmapDescriptor picture, SimpleLineSymbol outline) {
		this(picture);
		// The outline is assigned after this(picture), so the default color is already set. Any
		// SimpleLineSymbol is accepted as the border.
		this.outline = outline;
	}


	/**
	 * 获取图片对象
	 * 
	 * @return BitmapDescriptor 图片对象
	 */
	public BitmapDescriptor getPicture() {
		return picture;
	}

	/**
	 * 获取填充图片的高度
	 * 
	 * @return float 填充图片的高度
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * 获取填充图片的宽度
	 * 
	 * @return float 填充图片的宽度
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * 获取图片沿X轴偏移
	 * 
	 * @return float 图片沿X轴偏移
	 */
	public float getOffsetX() {
		return offsetX;
	}

	/**
	 * 获取图片沿Y轴偏移
	 * 
	 * @return float 图片沿Y轴偏移
	 */
	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * 设置填充图片的高度
	 * 
	 * @param height 填充图片的高度
	 *               
	 * @return PictureFillSymbol 图片面状符号
	 */
	public PictureFillSymbol setHeight(float height) {
		this.height = height;
		return this;
	}

	/**
	 * 设置填充图片的宽度
	 * 
	 * @param width 填充图片的宽度
	 *              
	 * @return PictureFillSymbol 图片面状符号
	 */
	public PictureFillSymbol setWidth(float width) {
		this.width = width;
		return this;
	}

	/**
	 * 设置图片沿X轴偏移
	 * 
	 * @param offsetX 图片沿X轴偏移
	 *                
	 * @return PictureFillSymbol 图片面状符号
	 */
	public PictureFillSymbol setOffsetX(float offsetX) {
		this.offsetX = offsetX;
		return this;
	}

	/**
	 * 设置图片沿Y轴偏移
	 * 
	 * @param offsetY 图片沿Y轴偏移
	 *               
	 * @return PictureFillSymbol 图片面状符号
	 */
	public PictureFillSymbol setOffsetY(float offsetY) {
		this.offsetY = offsetY;
		return this;
	}

	@Override
	public Object clone() {
		PictureFillSymbol pfs = (PictureFillSymbol) super.clone();
		if (pfs == null) {
			return null;
		}
		
		pfs.width = width;
		pfs.height = height;
		pfs.offsetX = offsetX;
		pfs.offsetY = offsetY;
		// The copy receives the result of picture.clone() instead of the same reference; a null
		// picture stays null.
		pfs.picture = picture == null ? null : picture.clone();

		return pfs;
	}

	@Override
	public String toJson() throws Exception {
		return null;
	}
}
