/*
 * Supplies WMTS tiles on a fixed geographic grid whose origin is at -180, 90. Each tile is looked
 * up first in read-only ".tmp" tile packages found in the work directory, then in a read/write
 * SQLite cache, and finally downloaded with a GetTile request. Downloaded tiles are written back
 * to the cache. The constructor sets the work directory, cache name, spatial reference and extent
 * before initLayer. initLayer then opens the packages and the cache and installs the tile grid,
 * and finally applies WGS84 and its pannable extent only where nothing was given. A nested
 * TaskListener maps task outcomes to layer status.
 */
package com.zaltetia.android.maps.v3.layers.ogc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.zaltetia.android.maps.v3.EzMap;
import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.layers.TileMetaInfo;
import com.zaltetia.android.maps.v3.layers.TiledLayer;
import com.zaltetia.android.maps.v3.support.FileUtils;
import com.zaltetia.android.maps.v3.support.MapUtils;
import com.zaltetia.android.maps.v3.task.TaskListener;
import com.zaltetia.android.maps.v3.task.wmts.Capabilities;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * WMTS图层
 */
public final class WMTSLayer extends TiledLayer {

	/** 异步任务返回结果 */
	private Future<Object> capabilitiesFuture = null;

	/** WMTS 服务信息 */
	private WMTSLayerInfo layerInfo = null;
	/** 工作目录 */
	private String workDirectory = null;
	/** 缓存数据名 */
	private String cacheName = null;

	/**
	 * These maps are keyed by the package file name, and each database has its metadata under the
	 * same key. Both stay null when the work directory lists no files, and getTileFromLocal then
	 * skips the package lookup.
	 */
	private ConcurrentHashMap<String, SQLiteDatabase> databases = null;
	private ConcurrentHashMap<String, TileMetaInfo> metaInfos = null;

	/** 切片缓存 */
	protected SQLiteDatabase cachedData = null;

	public WMTSLayer(String url, WMTSLayerInfo layerInfo) {
		this(url, layerInfo, null, null, null, null);
	}

	public WMTSLayer(String url, WMTSLayerInfo layerInfo, String cache,
					 String workDirectory) {
		this(url, layerInfo, null, null, cache, workDirectory);
	}

	public WMTSLayer(String url, WMTSLayerInfo layerInfo, SpatialReference sr,
					 Envelope fullExtent) {
		this(url, layerInfo, sr, fullExtent, null, null);
	}

	public WMTSLayer(String url, WMTSLayerInfo layerInfo, SpatialReference sr,
					 Envelope fullExtent, String cache, String workDirectory) {
		super(url);
		this.layerInfo = layerInfo;
		this.cacheName = cache;

		// When no directory is given, an "EzMap" folder under external storage is used. Either
		// way, the folder is created if needed before the databases are opened in it.
		if (workDirectory == null) {
			File f = Environment.getExternalStorageDirectory();
			workDirectory = f.getAbsolutePath() + File.separator
					+ "EzMap";
			File dir = new File(workDirectory);
			dir.mkdirs();
		} else {
			File f = new File(workDirectory);
			if (!f.exists())
				f.mkdirs();
		}
		this.workDirectory = workDirectory;

		// sr and fullExtent are stored before initLayer so that its WGS84 defaults fill in only
		// the null values.
		setDefaultSpatialReference(sr);
		setFullExtent(fullExtent);

		initLayer();
	}

	/**
	 * 获取图层配置信息
	 * 
	 * @return 图层配置信息
	 */
	public WMTSLayerInfo getLayerInfo() {
		return this.layerInfo;
	}

	/**
	 * 设置图层 TileInfo
	 */
	@Override
	public void setTileInfo(TileInfo tileInfo) {
		super.setTileInfo(tileInfo);
	}

	/**
	 * 获取切片
	 * 
	 * @param level
	 *            切片级别
	 * @param col
	 *            列
	 * @param row
	 *            行
	 * @return 切片图像信息
	 */
	@Deprecated
	protected byte[] getTile(int level, int col, int row) {
		byte tileImage[] = getTileFromLocal(level, col, row); // 先从本地缓存包中获取
		if (tileImage == null) {
			tileImage = getTileFromCache(level, col, row); // 然后从缓存中获取
			if (tileImage == null) {
				tileImage = getTileFromInternet(level, col, row); // 再从服务提取
				// Only a successful download is written back, so a failed fetch is tried again the
				// next time.
				if (tileImage != null)
					updateCache(level, col, row, tileImage); // 最后更新到缓存中
			}
		}
		return tileImage;
	}

