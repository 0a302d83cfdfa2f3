/*
 * Renders vector map features read from SQLite ".vmp" files in the work directory as map graphics.
 * At init, resetStatic opens each file and loads its meta info, layer list and style tables into
 * four maps that share the file name as key; a file is kept only if all three loads succeed. For
 * each draw request, getVMGraphics asks loadDynamicGraphics, which filters each file's layers by
 * zoom and extent, builds one query per feature table and turns the rows into styled graphics.
 * getTexts then makes label graphics from the text symbols attached to those graphics and passes
 * them through a collision filter.
 */
package com.zaltetia.android.maps.v3.layers.ezmap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.graphics.BitmapDescriptor;
import com.zaltetia.android.maps.v3.graphics.BitmapDescriptorFactory;
import com.zaltetia.android.maps.v3.graphics.GraphicPair;
import com.zaltetia.android.maps.v3.graphics.Graphic;
import com.zaltetia.android.maps.v3.graphics.LabelCollisionFilter;
import com.zaltetia.android.maps.v3.layers.TileMetaInfo;
import com.zaltetia.android.maps.v3.layers.VectorMapLayer;
import com.zaltetia.android.maps.v3.symbol.PictureMarkerSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleFillSymbol;
import com.zaltetia.android.maps.v3.symbol.SimpleLineSymbol;
import com.zaltetia.android.maps.v3.symbol.TextSymbol;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EzMapVMLayer extends VectorMapLayer {
	/**
	 * Cache database opened by openCacheDatabase; loadTiledGraphics only tests it.
	 */
	private SQLiteDatabase database;
	/**
	 * Open read-only databases keyed by ".vmp" file name; the same key indexes metaInfos,
	 * layerInfos and styles.
	 */
	private ConcurrentHashMap<String, SQLiteDatabase> databases;
	private ConcurrentHashMap<String, TileMetaInfo> metaInfos;
	/**
	 * Per file: feature table name mapped to the layer rows that read from it, in the order the
	 * rows were first seen.
	 */
	private ConcurrentHashMap<String, LinkedHashMap<String, ArrayList<LayerInfo>>> layerInfos;
	/**
	 * Per file: style key such as "point_5" or "text_5" (kind prefix plus f_class) mapped to its
	 * symbols.
	 */
	private ConcurrentHashMap<String, HashMap<String, LayerStyle>> styles;
	private LabelCollisionFilter graphicFilter;

	/**
	 * Fields are reset to null and the filter is created before initLayer runs, so a directory
	 * with no usable files leaves the maps null and getVMGraphics returns null.
	 */
	public EzMapVMLayer(String url, String workDirectory) {
		super(url, workDirectory);
		this.database = null;
		this.databases = null;
		this.metaInfos = null;
		this.layerInfos = null;
		this.styles = null;
		this.graphicFilter = new LabelCollisionFilter();
		initLayer();
	}

	/**
	 * Tries the sources in order and uses a later one only when the earlier returns null.
	 * loadDynamicGraphics returns a list, possibly empty, whenever a map surface exists, so the
	 * fallbacks run only without one.
	 */
	@Override
	protected CopyOnWriteArrayList<Graphic> getVMGraphics(double xmin,
			double ymin, double xmax, double ymax, double resolution) {
		CopyOnWriteArrayList<Graphic> graphics;
		
		graphics = null;
		if (this.databases == null || this.databases.size() <= 0
				|| this.metaInfos == null || this.metaInfos.size() <= 0
				|| this.layerInfos == null || this.layerInfos.size() <= 0
				|| this.styles == null || this.styles.size() <= 0)
			return graphics;

		graphics = loadDynamicGraphics(xmin, ymin, xmax, ymax, resolution);
		if (graphics == null) {
			graphics = loadTiledGraphics(xmin, ymin, xmax, ymax, resolution);
			if (graphics == null)
				graphics = getGraphicsFromNetwork(xmin, ymin, xmax, ymax, resolution);
		}
		return graphics;
	}

	/**
	 * Builds one label graphic per source graphic that has a geometry, at least one coordinate and
	 * a TextSymbol attribute, placing it at the first coordinate. Each label is paired with its
	 * source, and the filter decides which labels survive.
	 */
	@Override
	protected List<Graphic> getTexts(List<Graphic> graphics) {
		List<Graphic> texts;
		
		texts = null;
		if (graphics == null)
			return texts;
		
		String textKey = TextSymbol.class.getName();
		ArrayList<Graphic> pairs = new ArrayList<Graphic>();
		CopyOnWriteArrayList<Graphic> temps = new CopyOnWriteArrayList<Graphic>();
		for (Graphic graphic : graphics) {
			Geometry geometry = graphic.getGeometry();
			if (geometry == null)
				continue;
			
			TextSymbol textSymbol = (TextSymbol)graphic.getAttributeValue(textKey);
			if (textSymbol == null)
				continue;

			Coordinate[] coords = geometry.getCoordinates();
			if (coords == null || coords.length <= 0)
				continue;

			// The label reuses the source graphic's TextSymbol instance, so setText below changes
			// that attribute too; pointsFromCursor gives each graphic its own clone.
			Graphic textGraphic = new Graphic(new GeoPoint(coords[0].x,coords[0].y), textSymbol);
			
			// long labels are broken onto two lines
			String text = graphic.getName();
			// The split point rounds up for odd lengths: 11 characters gives end = 6, so 6
			// characters, a line break, then 5; 10 characters splits 5 and 5.
			if (text.length() >= 10) {
				int end;
				if (text.length() % 2 == 0)
					end = text.length() / 2;	
				else
					end = text.length() / 2 + 1;

				text = text.substring(0, end) + "\r\n" + text.substring(end);
			}
			
			textSymbol.setText(text);
			
			textGraphic.setName(graphic.getName());
			textGraphic.setDescription(graphic.getDescription());
			temps.add(textGraphic);
			
			pairs.add(new GraphicPair(textGraphic, graphic));
		}
		
		// Only the pairs reach the filter; the result is what the filter keeps for the current
		// drawing context.
		texts = this.graphicFilter.filter(pairs, super.updateDC);
		return texts;
	}

	/**
	 * Coordinates are WGS84 with a whole-world extent. Local files and the cache must be opened
	 * before super.initLayer runs.
	 */
	@Override
	protected void initLayer() {
		super.setDefaultSpatialReference(SpatialReference
				.create(SpatialReference.WKID_WGS84));
		super.setFullExtent(new Envelope(-180.0D, -90.0D, 180.0D, 90.0D));
		resetStatic();
		openCacheDatabase();
		super.initLayer();
	}

	/**
	 * Reads layer_info rows into groups keyed by tableName. A row is dropped if any of its seven
	 * columns is missing or its name or tableName is empty. Returns null if the table has no rows
	 * or the read throws.
	 */
	private LinkedHashMap<String, ArrayList<LayerInfo>> readLayerInfos(
			SQLiteDatabase database) {
		LinkedHashMap<String, ArrayList<LayerInfo>> layerInfos;
		Cursor cursor;
		
		layerInfos = null;
		cursor = null;
		try {
			String sql = "select * from [layer_info]";
			cursor = database.rawQuery(sql, null);
			if (!cursor.moveToFirst())
				return layerInfos;
			
			do {
				LayerInfo layerInfo = new LayerInfo();
				
				int columnIndex = cursor.getColumnIndex("name");
				// Because this is a do-while, continue still jumps to cursor.moveToNext(), so a
				// bad row is skipped rather than ending the loop.
				if (columnIndex == -1)
					continue;
				
				String value = cursor.getString(columnIndex);
				if (value == null || value.length() <= 0)
					continue;
				
				layerInfo.setName(cursor.getString(columnIndex));
				
				columnIndex = cursor.getColumnIndex("tableName");
				if (columnIndex == -1)
					continue;
				
				value = cursor.getString(columnIndex);
				if (value == null || value.length() <= 0)
					continue;
				
				layerInfo.setTableName(cursor.getString(columnIndex));
				
				columnIndex = cursor.getColumnIndex("visibility");
				if (columnIndex == -1)
					continue;
				
				layerInfo.setVisibility(cursor.getInt(columnIndex));
				
				columnIndex = cursor.getColumnIndex("minLevel");
				if (columnIndex == -1)
					continue;
				
				layerInfo.setMinLevel(cursor.getInt(columnIndex));
				
				columnIndex = cursor.getColumnIndex("maxLevel");
				if (columnIndex == -1)
					continue;
				
				layerInfo.setMaxLevel(cursor.getInt(columnIndex));
				
				columnIndex = cursor.getColumnIndex("type");
				if (columnIndex == -1) 
					continue;
				
				layerInfo.setType(cursor.getInt(columnIndex));
				
				columnIndex = cursor.getColumnIndex("f_class");
				if (columnIndex == -1) 
					continue;
				
				layerInfo.setFClass(cursor.getInt(columnIndex));
				
				if (layerInfos == null)
					layerInfos = new LinkedHashMap<String, ArrayList<LayerInfo>>();
				
				// Several layer rows may share one table, for example different f_class values in
				// the same table; they are queried together.
				ArrayList<LayerInfo> layerInfosList = layerInfos.get(layerInfo.getTableName());
				if (layerInfosList == null) {
					layerInfosList = new ArrayList<LayerInfo>();
					layerInfos.put(layerInfo.getTableName(), layerInfosList);
				}
				
				layerInfosList.add(layerInfo);
			} while (cursor.moveToNext());
			
			return layerInfos;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return null;
	}

	/**
	 * Walks every file whose meta level range and extent fit the request. For each feature table
	 * it collects the f_class values of layers visible at this zoom and runs one query against the
	 * table. Stops early if the thread is interrupted.
	 */
	private CopyOnWriteArrayList<Graphic> loadDynamicGraphics(double xmin, double ymin, double xmax,
			double ymax, double resolution) {
		CopyOnWriteArrayList<Graphic> graphics;
		
		graphics = null;
		Thread thread = Thread.currentThread();
		if (thread == null)
			return graphics;

		MapRenderer mapSurface = getMapSurface();
		if (mapSurface == null)
			return graphics;

		StringBuilder stringBuilder = new StringBuilder(100);
		Envelope queryEnv = new Envelope(xmin, ymin, xmax, ymax);
		Envelope layerEnv = new Envelope();
		Set<String> keys = this.databases.keySet( );
		ArrayList<Graphic> tempGraphics = null;
		// The resolution is turned into a fractional zoom so it can be compared with integer level
		// bounds.
		float zoom = getMapSurface().resolutionToZoom(resolution);		
		int type = 0;
		int minLevel;
		int maxLevel;
		ArrayList<Integer> classes = new ArrayList<Integer>();
		graphics = new CopyOnWriteArrayList<Graphic>();
		TileMetaInfo metaInfo;
		long start = System.currentTimeMillis();
		for (String key : keys) {
			if (thread.isInterrupted())
				break;
			
			metaInfo = this.metaInfos.get(key);
			if (metaInfo == null)
				continue;
			
			minLevel = metaInfo.getMinLevel(); 
			maxLevel = metaInfo.getMaxLevel();
			// A level range is inclusive up to, but not including, maxLevel + 1: with min 5 and
			// max 10, zoom 10.7 passes and 11.0 is skipped.
			if (zoom < minLevel || Float.compare(zoom - maxLevel, 1.0f) >= 0)
				continue;			
			
			layerEnv.setxMin(metaInfo.getxMin());
			layerEnv.setyMin(metaInfo.getyMin());
			layerEnv.setxMax(metaInfo.getxMax());
			layerEnv.setyMax(metaInfo.getyMax());
			if(!layerEnv.intersects(queryEnv))
				continue;
			
			LinkedHashMap<String, ArrayList<LayerInfo>> layerInfoMap = this.layerInfos.get(key);			
			if (layerInfoMap == null || layerInfoMap.size() <= 0)
				continue;
			
			SQLiteDatabase database = this.databases.get(key);
			if (database == null || database.isOpen() == false)
				continue;
			
			HashMap<String, LayerStyle> styleNameDict =  this.styles.get(key);
			if (styleNameDict == null || styleNameDict.size() <= 0)
				continue;
			
			for (String layerInfoKey : layerInfoMap.keySet()) {
				if (thread.isInterrupted())
					break;
				
				if (layerInfoKey == null || layerInfoKey.length() <= 0)
					continue;
					
				ArrayList<LayerInfo> layerInfoList = layerInfoMap.get(layerInfoKey);
				if (layerInfoList == null || layerInfoList.size() <= 0)
					continue;
				
				// The class list is reused for each table, so it is cleared first.
				classes.clear();
				for (LayerInfo layerInfo : layerInfoList) {
					minLevel = layerInfo.getMinLevel();
					maxLevel = layerInfo.getMaxLevel();
					int visibility = layerInfo.getVisibility();
					// type is assigned before the visibility test, so the switch below uses the
					// type of the last row in the list.
					type = layerInfo.getType();
					if (zoom < minLevel || Float.compare(zoom - maxLevel, 1.0f) >= 0 || visibility == 0)
						continue;
					
					classes.add(Integer.valueOf(layerInfo.getFClass()));
				}
				
				if (classes.size() > 0) {
					stringBuilder.delete(0, stringBuilder.length());
					// For classes [3, 7] this produces: select * from [t] where (xmin<=X and
					// xmax>=x) and (ymin<=Y and ymax>=y) and (f_class=3 or f_class=7).
					stringBuilder.append("select * from [");
					stringBuilder.append(layerInfoKey);
					// A row matches when its extent meets the window, edges included.
					stringBuilder.append("] where (xmin<=");
					stringBuilder.append(xmax);
					stringBuilder.append(" and xmax>=");
					stringBuilder.append(xmin);
					stringBuilder.append(") and (ymin<=");
					stringBuilder.append(ymax);
					stringBuilder.append(" and ymax>=");
					stringBuilder.append(ymin);
					stringBuilder.append(") and (");
					// count places " or " only between terms and skips null entries.
					int count = 0;
					for(Integer c : classes) {
						if(c == null)
							continue;
						
						if (count > 0)
							stringBuilder.append(" or ");
						
						stringBuilder.append("f_class=");
						stringBuilder.append(c.intValue());
						++count;
					}
					
					stringBuilder.append(")"); 
					Cursor cursor = database.rawQuery(stringBuilder.toString(), null);
					if(cursor == null)
						continue;
							
					// The row readers use do-while and expect the cursor already on its first row,
					// which moveToFirst provides.
					if(cursor.moveToFirst()) {
						switch(type) 
						{
							case 1:
								tempGraphics = pointsFromCursor(cursor, styleNameDict);
								break;
							case 2:
								tempGraphics = linesFromCursor(cursor, styleNameDict);
								break;
							case 3:
								tempGraphics = areasFromCursor(cursor, styleNameDict);
								break;
							default:
								tempGraphics = null;
								break;
						}
						
						if(tempGraphics != null && tempGraphics.size() > 0)
							graphics.addAll(tempGraphics);
					}
											
					cursor.close();
				}					
			}
			
			// Once one file's extent covers the whole request, no other file is read.
			// ConcurrentHashMap key order is not defined, so which file wins is not fixed.
			if (layerEnv.contain(queryEnv))
				break;
		}		
		long end = System.currentTimeMillis();
		Log.d("FounderVMLayer getGraphicsFromLocal","zoom=" + zoom + " TimeElapsed(ms) = "+(end-start)+" graphics = " + graphics.size());
		
		return graphics;
	}

	/**
	 * As shown it returns null in every case, so getVMGraphics moves on to getGraphicsFromNetwork.
	 */
	private CopyOnWriteArrayList<Graphic> loadTiledGraphics(double xmin, double ymin, double xmax,
			double ymax, double resolution) {
		CopyOnWriteArrayList<Graphic> graphics;
		
		graphics = null;
		if(this.database != null && this.database.isOpen() == false) {
		}
		
		return graphics;
	}

	private CopyOnWriteArrayList<Graphic> getGraphicsFromNetwork(double xmin, double ymin, double xmax,
			double ymax, double resolution) {
		return null;
	}
	
	/**
	 * Merges the point, line and area style maps into one. Their key prefixes keep the kinds from
	 * colliding. The text styles are looked up only while building the other three. Any exception
	 * returns null, which resetStatic treats as an unusable file.
	 */
	private HashMap<String, LayerStyle> readStyles(SQLiteDatabase database) {
		HashMap<String, LayerStyle> dic = null;
		Cursor cursor = null;
		try {
			HashMap<String, TextSymbol> textSymbolDic = readTextStyles(database);
			dic = new HashMap<String, LayerStyle>();
			HashMap<String, LayerStyle> tableStyles = readPointStyles(database, textSymbolDic);
			if(tableStyles != null) 
				dic.putAll(tableStyles);
			tableStyles = readLineStyles(database, textSymbolDic);
			if(tableStyles != null) 
				dic.putAll(tableStyles);
			tableStyles = readAreaStyles(database, textSymbolDic);
			if(tableStyles != null) 
				dic.putAll(tableStyles);
			return dic;
		} catch(Exception e) {
			e.printStackTrace();
		} finally { 
			if(cursor != null) 
				cursor.close();
		}
			
		return null;
	}

	/**
	 * Builds text symbols keyed "text_" plus f_class. A later row with the same f_class replaces
	 * an earlier one.
	 */
	private  HashMap<String, TextSymbol> readTextStyles(SQLiteDatabase database) {
		HashMap<String, TextSymbol> dic;
		
		dic = null;
		
		String sql = "select * from [text_styles]";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			return dic;
		}
		
		do {
			TextSymbol textSymbol = new TextSymbol(null, 0, 0, null);
			int columnIndex = cursor.getColumnIndex("size");
			if (columnIndex == -1)
				continue;
			
			textSymbol.setSize(cursor.getInt(columnIndex));
			
			columnIndex = cursor.getColumnIndex("color");
			if (columnIndex == -1)
				continue;
			
			// A color that Color.parseColor cannot read is logged, and the symbol keeps whatever
			// color its constructor set.
			try {
				textSymbol.setColor(Color.parseColor(cursor
						.getString(columnIndex)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			columnIndex = cursor.getColumnIndex("bgcolor");
			if (columnIndex == -1)
				continue;

			try {
				textSymbol.setBgColor(Color.parseColor(cursor
						.getString(columnIndex)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			columnIndex = cursor.getColumnIndex("familyName");
			if (columnIndex == -1)
				continue;

			textSymbol.setTypeface(Typeface.create(cursor.getString(columnIndex),Typeface.NORMAL));
			
			// The map is created before the f_class check, so a file whose rows all lack f_class
			// returns an empty map, not null.
			if (dic == null)
				dic = new HashMap<String, TextSymbol>();

			columnIndex = cursor.getColumnIndex("f_class");
			if (columnIndex == -1)
				continue;
			
			dic.put("text_" + String.valueOf(cursor.getInt(columnIndex)), textSymbol);
		} while (cursor.moveToNext());
		cursor.close();
		
		return dic;
	}

	/**
	 * Builds picture marker styles keyed "point_" plus f_class. Each is paired with the text
	 * symbol named by the textStyle column, or null if there is none.
	 */
	private HashMap<String, LayerStyle> readPointStyles(SQLiteDatabase database,
			HashMap<String, TextSymbol> textSymbolDic) {
		HashMap<String, LayerStyle> dic = null;
		
		String sql = "select * from [point_styles]";
		Cursor cursor = database.rawQuery(sql, null);
		if(cursor == null || !cursor.moveToFirst()) {
			if(cursor != null)
				cursor.close();
			return dic;
		}
		
		do {
			int columnIndex = cursor.getColumnIndex("image");
			if(columnIndex == -1) 
				continue;
			
			byte[] imageValue = cursor.getBlob(columnIndex);
			if(imageValue == null) 
				continue;
			
			// Rows whose image blob is missing or does not decode to a bitmap are skipped.
			Bitmap bm = BitmapFactory.decodeByteArray(imageValue, 0, imageValue.length);
			if(bm == null) 
				continue;
			
			BitmapDescriptor image = BitmapDescriptorFactory.fromBitmap(bm);
			PictureMarkerSymbol pms = new PictureMarkerSymbol(image);
			columnIndex = cursor.getColumnIndex("textStyle");
			if(columnIndex == -1) 
				continue;
			
			TextSymbol ts = null;
			if(textSymbolDic != null) 
				ts = textSymbolDic.get("text_" + String.valueOf(cursor.getInt(columnIndex)));
			
			LayerStyle ls = new LayerStyle();
			ls.symbol = pms;
			ls.textSymbol = ts;
			if(dic == null) 
				dic = new HashMap<String, LayerStyle>();
			
			columnIndex = cursor.getColumnIndex("f_class");
			if(columnIndex == -1) 
				continue;
			
			dic.put("point_" + String.valueOf(cursor.getInt(columnIndex)), ls);
		} while(cursor.moveToNext());
		cursor.close();
		
		return dic;
	}

	/**
	 * Builds line styles keyed "line_" plus f_class from the width, color and optional text style
	 * columns.
	 */
	private HashMap<String, LayerStyle>  readLineStyles(SQLiteDatabase database,
			HashMap<String, TextSymbol> textSymbolDic) {
		HashMap<String, LayerStyle> dic = null;
		
		String sql = "select * from [line_styles]";
		Cursor cursor = database.rawQuery(sql, null);
		if(cursor == null || !cursor.moveToFirst()) {
			if(cursor != null)
				cursor.close();
			return dic;
		}
		
		do {
			SimpleLineSymbol sls = new SimpleLineSymbol(0, 1.0F);
			
			int columnIndex;			
			columnIndex = cursor.getColumnIndex("width");
			if(columnIndex == -1) 
				continue;
			
			sls.setWidth(cursor.getInt(columnIndex));			
			// A missing color column still skips the row, because continue inside the try reaches
			// moveToNext. An unparsable color is silently ignored.
			try {
				columnIndex = cursor.getColumnIndex("color");
				if(columnIndex == -1) 
					continue;
				
				sls.setColor(Color.parseColor(cursor.getString(columnIndex)));
			} 
			catch(Exception exception) {
			}
			
			columnIndex = cursor.getColumnIndex("textStyle");
			if(columnIndex == -1) 
				continue;
			
			TextSymbol ts = null;
			if(textSymbolDic != null)
				ts = textSymbolDic.get("text_" + String.valueOf(cursor.getInt(columnIndex)));
			
			LayerStyle ls = new LayerStyle();
			ls.symbol = sls;
			ls.textSymbol = ts;
			if(dic == null) 
				dic = new HashMap<String, LayerStyle>();
			
			columnIndex = cursor.getColumnIndex("f_class");
			if(columnIndex == -1) 
				continue;
			
			dic.put("line_" + String.valueOf(cursor.getInt(columnIndex)), ls);
		} while(cursor.moveToNext());
		cursor.close();
		
		return dic;
	}
	
	/**
	 * Builds fill styles keyed "area_" plus f_class, with an outline taken from strokeColor and
	 * strokeWidth. Parse failures in either color leave the constructor values.
	 */
	private HashMap<String, LayerStyle> readAreaStyles(SQLiteDatabase database,
			HashMap<String, TextSymbol> textSymbolDic) {
		HashMap<String, LayerStyle> dic = null;
		
		String sql = "select * from [area_styles]";
		Cursor cursor = database.rawQuery(sql, null);
		if(cursor == null || !cursor.moveToFirst()) {
			if(cursor != null)
				cursor.close();
			return dic;
		}
		
		do {
			SimpleFillSymbol sfs = new SimpleFillSymbol(0);
			
			int columnIndex;			
			try {
				columnIndex = cursor.getColumnIndex("color");
				if (columnIndex == -1)
					continue;
			    sfs.setColor(Color.parseColor(cursor.getString(columnIndex)));
			}
			catch(Exception exception) {
			}
			
			SimpleLineSymbol sls = new SimpleLineSymbol(0, 0.0F);
			try {
				columnIndex = cursor.getColumnIndex("strokeColor");
				if(columnIndex == -1) 
					continue;
				
				sls.setColor(Color.parseColor(cursor.getString(columnIndex)));
			} 
			catch(Exception exception) {
			}
			
			columnIndex = cursor.getColumnIndex("strokeWidth");
			if(columnIndex == -1) 
				continue;
			
			sls.setWidth(cursor.getInt(columnIndex));
			
			sfs.setOutline(sls);			
			columnIndex = cursor.getColumnIndex("textStyle");
			if(columnIndex == -1) 
				continue;
			
			TextSymbol ts = null;
			if(textSymbolDic != null) 
				ts = textSymbolDic.get("text_" + String.valueOf(cursor.getInt(columnIndex)));
			
			LayerStyle ls = new LayerStyle();
			ls.symbol = sfs;
			ls.textSymbol = ts;
						
			if(dic == null) 
				dic = new HashMap<String, LayerStyle>();			
			columnIndex = cursor.getColumnIndex("f_class");
			if(columnIndex == -1) 
				continue;
			
			dic.put("area_" + String.valueOf(cursor.getInt(columnIndex)), ls);
		} while(cursor.moveToNext());
		cursor.close();
		
		return dic;
	}
	
	/**
	 * Scans the work directory for ".vmp" files and opens each read-only. A file is closed and
	 * skipped if its meta info, layer list or styles come back null or empty. If the directory is
	 * empty or unreadable, all maps stay null.
	 */
	private void resetStatic() {
		File dir = new File(this.workDirectory);
		File[] files = dir.listFiles();
		if (files == null || files.length <= 0)
			return;

		this.databases = new ConcurrentHashMap<String, SQLiteDatabase>();
		this.metaInfos = new ConcurrentHashMap<String, TileMetaInfo>();
		this.layerInfos = new ConcurrentHashMap<String, LinkedHashMap<String, ArrayList<LayerInfo>>>();
		this.styles = new ConcurrentHashMap<String, HashMap<String, LayerStyle>>();

		SQLiteDatabase database;
		TileMetaInfo desc;
		LinkedHashMap<String, ArrayList<LayerInfo>> layerInfos;
		HashMap<String, LayerStyle> styles;
		for (File file : files) {
			if (!file.isFile())
				continue;

			String name = file.getName();
			if (!name.endsWith(".vmp"))
				continue;

			database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (database == null)
				continue;

			desc = TileMetaInfo.load(database);
			if (desc == null) {
				database.close();
				database = null;
				continue;
			}

			layerInfos = readLayerInfos(database);
			if (layerInfos == null || layerInfos.size() <= 0) {
				database.close();
				database = null;
				continue;
			}

			styles = readStyles(database);
			if (styles == null || styles.size() <= 0) {
				database.close();
				database = null;
				continue;
			}

			// All four maps are filled together under the same name, so the lookups in
			// loadDynamicGraphics find either every entry or none.
			this.databases.put(name, database);
			this.metaInfos.put(name, desc);
			this.layerInfos.put(name, layerInfos);
			this.styles.put(name, styles);
		}

		return;
	}

	/**
	 * Opens the cache only when the layer has a url.
	 */
	private void openCacheDatabase() {
		String url = getUrl();
		if (url == null || url.length() <= 0)
			return;

		String cache = this.workDirectory + File.separator + "vmp.cache";
		// opens the local vector cache, creating it if necessary
		this.database = SQLiteDatabase.openDatabase(cache, null, 268435477);
	}

	/**
	 * Makes one point graphic per row, placed at the row's xmin and ymin and named by its title.
	 * Rows with a missing column, a null title or no point style for their f_class are skipped.
	 */
	private ArrayList<Graphic>  pointsFromCursor(Cursor cursor, HashMap<String, LayerStyle> styleNameDict) {
		ArrayList<Graphic> graphics = new ArrayList<Graphic>(cursor.getCount());
		do {
			int columnIndex = cursor.getColumnIndex("xmin");
			if(columnIndex == -1)
					continue;
				
			double x = cursor.getDouble(columnIndex);
			columnIndex = cursor.getColumnIndex("ymin");
			if(columnIndex == -1)
				continue;
				
			double y = cursor.getDouble(columnIndex);
			columnIndex = cursor.getColumnIndex("title");
			if(columnIndex == -1) 
				continue;
			
			byte[] titleValue = cursor.getBlob(columnIndex);
			if(titleValue == null) 
				continue;
			
			String title = null;
			try {
				// Titles are stored as bytes and decoded with the GBK charset. If that fails, the
				// title stays null.
				title = new String (titleValue, "GBK");
			} catch (UnsupportedEncodingException e) { 
				e.printStackTrace();
			}
			
			columnIndex = cursor.getColumnIndex("f_class");
			if(columnIndex == -1)
				continue;
			
			LayerStyle ls = styleNameDict.get("point_" + String.valueOf(cursor.getInt(columnIndex)));
			if(ls == null) 
				continue;
			
			// The cast holds because "point_" keys are filled only by readPointStyles, and it
			// always stores a PictureMarkerSymbol.
			PictureMarkerSymbol pms = (PictureMarkerSymbol)ls.symbol;
			if(pms == null || pms.getPicture() == null) 
				continue;
			
			GeoPoint point = new GeoPoint(x, y);

			Graphic g = new Graphic(point, pms);
			g.setName(title);
			g.setDescription(title);
			
			if (ls.textSymbol != null) {
				TextSymbol ts = null;
				// Each graphic gets its own clone, so setting the title here, and the line split
				// in getTexts later, do not change the shared style.
				ts = (TextSymbol)ls.textSymbol.clone();
				ts.setText(title);
				
				g.setAttributeValue(TextSymbol.class.getName(), ts);
			}
			graphics.add(g);
		} while(cursor.moveToNext());
		return graphics;
	}

	/**
	 * Returns null, so tables of type 2 add no graphics in loadDynamicGraphics.
	 */
	private ArrayList<Graphic> linesFromCursor(Cursor cursor,
			HashMap<String, LayerStyle> styleNameDict) {
		
		return null;
	}
	
	/**
	 * Returns null, so tables of type 3 add no graphics in loadDynamicGraphics.
	 */
	private ArrayList<Graphic> areasFromCursor(Cursor cursor,
			HashMap<String, LayerStyle> styleNameDict) {
		
		return null;
	}
}
