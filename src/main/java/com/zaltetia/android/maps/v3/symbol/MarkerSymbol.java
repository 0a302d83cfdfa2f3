package com.zaltetia.android.maps.v3.symbol;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * 标注点符号类，标注点要素的标注符号的基类。
 * </p>
 * <p>
 * 具体实现可以参考SimpleMarkerSymbol、PictureMarkerSymbol和TextSymbol类。
 * </p>
 */
public abstract class MarkerSymbol extends Symbol {
	private static final long serialVersionUID4 = 1L;

	//与具体符号有关
	float width;
	float height;
	//旋转角度
	float angle;
	//锚点位置，取值范围0-1
	float anchorU;
	float anchorV;
	//偏移
	float offsetX;
	float offsetY;
	//是否平贴在地图上、是否为透视符号
	boolean flat = false;
	boolean perspective = true;

	public MarkerSymbol() {

	}
	
	protected MarkerSymbol(JsonNode node) throws Exception {
		
	}

	/**
	 * 获取标注符号相对标注点的旋转角度。
	 * 
	 * @return float 标注符号相对标注点的旋转角度
	 */
	public float getAngle() {
		return angle;
	}
	
	/**
	 * 获取标注符号相对标注点的U轴坐标，用面状符号左上角0点的百分比表示。
	 * 
	 * @return float 标注符号相对标注点的U轴百分比坐标
	 */
	public float getAnchorU() {
		return anchorU;
	}
	
	/**
	 * 获取标注符号相对标注点的V轴坐标，用面状符号左上角0点的百分比表示。
	 * 
	 * @return float 标注符号相对标注点的V轴百分比坐标
	 */
	public float getAnchorV() {
		return anchorV;
	}
	
	/**
	 * 获取标注符号宽度。
	 * 
	 * @return float 标注符号宽度
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * 获取标注符号高度。
	 * 
	 * @return float 标注符号高度
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * 获取X轴偏移量。
	 * 
	 * @return float X轴偏移量
	 */
	public float getOffsetX() {
		return offsetX;
	}

	/**
	 * 获取Y轴偏移量。
	 * 
	 * @return float Y轴偏移量
	 */
	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * 返回符号是否平贴在地图上。平贴在地图上的符号被遮挡时只显示地图不显示场景，不平贴在地图上的符号被遮挡时同时显示地图和场景。
	 * 
	 * @return boolean. <ul>
	 *         <li>true：则表示平贴在地图上。</li>
	 *         <li>false：则表示不平贴在地图上。</li>
	 *         </ul>
	 */
	public boolean isFlat() {
		return flat;
	}

	/**
	 * 返回是否为透视符号，即距离不同大小不一样，或者统一。
	 * 
	 * @return boolean. <ul>
	 *         <li>true：为透视符号，即包含物理尺寸。</li>
	 *         <li>false：为正常的符号。</li>
	 *         </ul>
	 */
	public boolean isPerspective() {
		return perspective;
	}

	/**
	 * 设置标注符号相对标注点的旋转角度。
	 * 
	 * @param angle 标注符号相对标注点的旋转角度
	 *           
	 * @return MarkerSymbol 标注点符号
	 */
	public MarkerSymbol setAngle(float angle) {
		this.angle = angle;
		return this;
	}
	
	/**
	 * 设置标注符号相对标注点的水平坐标，用面状符号左上角0点的百分比表示。超出0-1范围的值会被限制到0-1之间。
	 * <br>例如：SimpleMarkerSymbol(width=100，height=100)，那么setAnchor(0.5f,0.5f)表示标注点平面位置与标注点几何图形的中心点重合；
	 * <br>setAnchor(0.f,0.f)表示标注点平面位置与标注点左上角重合；setAnchor(1.f,1.f)表示标注点平面位置与标注点右下角重合。
	 * 
	 * @param anchorU 标注符号相对标注点的U轴坐标，用面状符号左上角0点的百分比表示
	 * @param anchorV 标注符号相对标注点的V轴坐标，用面状符号左上角0点的百分比表示
	 *               
	 * @return MarkerSymbol 标注点符号
	 */
	public MarkerSymbol setAnchor(float anchorU, float anchorV) {
		// Each anchor component is clamped to 0..1. For example, setAnchor(-0.2f, 1.5f) stores (0,
		// 1). NaN passes through unchanged because every comparison with NaN is false.
		if (anchorU < 0) {
			anchorU = 0;
		}
		if (anchorU > 1) {
			anchorU = 1;
		}

		if (anchorV < 0) {
			anchorV = 0;
		}
		if (anchorV > 1) {
			anchorV = 1;
		}

		this.anchorU = anchorU;
		this.anchorV = anchorV;
		return this;
	}

	/**
	 * 设置X轴偏移量
	 * 
	 * @param offsetX X轴偏移量
	 *              
	 * @return MarkerSymbol 标注点符号
	 */
	public MarkerSymbol setOffsetX(float offsetX) {
		this.offsetX = offsetX;
		return this;
	}

	/**
	 * 设置Y轴偏移量
	 * 
	 * @param offsetY Y轴偏移量
	 *              
	 * @return MarkerSymbol 标注点符号
	 */
	public MarkerSymbol setOffsetY(float offsetY) {
		this.offsetY = offsetY;
		return this;
	}

	/**
	 * 设置符号是否平贴在地图上。
	 * 
	 * @param flat <ul>
	 *            <li>true：平贴在地图上。平贴在地图上的符号被遮挡时只显示地图不显示场景。</li>
	 *            <li>false：不平贴在地图上。不平贴在地图上的符号被遮挡时同时显示地图和场景。</li>
	 *            </ul>
	 *            
	 * @return MarkerSymbol 标注点符号
	 */
	public MarkerSymbol setFlat(boolean flat) {
		this.flat = flat;
		return this;
	}

	/**
	 * 设置符号是否为透视效果。
	 * 
	 * @param perspective <ul>
	 *            <li>true：为透视符号，符号含物理尺寸。</li>
	 *            <li>false：为正常符号。</li>
	 *            </ul>
	 *            
	 * @return MarkerSymbol 标注点符号
	 */
	public MarkerSymbol setPerspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	@Override
	public Object clone() {
		// Null means base cloning failed and is passed on. Otherwise every marker field is copied
		// so subclasses only add their own.
		MarkerSymbol ms = (MarkerSymbol) super.clone();
		if (ms == null) {
			return null;
		}
		
		ms.width = width;
		ms.height = height;
		ms.angle = angle;
		ms.anchorU = anchorU;
		ms.anchorV = anchorV;
		ms.offsetX = offsetX;
		ms.offsetY = offsetY;
		ms.flat = flat;
		ms.perspective = perspective;

		return ms;
	}

	void writeJson(JsonGenerator jsonGenerator) throws Exception {
		
	}

	/**
	 * 设置符号宽。
	 * 
	 * @param width 标注符号宽度
	 */
	protected void setWidth(float width) {
		// Protected so callers cannot set a size that disagrees with the size the subclass
		// derives.
		this.width = width;
	}
	
	/**
	 * 设置符号高。
	 * 
	 * @param height 标注符号高度
	 */
	protected void setHeight(float height) {
		this.height = height;
	}
}
