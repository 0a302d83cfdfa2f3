package com.zaltetia.android.maps.v3.layers.ezmap;

import android.database.sqlite.SQLiteDatabase;

import com.zaltetia.android.maps.v3.geometry.SpatialReference;

/**
 * 目前ezMap的行号是从上到下增长的，而我们认为的行号是从下到上增长的；<br>
 * 因此后面需要作出特殊处理。
 * 
 * 
 */
public class EzMapTiledLayerGeog2010 extends EzMapTiledLayer
{
	/**
	 * 通过给定ezMap互联网服务地址初始化ezMap电子地图切片图层；
	 * @param url ezMap互联网服务地址
	 */
	public EzMapTiledLayerGeog2010(String url)
	{
		// A null cache and a null work directory mean a cache file named from the URL hash, inside
		// an EzMap folder on external storage.
		this(url, null);
	}
	
	/**
	 * 通过给定ezMap互联网服务地址，以及工作目录初始化ezMap电子地图切片图层；
	 * @param url ezMap互联网服务地址
	 * @param workDirectory 工作目录
	 */
	public EzMapTiledLayerGeog2010(String url, String workDirectory)
	{
		this(url, null, workDirectory);
	}
	
	/**
	 * 通过给定ezMap互联网服务地址，以及缓存名称（文件名称）初始化ezMap电子地图切片图层；
	 * @param url ezMap互联网服务地址
	 * @param cache 切片缓存名称
	 * @param workDirectory 工作目录
	 */
	public EzMapTiledLayerGeog2010(String url, String cache, String workDirectory)
	{
		super(url, cache, workDirectory);
		// initLayer is called here, after the base constructor has set workDirectory and cache.
		initLayer();
	}
	
	/**
	 * 从数据库client获取本地切片
	 * 
	 * @param dbClient 数据库连接
	 * @param level 缩放级别
	 * @param col 切片列坐标
	 * @param row 切片行坐标
	 * @return 返回切片数据
	 */
	@Override
	protected byte[] getTileFromLocal(SQLiteDatabase dbClient, int level, int col, int row)
	{
		int irow = (int)(Math.pow(2, level) - 1 - row);
		int icol = (int)(col  - Math.pow(2, level));
		return super.getTileFromLocal(dbClient, level, icol, irow);

	}
	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#getTileFromInternet(int, int, int)
	 */
	@Override
	protected byte[] getTileFromInternet(int level, int col, int row)
	{
		int irow = (int)(Math.pow(2, level) - 1 - row);
		
		int icol = (int)(col  - Math.pow(2, level));
		return super.getTileFromInternet(level, icol, irow);
	}
	
	@Deprecated
	protected byte[] getTile(int level, int col, int row)
	{
		// The getters convert to ezMap numbering themselves where they need it.
		byte[] tile = getTileFromLocal(level, col, row);
		if (tile == null)
		{
			tile = getTileFromCache(level, col, row);
			if (tile == null)
			{
				tile = getTileFromInternet(level, col, row);
				if (tile != null)
				{
					updateCache(level, col, row, tile);
				}
			}
		}
		return tile;

	}
	
	@Override
	protected void initLayer()
	{
		SpatialReference sr = SpatialReference.create(SpatialReference.WKID_WGS84);
		setDefaultSpatialReference(sr);
		setFullExtent(sr.getPannableExtent());

		// Offline files and the cache both depend on workDirectory and cache from the base
		// constructor. Tile info is set before the base initLayer runs.
		initLocal();
		initCache();
		initTileInfo();
		super.initLayer();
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
		// The request carries column, row and zoom as received. An empty URL gives null, so no
		// download happens.
		if(baseUrl != null && baseUrl.length() > 0)
		{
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
