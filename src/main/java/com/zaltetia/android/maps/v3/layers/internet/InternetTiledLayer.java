/*
 * Sets up an internet-only tiled layer with a fixed 13-level tile scheme in spatial reference
 * 2436. The cache and local getters return nothing and updateCache stores nothing, so every tile
 * request goes to the network. Each tile is fetched by adding a query string to the base URL. The
 * constructor runs initLayer at once, so the tile info and extent are set before the layer is
 * used.
 */
package com.zaltetia.android.maps.v3.layers.internet;

import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.layers.TiledLayer;
import com.zaltetia.android.maps.v3.support.FileUtils;

/**
 * 互联网切片图层；
 * <br>互联网切片图层没有缓存，也没有本地切片数据
 * 
 * 
 */
public class InternetTiledLayer extends TiledLayer
{
	/**
	 * 初始化互联网切片图层；
	 * @param url 地址
	 */
	public InternetTiledLayer(String url)
	{
		super(url);
		initLayer();
	}
	
	@Override
	protected void initLayer()
	{
		// 瓦片信息
		int lodCount = 13;
		double[] lodScales = new double[lodCount];
		double[] lodResolutions = new double[lodCount];
		// level 0
		double lodScaleLevel0 = 3386781.496062992;
		double lodResolutionLevel0 = 896.0859375;
		for(int i = 0; i < lodCount; i++)
		{
			// Each level halves both the scale and the resolution of the level above it, so level
			// 12 is level 0 divided by 4096.
			lodScales[i] = lodScaleLevel0 / Math.pow(2, i);
			lodResolutions[i] = lodResolutionLevel0 / Math.pow(2, i);
		}
		// The tile origin (0, 688194) is passed as it stands, together with the halving arrays
		// above.
		TileInfo ti = new TileInfo(0, 688194, lodScales, lodResolutions, lodCount, 90, 256, 256);
		setTileInfo(ti);
		
		SpatialReference sr = SpatialReference.create(2436);
		setDefaultSpatialReference(sr);
		setFullExtent(sr.getPannableExtent());
		super.initLayer();
	}

	@Deprecated
	protected byte[] buildKey(int level, int col, int row)
	{
		// Calls the download directly, so each call makes a network request.
		return getTileFromInternet(level, col, row);
	}

	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#getTileFromCache(int, int, int)
	 */
	@Override
	protected byte[] getTileFromCache(int level, int col, int row)
	{
		// Returns null, so no cached tile is ever served.
		return null;
	}


	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#getTileFromInternet(int, int, int)
	 */
	@Override
	protected byte[] getTileFromInternet(int level, int col, int row)
	{
		byte[] tile = null;
		String baseUrl = getUrl();
		if(baseUrl != null && baseUrl.length() > 0)
		{
			boolean endsWithQuestionMark = false;
			// A "?" is added only when the base URL does not already end with one, so the query
			// never starts with two of them.
			if(baseUrl.endsWith("?"))
			{
				endsWithQuestionMark = true;
			}
			
			StringBuilder sb = new StringBuilder(500);
			sb.delete(0, sb.length());
			sb.append(getUrl());
			if(!endsWithQuestionMark)
			{
				sb.append("?");
			}
			sb.append("request=1&year=2008&type=tra&level=");
			sb.append(level);
			sb.append("&x=");
			// The server's x is the row plus one and its y is the column. At level 3, col 4 and
			// row 2 give x=3 and y=4.
			sb.append(row+1);
			sb.append("&y=");
			sb.append(col);
			sb.append("&random=");
			// The timestamp makes each request URL different, even for a tile that was already
			// requested.
			sb.append(System.currentTimeMillis());
			
			// The download result is returned as it is, and may be null.
			tile = FileUtils.download(sb.toString());
		}
		return tile;
	}

	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#getTileFromLocal(int, int, int)
	 */
	@Override
	protected byte[] getTileFromLocal(int level, int col, int row)
	{
		// Returns null, so this layer has no offline data.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#updateCache(int, int, int, byte[])
	 */
	@Override
	protected void updateCache(int level, int col, int row, byte[] data)
	{
	}
}
