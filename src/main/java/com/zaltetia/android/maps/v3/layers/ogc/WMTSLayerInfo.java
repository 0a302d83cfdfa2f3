/*
 * Holds the parameters that describe one WMTS layer request as plain strings, plus an optional map
 * of caller-defined extra fields. Each setter stores its argument unchanged and returns this
 * object, so calls can be chained, for example new
 * WMTSLayerInfo().setLayerName("a").setFormat("image/png"). Only getService and getVersion supply
 * defaults, and they write the default back into the field when it is first read. The extras map
 * is created only when the first valid pair is added, so it stays null until then.
 */
package com.zaltetia.android.maps.v3.layers.ogc;

import java.util.HashMap;
import java.util.Map;

/**
 * WMTS影像服务信息，包含编码慢地图影像的参数，与WMTS慢地图（影像）图层配合使用以指定需要请求并显示哪些慢地图。
 */
public class WMTSLayerInfo {
	private String service;
	private String version;
	private String layerName;
	private String style;
	private String format;
	private String tileMatrixSet;
	private String wellKnownScaleSet;
	private String getEncoding;
	/**
	 * Null until addExtra first stores a pair; getExtras hands out this field itself, so it
	 * returns null before then, and changes made through the returned map change this object.
	 */
	private Map<String, String> extras;

	/**
	 * 获取WMTS地图服务的名称，未设置时为"WMTS"
	 * 
	 * @return WMTS地图服务的名称，未设置时为"WMTS"
	 */
	public String getService() {
		// A null or empty value both count as unset; the default is stored back into the field, so
		// after setService("") the first read turns it into "WMTS" for good.
		if(service==null || service.length()<=0){
			service = "WMTS";
		}
		return service;
	}
	
	/**
	 * 设置WMTS地图服务的名称
	 * 
	 * @param service WMTS地图服务的名称
	 *            
	 * @return WMTSLayerInfo当前WMTS地图影像服务信息对象
	 */
	public WMTSLayerInfo setService(String service){
		this.service = service;
		// Returning this instead of void is what allows setter calls to be chained on one object.
		return this;
	}
	
	/**
	 * 获取客户端WMTS服务版本，未设置时为“1.0.0”
	 * 
	 * @return String 客户端WMTS服务版本，未设置时为1.0.0
	 */
	public String getVersion() {
		// Same lazy default as getService: a null or empty version becomes "1.0.0" and stays
		// stored.
		if(version==null || version.length()<=0){
			version = "1.0.0";
		}
		return version;
	}
	
	/**
	 * 设置客户端WMTS服务版本，取值：“1.0.0”。
	 * 
	 * @param version 客户端WMTS服务版本。
	 *           
	 * @return WMTSLayerInfo当前WMTS地图影像服务信息对象
	 */
	public WMTSLayerInfo setVersion(String version){
		this.version = version;
		return this;
	}
	
	/**
	 * 获取指定WMTS要发布的及展示的配图。多个以“，”分隔。比如：“Layer1，Layer2，Layer3”。
	 * 
	 * @return String 指定WMTS要发布的及展示的配图。多个以“，”分隔。比如：“Layer1，Layer2，Layer3”。
	 */
	public String getLayerName() {
		return layerName;
	}
	
	/**
	 * 设置指定WMTS要发布的及展示的配图。多个以“，”分隔。比如：“Layer1，Layer2，Layer3”。
	 * 
	 * @param layerName 指定WMTS要发布的及展示的配图。多个以“，”分隔。比如：“Layer1，Layer2，Layer3”。
	 * 
	 * @return WMTSLayerInfo当前WMTS地图影像服务信息对象
	 */
	public WMTSLayerInfo setLayerName(String layerName) {
		this.layerName = layerName;
		return this;
	}
	
	/**
	 * 获取由WMTS-Server端设置的风格关键字，实现WMTS-Client和WMTS-Server端之间风格展示一致，不做详细见GetCapabilities→<Style>。通常系统默认即可。
	 * 
	 * @return String 由WMTS-Server端设置的风格关键字，实现WMTS-Client和WMTS-Server端之间风格展示一致，不做详细见GetCapabilities→<Style>。通常系统默认即可。
	 */
	public String getStyle() {
		return style;
	}
	
	/**
	 * 设置由WMTS-Server端设置的风格关键字，实现WMTS-Client和WMTS-Server端之间风格展示一致，不做详细见GetCapabilities→<Style>。通常系统默认即可。
	 * 
	 * @param style 由WMTS-Server端设置的风格关键字，实现WMTS-Client和WMTS-Server端之间风格展示一致，不做详细见GetCapabilities→<Style>。通常系统默认即可。
	 * 
	 * @return WMTSLayerInfo当前WMTS地图影像服务信息对象
	 */
	public WMTSLayerInfo setStyle(String style) {
		this.style = style;
		return this;
	}
	
	/**
	 * 获取格式，像素格式，如：“image/png”、“image/jpeg”等。通常系统默认即可。具体见GetCapabilities→<Format>。
	 * 
	 * @return String 格式，像素格式，如：“image/png”、“image/jpeg”等。通常系统默认即可。具体见GetCapabilities→<Format>。
	 */
	public String getFormat() {
		return format;
	}
	