	/**
	 * 初始化图层数据
	 */
	@Override
	protected void initLayer() {
		// The caches must be open before setupTileInfo and super.initLayer run, because tiles can
		// be requested once the layer is initialised.
		openCacheDatabases();
		openCachedData();
		setupTileInfo();

		SpatialReference sr = getDefaultSpatialReference();
		if (sr == null) {
			sr = SpatialReference.create(SpatialReference.WKID_WGS84);
			setDefaultSpatialReference(sr);
		}
		if (getFullExtent() == null)
			setFullExtent(sr.getPannableExtent());

		super.initLayer();
	}

	private void openCacheDatabases() {
		File dir = new File(workDirectory);
		final File files[] = dir.listFiles();
		if (files != null && files.length > 0) {
			databases = new ConcurrentHashMap<String, SQLiteDatabase>();
			metaInfos = new ConcurrentHashMap<String, TileMetaInfo>();
			for (File f : files) {
				if (f.isFile()) {
					String name = f.getName();
					if (name.endsWith(".tmp")) {
						// Packages are opened read-only. A file without a meta_info table, or
						// whose metadata fails to load, is closed and ignored.
						SQLiteDatabase db = SQLiteDatabase.openDatabase(
								f.getAbsolutePath(), null,
								SQLiteDatabase.NO_LOCALIZED_COLLATORS
										| SQLiteDatabase.OPEN_READONLY | 0x4);
						if (db != null && !MapUtils.tableExists(db, "meta_info")) {
							db.close();
							continue;
						}
						TileMetaInfo metaInfo = TileMetaInfo.load(db);
						if (metaInfo == null) {
							db.close();
							continue;
						}
						databases.put(name, db);
						metaInfos.put(name, metaInfo);
					}
				}
			}
		}
	}

