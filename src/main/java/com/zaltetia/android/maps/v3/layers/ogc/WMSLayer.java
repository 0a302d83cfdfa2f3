/*
 * Fetches map images from a WMS server for a dynamic layer. The framework calls update with the
 * current DrawContext, which is stored, and later calls getImage with a pixel size and an extent.
 * getImage builds a GetMap query from the WMSLayerInfo and downloads the response bytes. initLayer
 * makes WGS84 the spatial reference when none was given and uses its pannable extent as the full
 * extent.
 */
package com.zaltetia.android.maps.v3.layers.ogc;

import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.layers.DynamicLayer;
import com.zaltetia.android.maps.v3.support.MapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * WMS 图层
 */
public final class WMSLayer extends DynamicLayer {
	/** 图层信息 */
	private WMSLayerInfo layerInfo = null;
	/** 绘制上下文环境 */
	private DrawContext drawContext = null;

	/**
	 * 创建WMS图层(坐标系默认为WGS84)
	 * 
	 * @param url
	 *            Http请求地址
	 * @param layerInfo
	 *            图层信息
	 */
	public WMSLayer(String url, WMSLayerInfo layerInfo) {
		this(url, layerInfo, null);
	}

	/**
	 * 创建WMS图层
	 * 
	 * @param url
	 *            http请求地址
	 * @param layerInfo
	 *            图层信息
	 * @param sr
	 *            坐标系
	 */
	public WMSLayer(String url, WMSLayerInfo layerInfo, SpatialReference sr) {
		super(url);
		this.layerInfo = layerInfo;
		// sr may be null here; initLayer then substitutes WGS84, so the reference must be set
		// before initLayer runs.
		setDefaultSpatialReference(sr);
		initLayer();
	}

	@Override
	protected void update(DrawContext context) {
		// getImage returns null while drawContext is null, so no image can be fetched until update
		// has run at least once.
		this.drawContext = context;
		super.update(context);
	}

	@Override
	protected void initLayer() {
		SpatialReference sr = getDefaultSpatialReference();
		if (sr == null) {
			sr = SpatialReference.create(SpatialReference.WKID_WGS84);
			setDefaultSpatialReference(sr);
		}
		setFullExtent(sr.getPannableExtent());
		super.initLayer();
	}

	@Override
	protected byte[] getImage(int width, int height, double xMin, double yMin,
			double xMax, double yMax) {
		byte img[] = null;
		// The do/while(false) lets each failed precondition break out and return null.
		do {
			String baseUrl = getUrl();
			if (baseUrl == null || baseUrl.length() <= 0)
				break;
			if (layerInfo == null)
				break;
			String requestLayers[] = layerInfo.getVisibleLayers();
			if (requestLayers == null || requestLayers.length <= 0)
				break;
			if (drawContext == null)
				break;
			int maxWidth = layerInfo.getMaxWidth();
			int maxHeight = layerInfo.getMaxHeight();
			// Clamping applies only when both limits are positive. For example, a 1200x800 request
			// with a 1024x1024 limit becomes 1024x800. The bbox is then rebuilt from the draw
			// context centre and resolution, so the smaller image covers a smaller area instead of
			// being stretched.
			if (maxWidth > 0 && maxHeight > 0
					&& (width > maxWidth || height > maxHeight)) {
				if (width > maxWidth)
					width = maxWidth;
				if (height > maxHeight)
					height = maxHeight;
				Envelope env = MapUtils.createEnvelope(drawContext.getCenterX(),
						drawContext.getCenterY(), drawContext.getResolution(),
						width, height);
				if (env == null)
					break;
				xMin = env.getxMin();
				yMin = env.getyMin();
				xMax = env.getxMax();
				yMax = env.getyMax();
			}
			// A base URL that already ends in "?" gets the parameters appended directly, so the
			// query does not contain "??".
			boolean bHasQuestionMark = false;
			if (baseUrl.endsWith("?"))
				bHasQuestionMark = true;
			StringBuilder sb = new StringBuilder();
			sb.append(baseUrl);
			if (!bHasQuestionMark)
				sb.append("?");
			sb.append("service=").append(layerInfo.getService());
			sb.append("&version=").append(layerInfo.getVersion());
			sb.append("&request=").append("GetMap");
			sb.append("&layers=");
			for (int i = 0; i < requestLayers.length; i++) {
				String layer = requestLayers[i];
				if (i > 0)
					sb.append(",");
				sb.append(layer);
			}
			if (layerInfo.getCrs() != null)
				sb.append("&CRS=").append(layerInfo.getCrs());
			sb.append("&bbox=").append(xMin).append(",").append(yMin)
					.append(",").append(xMax).append(",").append(yMax);
			sb.append("&width=").append(width);
			sb.append("&height=").append(height);
			sb.append("&format=").append(layerInfo.getFormat());
			String[] styles = layerInfo.getStyles();
			// Styles are sent only when there is exactly one per requested layer, in the same
			// order. Any other count omits the styles parameter entirely.
			if (styles != null && styles.length == requestLayers.length) {
				sb.append("&styles=");
				for (int i = 0, len = styles.length; i < len; i++) {
					String style = styles[i];
					if (i > 0)
						sb.append(",");
					sb.append(style);
				}
			}
			// Extras are appended after the standard parameters, in the map's iteration order, as
			// given.
			Map<String, String> extras = layerInfo.getExtras();
			if (extras != null && extras.size() > 0) {
				Set<String> keys = extras.keySet();
				for (String key : keys) {
					sb.append("&").append(key).append("=")
							.append(extras.get(key));
				}
			}
			HttpURLConnection urlc = null;
			try {
				URL url = new URL(sb.toString());
				urlc = (HttpURLConnection) url.openConnection();
				urlc.setDoInput(true);
				urlc.setConnectTimeout(30000);
				urlc.setReadTimeout(60000);
				urlc.setRequestMethod("GET");
				// HTTP error statuses make getInputStream throw IOException, which is caught below
				// and leaves img null.
				InputStream in = urlc.getInputStream();
				int dataCount = 0;
				byte data[] = new byte[2048];
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// 线程被中断时返回 null
				while (!Thread.interrupted()) {
					dataCount = in.read(data);
					// read returns -1 at end of stream. That is the only exit that assigns img.
					if (dataCount <= 0) {
						in.close();
						img = bos.toByteArray();
						bos.close();
						break;
					}
					bos.write(data, 0, dataCount);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection is released on every path, including when an exception was
				// caught.
				if (urlc != null)
					urlc.disconnect();
			}
		} while (false);
		return img;
	}
}