	/**
	 * 设置format参数，即像素格式。通常系统默认即可。具体见GetCapabilities→<Format>。
	 * 
	 * @param format 像素格式。通常系统默认即可。具体见GetCapabilities→<Format>。
	 *           
	 * @return WMTSLayerInfo当前WMTS地图影像服务信息对象
	 */
	public WMTSLayerInfo setFormat(String format) {
		this.format = format;
		return this;
	}
	
	/**
	 * 获取已知服缩放级别的名称值。对于通常的WMTS-Server，不用对已发布的各种尺度/级别具体描述，直接按照缩放尺度从大到小发布即可，使TileMatrix与业务层的地图相比例缩放尺度匹配，并从大到小排序依次赋予TileMatrix指定名称即可。
	 * 
	 * @return String 已知服缩放级别的名称值。对于通常的WMTS-Server，不用对已发布的各种尺度/级别具体描述，直接按照缩放尺度从大到小发布即可，使TileMatrix与业务层的地图相比例缩放尺度匹配，并从大到小排序依次赋予TileMatrix指定名称即可。
	 */
	public String getTileMatrixSet() {
		return tileMatrixSet;
	}
	
	/**
	 * 设置已知服缩放级别的名称值。对于通常的WMTS-Server，不用对已发布的各种尺度/级别具体描述，直接按照缩放尺度从大到小发布即可，使TileMatrix与业务层的地图相比例缩放尺度匹配，并从大到小排序依次赋予TileMatrix指定名称即可。
	 * 
	 * @param tileMatrixSet 已知服缩放级别的名称值。对于通常的WMTS-Server，不用对已发布的各种尺度/级别具体描述，直接按照缩放尺度从大到小发布即可，使TileMatrix与业务层的地图相比例缩放尺度匹配，并从大到小排序依次赋予TileMatrix指定名称即可。
	 *                  
	 * @return WMTSLayerInfo当前WMTS地图影像服务信息对象
	 */
	public WMTSLayerInfo setTileMatrixSet(String tileMatrixSet) {
		this.tileMatrixSet = tileMatrixSet;
		return this;
	}
	
	/**
	 * 获取已知服缩放级别的名称值。对于通常的WMTS-Server，对已发布的各种尺度/级别具体描述，同时保证各级别TileMatrix间覆盖范围完全一致。
	 * 
	 * @return String 已知服缩放级别的名称值。对于通常的WMTS-Server，对已发布的各种尺度/级别具体描述，同时保证各级别TileMatrix间覆盖范围完全一致。
	 */
	public String getWellKnownScaleSet() {
		return wellKnownScaleSet;
	}
	
	/**
	 * 设置已知服缩放级别的名称值。对于通常的WMTS-Server，对已发布的各种尺度/级别具体描述，同时保证各级别TileMatrix间覆盖范围完全一致。
	 * 
	 * @param wellKnownScaleSet 已知服缩放级别的名称值。对于通常的WMTS-Server，对已发布的各种尺度/级别具体描述，同时保证各级别TileMatrix间覆盖范围完全一致。
	 *                          
	 * @return WMTSLayerInfo当前WMTS地图影像服务信息对象
	 */
	public WMTSLayerInfo setWellKnownScaleSet(String wellKnownScaleSet) {
		this.wellKnownScaleSet = wellKnownScaleSet;
		return this;
	}
	
	/**
	 * 获取GetEncoding。通常系统默认即可。具体见定义；具体详见GetCapabilities→<Format>，能够具体读取WMTS-Server服务端信息。
	 * 
	 * @return String GetEncoding。通常系统默认即可。具体见定义；具体详见GetCapabilities→<Format>，能够具体读取WMTS-Server服务端信息。
	 */
	public String getGetEncoding() {
		return getEncoding;
	}
	
	/**
	 * 设置GetEncoding。通常系统默认即可。具体见定义；。
	 * 
	 * @param getEncoding GetEncoding。通常系统默认即可。具体见定义；具体详见GetCapabilities→<Format>，能够具体读取WMTS-Server服务端信息。
	 *                 
	 * @return WMTSLayerInfo当前WMTS地图影像服务信息对象
	 */
	public WMTSLayerInfo setGetEncoding(String getEncoding) {
		this.getEncoding = getEncoding;
		return this;
	}
	
	/**
	 * 自定义属性信息
	 * 
	 * @param exKey
	 *            自定义字段名称
	 * @param exValue
	 *            自定义字段内容
	 */
	public void addExtra(String exKey, String exValue) {
		// A null key or a null value is dropped without notice, so the map never holds nulls;
		// adding a key that is already present replaces its old value.
		if (exKey == null) {
			return;
		}

		if (exValue == null) {
			return;
		}

		// The map is created lazily here, so an object that never receives a valid extra never
		// allocates one.
		if (extras == null) {
			extras = new HashMap<String, String>();
		}

		extras.put(exKey, exValue);
	}
	
	/**
	 * 自定义属性移除
	 * 
	 * @param exKey 指定的自定义字段名称
	 * @return 删除的自定义字段
	 */
	public String removeExtra(String exKey) {
		// Returns null for a null key, when no map exists yet, or when the key is absent, so
		// callers cannot tell these cases apart from the result.
		if (exKey == null) {
			return null;
		}

		if (extras != null) {
			return extras.remove(exKey);
		}
		
		return null;
	}
	
	/**
	 * 获取自定义属性信息
	 * 
	 * @return Map<String, String> 自定义属性信息
	 */
	public Map<String, String> getExtras() {
		// No copy is made; a caller that needs a non-null map must check for null first.
		return extras;
	}
}
