/*
 * Sets up an online-only ezMap layer: the local lookup always misses, so tiles come from the cache
 * file or from a download. The internet getter turns the layer's row and column into ezMap
 * numbering before building the request URL. The constructor runs initLayer right after the base
 * constructor. initLayer opens the cache, then sets the spatial reference, extent and tile info;
 * if it gets no cache handle it marks the layer as failed instead.
 */
package com.zaltetia.android.maps.v3.layers.ezmap;

import android.database.sqlite.SQLiteDatabase;

import com.zaltetia.android.maps.v3.EzMap;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;

import java.io.File;

/**
 * 目前ezMap的行号是从上到下增长的，而我们认为的行号是从下到上增长的；<br>
 * 因此后面需要作出特殊处理。<br>
 * <br>与EzMapTiledLayerGeog2010不同的是，本图层没有本地离线数据切片。
 * 
 * 
 */
public class EzMapTiledLayerGeog2010v2 extends EzMapTiledLayer
{
	/**
	 * 通过给定ezMap互联网服务地址初始化ezMap电子地图切片图层；
	 * @param url ezMap互联网服务地址
	 */
	public EzMapTiledLayerGeog2010v2(String url)
	{
		// Passing null for both cache and directory gives the default work directory and a cache
		// name derived from the URL.
		this(url, null, null);
	}
	
	/**
	 * 通过给定ezMap互联网服务地址，以及缓存名称（文件名称）初始化ezMap电子地图切片图层；
	 * @param url ezMap互联网服务地址
	 * @param cache 切片缓存名称
	 * @param workDirectory 工作目录
	 */
	public EzMapTiledLayerGeog2010v2(String url, String cache, String workDirectory)
	{
		super(url, cache, workDirectory);
		// initLayer has to run after super, because it reads the work directory and cache name
		// that the base constructor stored.
		initLayer();
	}
	
	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#getTileFromLocal(int, int, int)
	 */
	@Override
	protected byte[] getTileFromLocal(int level, int col, int row)
	{
		// Always returns null, so offline .tmp data is never consulted and initLocal is never
		// needed.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#getTileFromInternet(int, int, int)
	 */
	@Override
	protected byte[] getTileFromInternet(int level, int col, int row)
	{
		// Flips the row origin and shifts the column by 2^level. At level 2, col 5 and row 0
		// become icol 1 and irow 3.
		int irow = (int)(Math.pow(2, level) - 1 - row);
		int icol = (int)(col  - Math.pow(2, level));
		return super.getTileFromInternet(level, icol, irow);
	}
	
	@Deprecated
	protected byte[] getTile(int level, int col, int row)
	{
		// The getters convert to ezMap numbering themselves where they need it.
		byte[] tile = getTileFromCache(level, col, row);
		if (tile == null)
		{
			tile = getTileFromInternet(level, col, row);
			if (tile != null)
			{
				updateCache(level, col, row, tile);
			}
		}
		return tile;

	}
	
	@Override
	protected void initLayer()
	{
		boolean success = true;
		
		// Picks the cache file name by the same rule as the base initCache.
		if(cache == null || cache.length() <= 0)
		{
			String url = getUrl();
			if(url == null || url.length() <= 0)
			{
				cache = "tmp.cache";
			}
			else
			{
				cache = Math.abs(url.hashCode()) + ".cache";
			}
		}
		cachedData = SQLiteDatabase.openDatabase(getWorkDirectory()
				+ File.separator + cache,
				null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.CREATE_IF_NECESSARY);
		// A null handle marks the layer as failed, and none of the setup below runs.
		if (cachedData == null)
		{
			success = false;
		}

		if (success)
		{
			SpatialReference sr = SpatialReference.create(SpatialReference.WKID_WGS84);
			setDefaultSpatialReference(sr);
			// The full extent is fixed to the whole world in longitude and latitude.
			setFullExtent(new Envelope(-180, -90, 180, 90));
			
			initTileInfo();
			
			super.initLayer();
		}
		else
		{
			// No tile info is set on this path.
			setStatus(EzMap.OnStatusChangeListener.STATUS.LAYER_LOADING_FAILED);
		}
	}

	/**
	 * 构造切片请求url
	 * @param level 请求切片的级别
	 * @param col 列号
	 * @param row 行号
	 * @return 切片请求url
	 */
	@Override
	protected String buildTileRequestUrl(int level, int col, int row)
	{
		String url = null;
		String baseUrl = getUrl();
		if(baseUrl != null && baseUrl.length() > 0)
		{
			// Produces base + "/EzMap?Service=getImage&Type=RGB&Col=1&Row=3&Zoom=2&V=0.3" for col
			// 1, row 3, level 2.
			StringBuilder sb = new StringBuilder(500);
			sb.delete(0, sb.length());
			sb.append(getUrl());
			sb.append("/EzMap?Service=getImage&Type=RGB&Col=");
			sb.append(col);
			sb.append("&Row=");
			sb.append(row);
			sb.append("&Zoom=");
			sb.append(level);
			sb.append("&V=0.3");
			url = sb.toString();
		}
		return url;
	}
}