	/**
	 * 打开切片缓存
	 */
	private void openCachedData() {
		// Without an explicit name, the cache file is named from the absolute value of the URL's
		// hashCode plus ".cache". The same URL therefore reuses the same cache file. When there is
		// no URL, "tmp.cache" is used.
		if (cacheName == null || cacheName.length() <= 0) {
			String url = getUrl();
			if (url != null && url.length() > 0)
				cacheName = Math.abs(url.hashCode()) + ".cache";
			else
				cacheName = "tmp.cache";
		}
		cachedData = SQLiteDatabase.openDatabase(workDirectory
				+ File.separator + cacheName, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS
						| SQLiteDatabase.CREATE_IF_NECESSARY
						| SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * 设置切片信息(按照 EPSG:4326 进行)
	 */
	private void setupTileInfo() {
		// Each level halves the previous resolution and scale. For example, level 1 has resolution
		// 0.703125 and level 2 has 0.3515625, for 30 levels with 256x256 tiles at 96 dpi.
		int maxLod = 30;
		double res[] = new double[maxLod];
		double scales[] = new double[maxLod];
		double resLevel0 = 1.40625;
		double scaleLevel0 = 2.95829344E08;
		for (int i = 0; i < maxLod; i++) {
			res[i] = resLevel0 / Math.pow(2, i);
			scales[i] = scaleLevel0 / Math.pow(2, i);
		}
		TileInfo tileInfo = new TileInfo(-180.0,
				90.0, scales, res, maxLod, 96, 256, 256);
		setTileInfo(tileInfo);
	}

	/**
	 * 从切片缓存中获取瓦片
	 *
	 * @param zoom
	 *            级别
	 * @param col
	 *            列
	 * @param row
	 *            行
	 * @return 切片
	 */
	@Override
	protected byte[] getTileFromCache(int zoom, int col, int row) {
		byte[] data = null;
		if (cachedData == null || !cachedData.isOpen())
			return data;
		Cursor cur = null;
		StringBuilder strBuilder = new StringBuilder(20);
		strBuilder.append("map_").append(zoom);
		String tableName = strBuilder.toString();
		// Tiles are stored one table per level, named map_<zoom>. A missing table, a missing data
		// column or any query exception all yield null.
		if (!MapUtils.tableExists(cachedData, tableName))
			return data;
		try {
			StringBuilder sql = new StringBuilder(100);
			sql.append("select data").append(" from [").append(tableName)
					.append("] where ").append("col=").append(col)
					.append(" and row=").append(row);
			cur = cachedData.rawQuery(sql.toString(), null);
			if (cur != null && cur.moveToFirst()) {
				int iIndex = cur.getColumnIndex("data");
				if (iIndex == -1)
					return data;
				data = cur.getBlob(iIndex);
			}
		} catch (Exception ex) {
		} finally {
			if (cur != null)
				cur.close();
		}
		return data;
	}

	/**
	 * 从本地缓存包中获取数据
	 * 
	 * @param tileLevel
	 *            级别
	 * @param tileColumn
	 *            列
	 * @param tileRow
	 *            行
	 * @return 切片数据
	 */
	@Override
	protected byte[] getTileFromLocal(int tileLevel, int tileColumn,
			int tileRow) {
		MapRenderer mapSurface = getMapSurface();
		if (mapSurface == null)
			return null;
		TileInfo tileInfo = getTileInfo();
		if (tileInfo == null)
			return null;
		if (databases == null || databases.size() <= 0
				|| metaInfos == null || metaInfos.size() <= 0)
			return null;

		tileLevel += 0; // 级别偏移量为0
		// With a 256-pixel tile, the extent runs one tile width right from the origin per column
		// and one tile height down per row. For example, at resolution 1.40625, column 0 and row 0
		// cover x -180..180 and y -270..90.
		double res = tileInfo.getResolution(tileLevel);
		double xIncr = res * tileInfo.getTileWidth();
		double yIncr = res * tileInfo.getTileHeight();
		double xMin = tileInfo.getOriginx() + tileColumn * xIncr;
		double yMin = tileInfo.getOriginy() - (tileRow + 1) * yIncr;
		double xMax = xMin + xIncr;
		double yMax = yMin + yIncr;

		Envelope queryEnvelope = new Envelope(xMin, yMin, xMax, yMax);
		Envelope dataEnvelope = new Envelope();
		Set<String> keys = databases.keySet();
		// The first package whose level range contains the level and whose extent intersects the
		// tile decides the result. That result is returned even if it is null, without trying
		// other packages. The iteration order of a ConcurrentHashMap is not fixed, so with
		// overlapping packages the one that answers may vary.
		for (String key : keys) {
			TileMetaInfo metaInfo = metaInfos.get(key);
			if (metaInfo == null)
				continue;
			int minLevel = metaInfo.getMinLevel();
			int maxLevel = metaInfo.getMaxLevel();
			if (tileLevel < minLevel || tileLevel > maxLevel)
				continue;
			dataEnvelope.setxMin(metaInfo.getxMin());
			dataEnvelope.setyMin(metaInfo.getyMin());
			dataEnvelope.setxMax(metaInfo.getxMax());
			dataEnvelope.setyMax(metaInfo.getyMax());
			if (dataEnvelope.intersects(queryEnvelope)) {
				SQLiteDatabase db = databases.get(key);
				if (db != null && db.isOpen())
					return getTileFromDatabase(db, tileLevel, tileColumn,
							tileRow);
			}
		}
		return null;
	}

	private byte[] getTileFromDatabase(SQLiteDatabase db, int level, int col,
			int row) {
		StringBuilder tmpStr = new StringBuilder(20);
		StringBuilder sqlStr = new StringBuilder(100);
		byte data[] = null;
		Cursor cursor = null;
		try {
			tmpStr.append("map_").append(level);
			String tblName = tmpStr.toString();
			if (MapUtils.tableExists(db, tblName)) {
				sqlStr.append("select data").append(" from ").append(tblName)
						.append(" where col=").append(col).append(" and row=")
						.append(row);
				cursor = db.rawQuery(sqlStr.toString(), null);
				if (cursor != null && cursor.moveToFirst()) {
					int colIndex = cursor.getColumnIndex("data");
					if (colIndex == -1)
						return data;
					data = cursor.getBlob(colIndex);
					// An empty blob is turned into null, so the caller goes on to the cache and
					// the network.
					if (data != null && data.length <= 0)
						data = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return data;
	}

	/**
	 * 从网络中下载切片
	 */
	@Override
	protected byte[] getTileFromInternet(int zoom, int col, int row) {
		String key = buildKey(zoom, col, row);
		byte bytes[] = null;
		if (key != null && key.length() > 0) {
			Log.d(this.getClass().getName(), "getTileFromInternet: " + key);
			bytes = FileUtils.download(key);
		}
		return bytes;
	}

	/**
	 * 构建key(这里即是url)
	 *
	 * @param level
	 *            级别
	 * @param column
	 *            列
	 * @param row
	 *            行
	 * @return url
	 */
	private String buildKey(int level, int column, int row) {
		// Builds the GetTile URL. The level is sent unchanged as TileMatrix, and column and row as
		// TileCol and TileRow. Extras are appended last, in map iteration order. A null layerInfo
		// or an empty base URL gives null, and getTileFromInternet then downloads nothing.
		String url = null;
		String baseUrl = getUrl();
		if (layerInfo == null || baseUrl == null || baseUrl.length() <= 0)
			return url;

		do {
			boolean bHasQuestionMark = false;
			if (baseUrl.endsWith("?"))
				bHasQuestionMark = true;

			StringBuilder sbTemp = new StringBuilder(500);
			sbTemp.delete(0, sbTemp.length());
			sbTemp.append(baseUrl);
			if (!bHasQuestionMark)
				sbTemp.append("?");
			sbTemp.append("service=").append(layerInfo.getService());
			sbTemp.append("&request=").append("GetTile");
			sbTemp.append("&version=").append(layerInfo.getVersion());
			sbTemp.append("&layer=").append(layerInfo.getLayerName());
			sbTemp.append("&style=").append(layerInfo.getStyle());
			sbTemp.append("&format=").append(layerInfo.getFormat());
			sbTemp.append("&TileMatrixSet=").append(
					layerInfo.getTileMatrixSet());
			sbTemp.append("&TileCol=").append(column);
			sbTemp.append("&TileRow=").append(row);
			sbTemp.append("&TileMatrix=").append(level);
			Map<String, String> extras = layerInfo.getExtras();
			if (extras != null && extras.size() > 0) {
				Set<String> keys = extras.keySet();
				for (String key : keys) {
					sbTemp.append("&").append(key).append("=")
							.append(extras.get(key));
				}
			}
			url = sbTemp.toString();
		} while (false);
		return url;
	}

	/**
	 * 更新缓存
	 *
	 * @param zoom
	 *            级别
	 * @param col
	 *            列
	 * @param row
	 *            行
	 * @param data
	 *            切片数据
	 */
	@Override
	protected synchronized void updateCache(int zoom, int col, int row,
											byte[] data) {
		// Synchronized so that concurrent downloads serialize table creation and writes on this
		// layer. replace inserts or overwrites on the (col, row) primary key, so fetching the same
		// tile again updates its stored bytes. Errors are silently ignored.
		try {
			if(cachedData==null||!cachedData.isOpen())
				return;
			StringBuilder strBuilder = new StringBuilder(20);
			strBuilder.append("map_").append(zoom);
			String tableName = strBuilder.toString();
			if (!MapUtils.tableExists(cachedData, tableName)) {
				String sql = "create table if not exists [" + tableName
						+ "](" + "col long, " + "row long,"
						+ "data blob," + "primary key(col, row))";
				cachedData.execSQL(sql);
			}
			ContentValues cv = new ContentValues();
			cv.put("col", col);
			cv.put("row", row);
			cv.put("data", data);
			cachedData.replace(tableName, null, cv);
		} catch (Exception ex) {
		}
	}

	/**
	 * 获取服务能力任务完成监听器
	 */
	private class CapabilitiesListener implements TaskListener {
		/**
		 * A progress code other than 1 marks initialization as failed. Each branch calls
		 * TiledLayer's initLayer through WMTSLayer.super, which skips this class's override, so
		 * the caches and tile grid are not reopened.
		 */
		@Override
		public void onProgress(short what, Object data) {
			if (what != 1) {
				setStatus(EzMap.OnStatusChangeListener.STATUS.INITIALIZATION_FAILED);
				WMTSLayer.super.initLayer();
			} else {
				try {
					Capabilities capa = (Capabilities) capabilitiesFuture
							.get();
					if (capa == null) {
						setStatus(EzMap.OnStatusChangeListener.STATUS.INITIALIZATION_FAILED);
						WMTSLayer.super.initLayer();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				setStatus(EzMap.OnStatusChangeListener.STATUS.LAYER_LOADED);
				WMTSLayer.super.initLayer();
			}
		}

		@Override
		public void onError(Throwable throwable) {
			// A task error sets the loading-failed status and still completes the base
			// initialisation.
			setStatus(EzMap.OnStatusChangeListener.STATUS.LAYER_LOADING_FAILED);
			WMTSLayer.super.initLayer();
		}
	}

}
