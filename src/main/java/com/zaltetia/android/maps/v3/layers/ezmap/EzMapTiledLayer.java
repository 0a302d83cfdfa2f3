/*
 * Looks up map tiles in three places: offline SQLite files (*.tmp) in a work directory, a SQLite
 * cache file, and a download from a URL that a subclass builds. The constructor makes sure the
 * work directory exists. Subclasses then call initLocal, initCache and initTileInfo from
 * initLayer, and each getter needs its own step first: getTileFromLocal needs initLocal and tile
 * info, while getTileFromCache and updateCache need initCache. Offline and cache files store each
 * level in a table named map_<level> with col, row and data columns. Downloaded tiles are written
 * back to the cache through updateCache.
 */
package com.zaltetia.android.maps.v3.layers.ezmap;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.layers.TiledLayer;
import com.zaltetia.android.maps.v3.layers.TileMetaInfo;
import com.zaltetia.android.maps.v3.support.FileUtils;
import com.zaltetia.android.maps.v3.support.MapUtils;

import java.io.File;
import java.util.AbstractMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ezMap切片图层；
 * <br>EzMap切片图层拥有本地离线数据切片，也拥有缓存切片。默认离线数据文件为工作目录下的*.tmp文件。
 * 
 * 
 */
public abstract class EzMapTiledLayer extends TiledLayer
{
	/**
	 * 缓存切片文件名称
	 */
	protected String cache = null;
	
	/**
	 * 工作目录
	 */
	protected String workDirectory = null;
	
	/**
	 * 图层本地文件-文件名到数据库的映射表
	 */
	private ConcurrentHashMap<String, SQLiteDatabase> databases = null;
	
	/**
	 * 图层本地文件-文件名到元数据的映射表
	 */
	private ConcurrentHashMap<String, TileMetaInfo> metaInfos = null;
	
	/**
	 * 缓存切片；
	 * <br>&lt;p&gt;这里用SQLite文件来缓存切片。
	 */
	protected SQLiteDatabase cachedData = null;
	
	/**
	 * 获取工作目录
	 * @return 工作目录
	 */
	public String getWorkDirectory()
	{
		return workDirectory;
	}
	
