/*
 * Reads the level range and the extent of an offline package from its meta_info table into a
 * read-only value object; load is the only way to build one. Any problem while querying, including
 * a missing column or an exception, gives null rather than a partial object.
 */
package com.zaltetia.android.maps.v3.layers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The metadata of an offline package (.tmp tiles, .vmp vectors): the level range it holds and the
 * extent it covers, in the layer's map units. It is the first row of the package's meta_info
 * table, with the columns minLevel, maxLevel, xmin, ymin, xmax and ymax.
 */
public class TileMetaInfo {
	private int minLevel;
	private int maxLevel;
	private double xMin;
	private double yMin;
	private double xMax;
	private double yMax;

	/**
	 * Returns null when the table, its row or one of its columns is missing. The database is left
	 * open.
	 */
	public static TileMetaInfo load(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// Square brackets quote the table name in SQLite.
			cursor = db.rawQuery("select * from [meta_info]", null);
			if (cursor == null || !cursor.moveToFirst())
				return null;
			String[] columns = { "minLevel", "maxLevel", "xmin", "ymin", "xmax", "ymax" };
			for (String column : columns) {
				// All six columns are checked before any is read, because getColumnIndex gives -1
				// for a missing column.
				if (cursor.getColumnIndex(column) == -1)
					return null;
			}
			TileMetaInfo info = new TileMetaInfo();
			// Only the first row is read; any further rows are ignored.
			info.minLevel = cursor.getInt(cursor.getColumnIndex("minLevel"));
			info.maxLevel = cursor.getInt(cursor.getColumnIndex("maxLevel"));
			info.xMin = cursor.getDouble(cursor.getColumnIndex("xmin"));
			info.yMin = cursor.getDouble(cursor.getColumnIndex("ymin"));
			info.xMax = cursor.getDouble(cursor.getColumnIndex("xmax"));
			info.yMax = cursor.getDouble(cursor.getColumnIndex("ymax"));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The cursor is closed on every path, including the early null returns.
			if (cursor != null)
				cursor.close();
		}
	}

	public int getMinLevel() {
		return minLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public double getxMin() {
		return xMin;
	}

	public double getyMin() {
		return yMin;
	}

	public double getxMax() {
		return xMax;
	}

	public double getyMax() {
		return yMax;
	}
}
