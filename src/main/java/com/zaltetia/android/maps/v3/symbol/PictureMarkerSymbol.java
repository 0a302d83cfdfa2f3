/*
 * Draws a marker from a BitmapDescriptor. The public constructors store the picture, set an anchor
 * that setAnchor clamps to 0–1, and then copy the picture's size into the marker's width and
 * height. setPicture repeats that size copy. toJson returns null.
 */
package com.zaltetia.android.maps.v3.symbol;

import com.zaltetia.android.maps.v3.graphics.BitmapDescriptor;

import java.io.IOException;
import java.net.MalformedURLException;

import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * 图片标注点符号类，以图片显示样式绘制标记点符号的类。
 * </p>
 * <p>
 * 通过设置或修改图片参数或属性，可以设置标注点符号的样式。
 * </p>
 */
public class PictureMarkerSymbol extends MarkerSymbol {
	private static final long serialVersionUID6 = 1L;
	public static final String TYPE = "zaltetiaPMS";

	BitmapDescriptor picture;
	String pictureUrl;

	protected PictureMarkerSymbol(JsonNode node) throws Exception {
		super(node);
	}

	/**
	 * 构造图片标注点符号。
	 * 
	 * @param picture 标注点图片
	 */
	public PictureMarkerSymbol(BitmapDescriptor picture) {
		// The default anchor of (0.5, 0.5) puts the picture's centre on the point.
		this(picture, 0.5f, 0.5f);
	}
	
	/**
	 * 构造图片标注点符号。
	 * 
	 * @param picture 标注点图片
	 * @param anchorU 标注点的水平坐标，用面状符号左上角0点的百分比表示
	 * @param anchorV 标注点的垂直坐标，用面状符号左上角0点的百分比表示
	 */
	public PictureMarkerSymbol(BitmapDescriptor picture, float anchorU, float anchorV) {
		this.picture = picture;
		this.setAnchor(anchorU, anchorV);
		updateSize();
	}
	
	/**
	 * Only the URL text is stored here; picture stays null, so width and height keep their zero
	 * defaults.
	 */
	protected PictureMarkerSymbol(String pictureUrl) throws MalformedURLException, IOException {
		this.pictureUrl = pictureUrl;
	}
	
	
	
	/**
	 * 获取标注点图片对象
	 * 
	 * @return BitmapDescriptor 图片对象
	 */
	public BitmapDescriptor getPicture() {
		return picture;
	}
	
	/**
	 * 设置标注点图片对象
	 * 
	 * @param picture 标注点图片
	 * @return 图片标注点符号
	 */
	public PictureMarkerSymbol setPicture(BitmapDescriptor picture) {
		this.picture = picture;		
		updateSize();
		return this;
	}

	@Override
	public Object clone() {
		PictureMarkerSymbol pms = (PictureMarkerSymbol) super.clone();
		if (pms == null) {
			return null;
		}
		
		pms.pictureUrl = pictureUrl == null ? null : new String(pictureUrl);
		// The copy gets the result of picture.clone() rather than the same descriptor.
		pms.picture = picture == null ? null : picture.clone();

		return pms;
	}

	@Override
	public String toJson() throws Exception {
		return null;
	}
	
	private void updateSize() {
		// With a null picture the old width and height are kept, so setPicture(null) leaves the
		// previous size in place.
		if (picture != null) { 
			setWidth(picture.getWidth());
			setHeight(picture.getHeight());
		}
	}
	
}