	/**
	 * 设置工作目录
	 * @param directroy 工作目录
	 */
	protected void setWorkDirectory(String directroy)
	{
		workDirectory = directroy;
	}
	/**
	 * 通过给定ezMap互联网服务地址，以及缓存名称（文件名称）初始化ezMap电子地图切片图层；
	 * @param url ezMap互联网服务地址
	 * @param cache 切片缓存名称
	 * @param workDirectory 工作目录
	 */
	public EzMapTiledLayer(String url, String cache, String workDirectory)
	{
		super(url);
		if(workDirectory == null)
		{
			// With no directory given, the default is an "EzMap" folder under external storage,
			// created if missing; the mkdirs result is not checked.
			File file = Environment.getExternalStorageDirectory();
			workDirectory = file.getAbsolutePath()+File.separator+"EzMap";
			file = new File(workDirectory);
			file.mkdirs();
		}
		else
		{
			// A given directory is created only when it does not exist yet.
			File file = new File(workDirectory);
			if(!file.exists())
			{
				file.mkdirs();
			}
		}
		// The path stored here may be the default one, and initLocal and initCache read it later
		// to find their files.
		this.workDirectory = workDirectory;
		this.cache = cache;
	}
	
	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#initLayer()
	 */
	@Override
	protected void initLayer()
	{
		super.initLayer();
	}

	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#getTileFromCache(int, int, int)
	 */
	@Override
	protected byte[] getTileFromCache(int level, int col, int row)
	{
		byte[] tile = null;
		// If the cache was never opened or has been closed, the method returns null without
		// querying.
		if(cachedData != null && cachedData.isOpen())
		{
			Cursor cursor = null;
			StringBuilder sb = new StringBuilder(20);
			sb.append("map_");
			sb.append(level);
			String table = sb.toString();
			// Checking for the table first means a level that was never cached returns null
			// instead of running a query on a missing table.
			if(MapUtils.tableExists(cachedData, table))
			{
				try
				{
					sb = new StringBuilder(100);
					// Builds a query such as "select data from [map_5] where col=3 and row=7".
					sb.append("select data from [");
					sb.append(table);
					sb.append("] where col=");
					sb.append(col);
					sb.append(" and row=");
					sb.append(row);
					cursor = cachedData.rawQuery(sb.toString(), null);
					// Only the first row is read; tables created by updateCache key on (col, row),
					// so they hold at most one row per tile.
					if (cursor != null && cursor.moveToFirst())
					{
						int ind = cursor.getColumnIndex("data");
						if(ind != -1)
						{
							tile = cursor.getBlob(ind);
						}
					}
				}
				catch(Exception error) { }
				finally
				{
					// Any query error is swallowed and leaves tile null; the cursor is closed on
					// every path.
					if (cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
		return tile;
	}

	
	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#getTileFromLocal(int, int, int)
	 */
	@Override
	protected byte[] getTileFromLocal(int level, int col, int row)
	{
		MapRenderer surface = null;
		//没法传递适配器时，切片直接返回；
		if((surface = getMapSurface()) == null)
		{
			return null;
		}
		
		TileInfo ti = null;
		if((ti = getTileInfo()) == null)
		{
			return null;
		}
		
		// The maps stay null or empty when initLocal found no usable .tmp file, and the local
		// lookup then always misses.
		if(databases == null || databases.size() <= 0
				|| metaInfos == null || metaInfos.size() <= 0)
		{
			return null;
		}
		
		int lodLevel = level + 0;
		//当前级别的分辨率
		double dpixel = ti.getResolution(lodLevel);
		double spanX = dpixel * ti.getTileWidth();
		double spanY = dpixel * ti.getTileHeight();
		// Works out the tile's map rectangle, with rows counted downward from the origin's y. With
		// initTileInfo's level-0 values (resolution 2.0, 256-pixel tiles, origin (-512, 512)), col
		// 0 row 0 spans x -512..0 and y 0..512.
		double txmin = col * spanX + ti.getOriginx();
		double tymin = ti.getOriginy() - (row + 1) * spanY;
		double txmax = txmin + spanX;
		double tymax = tymin + spanY;
		//切片矩形地理范围
		Envelope tileEnv = new Envelope(txmin, tymin, txmax, tymax);
		// A single envelope is reused for each file's data extent and refilled on every pass of
		// the loop.
		Envelope dataEnv = new Envelope();
		Set<String> set;
		TileMetaInfo metaInfo;
		SQLiteDatabase dbClient;
		int lodmin, lodmax;
		// The first file whose level range and extent match decides the result: its lookup is
		// returned even if it is null, and later files are not tried. Map iteration order decides
		// which file is first.
		set = ((AbstractMap<String, SQLiteDatabase>) databases).keySet();
		for(String key : set)
		{
			metaInfo = metaInfos.get(key);
			if(metaInfo == null)
			{
				continue;
			}
			lodmin = metaInfo.getMinLevel();
			lodmax = metaInfo.getMaxLevel();
			//不在级别范围内，跳过
			if(level < lodmin || level > lodmax)
			{
				continue;
			}
			dataEnv.setxMin(metaInfo.getxMin());
			dataEnv.setyMin(metaInfo.getyMin());
			dataEnv.setxMax(metaInfo.getxMax());
			dataEnv.setyMax(metaInfo.getyMax());
			if(dataEnv.intersects(tileEnv))
			{
				if((dbClient = databases.get(key)) != null && dbClient.isOpen())
				{
					//从数据库client获取瓦片数据；
					return getTileFromLocal(dbClient, level, col, row);
				}
			}
		}
		
		return null;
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
	protected byte[] getTileFromLocal(SQLiteDatabase dbClient, int level, int col, int row)
	{
		byte[] tile = null;
		StringBuilder sb = new StringBuilder(20);
		Cursor cursor = null;
		try
		{
			sb.append("map_");
			sb.append(level);
			String table = sb.toString();
			// A file that has no table for this level returns null.
			if(!MapUtils.tableExists(dbClient, table))
			{
				return null;
			}
			
			sb = new StringBuilder(100);
			// Builds a query such as "select data from map_5 where col=3 and row=7".
			sb.append("select data from ");
			sb.append(table);
			sb.append(" where col=");
			sb.append(col);
			sb.append(" and row=");
			sb.append(row);
			cursor = dbClient.rawQuery(sb.toString(), null);
			if (cursor != null && cursor.moveToFirst())
			{
				int idx = cursor.getColumnIndex("data");
				if(idx != -1)
				{
					tile = cursor.getBlob(idx);
					// A null or zero-length blob is treated the same as a missing tile.
					if(tile == null || tile.length <= 0)
					{
						return null;
					}
					return tile;
				}
			}
		}
		catch(Exception error)
		{
			// Errors are printed and the method falls through to return null.
			error.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.zaltetia.android.maps.v3.layers.TiledLayer#getTileFromInternet(int, int, int)
	 */
	@Override
	protected byte[] getTileFromInternet(int level, int col, int row)
	{
		byte[] tile = null;
		// The URL comes from the subclass. A null or empty URL skips the download and returns
		// null.
		String url = buildTileRequestUrl(level, col, row);
		if(url != null && url.length() > 0)
		{
			tile = FileUtils.download(url);
		}
		return tile;
	}

	/**
	 * 构造切片请求url
	 * @param level 请求切片的级别
	 * @param col 列号
	 * @param row 行号
	 * @return 切片请求url
	 */
	protected abstract String buildTileRequestUrl(int level, int col, int row);
	
	/**
	 * Synchronized, so concurrent writes to the shared cache connection on this layer are
	 * serialized. Nothing is written unless the cache is open, and any error is swallowed.
	 */
	@Override
	protected synchronized void updateCache(int level, int col, int row, byte[] data)
	{
		try
		{
			if(cachedData != null && cachedData.isOpen())
			{
				StringBuilder sb = new StringBuilder(20);
				sb.append("map_");
				sb.append(level);
				String table = sb.toString();
				if(!MapUtils.tableExists(cachedData, table))
				{
					// Each level's table is created on the first write to that level; the (col,
					// row) primary key lets replace overwrite an existing tile.
					cachedData.execSQL("create table if not exists [" 
							+ table + "](col long, row long,data blob,primary key(col, row))");
				}
				ContentValues values = new ContentValues();
				values.put("col", col);
				values.put("row", row);
				values.put("data", data);
				cachedData.replace(table, null, values);
			}
		}
		catch(Exception error)
		{
		}
	}
	
	/**
	 * 初始化切片切片信息TileInfo
	 */
	protected void initTileInfo()
	{
		// There are thirty levels, and each level halves both arrays. With origin (-512, 512), the
		// resolution is 2.0 at level 0, 1.0 at level 1 and 2/1024 at level 10, while the scale
		// follows 786432000 / 2^i.
		int LOD = 30;
		double[] scales = new double[LOD];
		double[] resolutions = new double[LOD];
		double originx = -512d, originy = 512d;
		double mapc = 786432000d, res = 2.0D;
		
		for(int i = 0; i < LOD; i++)
		{
			resolutions[i] = res / Math.pow(2, i);
			scales[i] = mapc / Math.pow(2, i);
		}
		
		TileInfo ti = new TileInfo(originx, originy, scales, resolutions, LOD, 
				90, 256, 256);
		setTileInfo(ti);
	}
	
	/**
	 * 初始化本地离线数据
	 */
	protected void initLocal()
	{
		//获取工作路径下的所有文件
		File dir = new File(workDirectory);
		// listFiles returns null when the path is not a readable directory. The early return then
		// leaves both maps null, so every local lookup misses.
		File[] files = dir.listFiles();
		if(files == null || files.length <= 0)
		{
			return;
		}
		String filepath = null;
		// The maps are created fresh on each call and replace the earlier ones.
		databases = new ConcurrentHashMap<String, SQLiteDatabase>();
		metaInfos = new ConcurrentHashMap<String, TileMetaInfo>();
		for(File file : files)
		{
			if(file.isFile())
			{
				String filename = file.getName();
				// Only regular files ending in .tmp are opened; subdirectories are not searched.
				if(filename.endsWith(".tmp"))
				{
					filepath = file.getAbsolutePath();
					// 打开标志值 21
					SQLiteDatabase dbClient = SQLiteDatabase.openDatabase(filepath, 
							null, 21);
					//不是以瓦片的形式存储的sqlite，不要，因为其无法访问切片
					if(dbClient != null && !MapUtils.tableExists(dbClient, "meta_info"))
					{
						dbClient.close();
						continue;
					}
					//读取SQLite文件的元数据
					TileMetaInfo metaInfo = TileMetaInfo.load(dbClient);
					// If its metadata cannot be loaded, the file is closed and left out.
					if(metaInfo == null)
					{
						dbClient.close();
						continue;
					}
					// Both maps use the same file-name key, so getTileFromLocal can pair each
					// database with its metadata.
					databases.put(filename, dbClient);
					metaInfos.put(filename, metaInfo);
				}
			}
		}
	}
	
	/**
	 * 初始化缓存
	 */
	protected void initCache()
	{
		// With no cache name, an empty URL gives "tmp.cache"; otherwise the name comes from the
		// URL's hash, so the same URL reopens the same cache file on later runs.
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
		// The cache file sits in the work directory and is created if it does not exist.
		cachedData = SQLiteDatabase.openDatabase(workDirectory
				+ File.separator + cache,
				null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.CREATE_IF_NECESSARY);
	}
}
