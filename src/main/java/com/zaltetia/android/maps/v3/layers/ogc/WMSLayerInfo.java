package com.zaltetia.android.maps.v3.layers.ogc;

import java.util.HashMap;
import java.util.Map;

/**
 * WMS 图层信息
 */
public class WMSLayerInfo {
	/** service */
	private String service = null;
	/** wms版本 */
	private String version = null;
	/** 图片格式 */
	private String format = null;
	/** 地图投影 */
	private String crs = null;
	/** 图层名 */
	private String[] visibleLayers = null;
	/** 图层样式 */
	private String[] styles = null;
	/** 最大图片宽 */
	private int maxWidth = 0;
	/** 最大图片高 */
	private int maxHeight = 0;
	/** 扩展参数 */
	private Map<String, String> extras = null;

	/**
	 * 获取service值(默认为WMS)
	 * 
	 * @return WMS
	 */
	public String getService() {
		// An empty or null value is replaced by the default and stored, so later reads return
		// "WMS".
		if(this.service==null || this.service.length()<=0)
			this.service = "WMS";
		return this.service;
	}

	/**
	 * 设置service值(WMS)
	 * 
	 * @param service
	 *            WMS
	 * @return WMSLayerInfo
	 */
	public WMSLayerInfo setService(String service) {
		this.service = service;
		return this;
	}

	/**
	 * 获取wms版本
	 * 
	 * @return version
	 */
	public String getVersion() {
		// A missing version defaults to "1.3.0" and is stored in the field.
		if(this.version==null || this.version.length()<=0)
			this.version = "1.3.0";
		return this.version;
	}

	/**
	 * 设置wms 版本
	 * 
	 * @param version
	 *            版本
	 * @return WMSLayerInfo
	 */
	public WMSLayerInfo setVersion(String version) {
		this.version = version;
		return this;
	}

	/**
	 * 获取wms图层format(image/png, image/jpeg ...)
	 * 
	 * @return format
	 */
	public String getFormat() {
		// There is no default format. When unset, the request carries the text "null".
		return this.format;
	}

	/**
	 * 设置wms图层format(image/png, image/jpeg ...)
	 * 
	 * @param format
	 *            format
	 * @return WMSLayerInfo
	 */
	public WMSLayerInfo setFormat(String format) {
		this.format = format;
		return this;
	}

	/**
	 * 获取可见图层名
	 * 
	 * @return 可见图层名
	 */
	public String[] getVisibleLayers() {
		return this.visibleLayers;
	}

	/**
	 * 设置可见图层名
	 * 
	 * @param visibleLayers
	 *            可见图层名
	 * @return WMSLayerInfo
	 */
	public WMSLayerInfo setVisibleLayers(String[] visibleLayers) {
		// The array is stored as given. WMSLayer sends nothing when it is null or empty.
		this.visibleLayers = visibleLayers;
		return this;
	}

	/**
	 * 获取wms地图投影
	 * 
	 * @return crs
	 */
	public String getCrs() {
		return this.crs;
	}

	/**
	 * 设置wms地图投影
	 * 
	 * @param crs
	 *            地图投影
	 * @return WMSLayerInfo
	 */
	public WMSLayerInfo setCrs(String crs) {
		this.crs = crs;
		return this;
	}

	/**
	 * 获取wms图层样式
	 * 
	 * @return 图层样式列表
	 */
	public String[] getStyles() {
		return this.styles;
	}

	/**
	 * 设置wms 图层样式
	 * 
	 * @param styles
	 *            图层样式列表
	 * @return WMSLayerInfo
	 */
	public WMSLayerInfo setStyles(String[] styles) {
		// This must hold one entry per visible layer to be sent.
		this.styles = styles;
		return this;
	}

	/**
	 * 获取wms图像最大宽度
	 * 
	 * @return 最大宽度
	 */
	public int getMaxWidth() {
		return this.maxWidth;
	}

	/**
	 * 设置wms图像最大宽度
	 * 
	 * @param maxWidth
	 *            最大宽度
	 * @return WMSLayerInfo
	 */
	public WMSLayerInfo setMaxWidth(int maxWidth) {
		// Zero or a negative value means no limit. The limit takes effect only if maxHeight is
		// also positive.
		this.maxWidth = maxWidth;
		return this;
	}

	/**
	 * 获取wms 图像最大高度
	 * 
	 * @return 最大高度
	 */
	public int getMaxHeight() {
		return this.maxHeight;
	}

	/**
	 * 设置wms图像最大高度
	 * 
	 * @param maxHeight
	 *            最大高度
	 * @return WMSLayerInfo
	 */
	public WMSLayerInfo setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		return this;
	}

	/**
	 * 添加额外参数
	 * 
	 * @param key
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void addExtra(String key, String value) {
		// A pair with a null key or value is ignored. The map is created on first use, so
		// getExtras returns null until then. A repeated key replaces the earlier value.
		if (key != null && value != null) {
			if (extras == null)
				extras = new HashMap<String, String>();
			extras.put(key, value);
		}
	}

	/**
	 * 删除设置的额外参数
	 * 
	 * @param key
	 *            参数名
	 * @return 此key对应的值
	 */
	public String removeExtra(String key) {
		// Returns null when the key was never added or no extras exist.
		if (key != null && extras != null)
			return extras.remove(key);
		return null;
	}

	/**
	 * 获取额外参数
	 * 
	 * @return 额外参数列表
	 */
	public Map<String, String> getExtras() {
		return extras;
	}
}
