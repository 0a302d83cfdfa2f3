package com.zaltetia.android.maps.v3.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;

import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.Geometry;
import com.zaltetia.android.maps.v3.graphics.GraphicRenderer;
import com.zaltetia.android.maps.v3.graphics.Graphic;
import com.zaltetia.android.maps.v3.graphics.GraphicsFilter;
import com.zaltetia.android.maps.v3.support.TextureCache;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 矢量图层(局部)
*
* 抽象了矢量地图数据的加载和显示，以简化对此类图层的实现。
*
*/
public abstract class VectorMapLayer extends GraphicsLayer{

	/** 工作目录 */
	protected String workDirectory = null;

	/** 地图的渲染模式 */
	protected RENDERING_MODE mode = RENDERING_MODE.RENDERING_MODE_DYNAMIC;

	/** 瓦片缓存 */
	private TextureCache tileCache = null;

	/** 用于绘制矢量地图瓦片的画布 */
	private Canvas tileCanvas = null;
	
	/** 注记图元 */
	private CopyOnWriteArrayList<Graphic> textGraphics = null;

	/** 渲染模式
	*/
	protected static enum RENDERING_MODE {
		/**
		* 动态渲染：根据用户视图范围，实时渲染图元，不缓存图元。
		*/
		RENDERING_MODE_DYNAMIC,

		/**
		* 静态渲染：根据切片读取和绘制图元，并缓存所请求的图元。
		*/
		RENDERING_MODE_STATIC
	}

	/**
	@param
	      url  图层的url
	@param
          wd   离线地图的工作目录, 若为null，则使用SD卡默认路径
	*/
 	protected VectorMapLayer(String url, String wd) {
		// A null wd means <external storage>/EzMap. mkdirs() results are not checked.
		super(url);
		String workspace = wd;
		if(workspace == null) {
			File file = Environment.getExternalStorageDirectory();
			workspace = file.getAbsolutePath() + File.separator + "EzMap";

			// 创建目录
			File dir = new File(workspace);
			dir.mkdirs();
		} else {
			// 创建目录
			File dir = new File(workspace);
			if(!dir.exists())
				dir.mkdirs();
		}
		workDirectory = workspace;
	}

	/**
	* VectorMapLayer不支持对Graphic在过滤前进行变换，所以此方法不生效
	 * @see com.zaltetia.android.maps.v3.layers.GraphicsLayer#addGraphicsFilter(com.zaltetia.android.maps.v3.graphics.GraphicsFilter)
	 */
	public void addGraphicsFilter(GraphicsFilter filter){
	}

	/**
    * 绘制图层
	 * @see com.zaltetia.android.maps.v3.layers.Layer#draw(com.zaltetia.android.maps.v3.DrawContext)
	 */
	@Override
	protected final void draw(DrawContext dc) {
		// Text graphics are drawn after the superclass pass, so they sit above the other graphics.
		if(mode == RENDERING_MODE.RENDERING_MODE_STATIC) {
			resetStatic();
		}

		// 调用超类
		super.draw(dc);

		// 绘制注记
		drawGraphics(dc);
	}

	/**
	* 更新图层
	 * @see com.zaltetia.android.maps.v3.layers.Layer#update(com.zaltetia.android.maps.v3.DrawContext)
	 */
	@Override
	protected final void update(DrawContext dc) {
		super.update(dc);
	}
	
	/**
	 * 单击事件区分注记和常规Graphics
	 */
	public boolean onSingleTap(MotionEvent e) {
		
		// Text graphics are hit-tested first and the first hit wins. Without a listener or
		// surface, false is returned and the superclass is not asked.
		MapRenderer map = getMapSurface();
		
		GraphicsLayer.OnGraphicClickListener listener = getOnGraphicClickListener();
		if(listener != null && map != null) {

			// 判断是否是注记
			if(textGraphics != null) {
				GraphicRenderer renderer = GraphicRenderer.getInstance();
				Graphic graphic;
				for(Iterator<Graphic> iter = textGraphics.iterator(); iter.hasNext();) {
					graphic = iter.next();
					if(renderer.hitTest(graphic, e.getX(), e.getY(), updateDC)) {
						listener.onGraphicClicked(graphic);
						return true;
					}
				}
			}

			// 调用超类生成的Graphics处理方法
			return super.onSingleTap(e);
		}
		
		return false;
	}
	
	/**
     * 返回几何图形层的图形集合。
	 * @see com.zaltetia.android.maps.v3.layers.GraphicsLayer#getGraphics(double, double, double, double, double)
	 */
	@Override
	protected final List<Graphic> getGraphics(double xmin, double ymin,
			double xmax, double ymax, double resolution) {
		// Each filter's output feeds the next. Any exception is printed and graphics is returned as
		// far as it got, possibly null.
		List<Graphic> graphics = null;
		
		try{
			// 加载图元
			if(mode == RENDERING_MODE.RENDERING_MODE_DYNAMIC) {
				graphics = loadDynamicGraphics(xmin, ymin, xmax, ymax, resolution);
			} else if(mode == RENDERING_MODE.RENDERING_MODE_STATIC) {
				graphics = loadTiledGraphics(xmin, ymin, xmax, ymax, resolution);
			} else {
				graphics = loadTiledGraphics(xmin, ymin, xmax, ymax, resolution);
			}
			
			// 顺序调用Filter，对Graphic预处理
			for(GraphicsFilter filter : graphicsFilters) {
			    graphics = filter.filter(graphics, updateDC);
			}
		}  catch(Exception e) {
			e.printStackTrace();
		}
		
		// 收集注记图元
		List<Graphic> textList = getTexts(mGraphics);
		// Texts come from all of mGraphics, including graphics drawn into tiles, and are collected
		// even after an exception. The list is cleared in place rather than replaced.
		if(textGraphics == null) {
			textGraphics = new CopyOnWriteArrayList<Graphic>();
		} else {
			// clear first
			textGraphics.clear();
		}
		if(textList != null) {
			textGraphics.addAll(textList);
		}

		return graphics;
	}

	/**
	 * 静态渲染模式下，绘制前调用。
	 */
	private void resetStatic() {
	}

	/**
	*
	* 绘制注记图元
	 * @param  dc DrawContext
	*
	*/
	private void drawGraphics(DrawContext dc) {
		if(textGraphics !=null && textGraphics.size() > 0) {
			GraphicRenderer renderer = GraphicRenderer.getInstance();
			for(Iterator<Graphic> iter = textGraphics.iterator(); iter.hasNext();) {
				Graphic graphic = iter.next();
				renderer.renderGraphic(graphic, dc);
			}
		}
	}

	/**
	* 根据指定的瓦片的位置信息，生成缓存的键<br/>
	* @param x 瓦片列号 
	* @param y 瓦片行号
	* @param level 级别 
	* @return 缓存的key
	*/
	private String tileKey(int x, int y, int level) {
		// Example: layer ID 5, column 3, row 7, level 12 gives "Layer5_3_7_12".
		StringBuilder builder = new StringBuilder(100);
		builder.append("Layer");
		builder.append(this.getID());
		builder.append("_");
		builder.append(x);
		builder.append('_');
		builder.append(y);
		builder.append('_');
		builder.append(level);
		
		return builder.toString();
	}

	/**
	* Layer初始化
   * @see com.zaltetia.android.maps.v3.layers.Layer#initLayer()
	*/
	@Override
	protected void initLayer() {
		super.initLayer();
	}

	/**
	* 请求任意范围的矢量地图图元，并保存到图元集合。
	@param cxmin x最小
	@param cymin y最小
	@param cxmax x最大
	@param cymax y最大
	@param resolution 分辨率
	@return 返回Graphics列表
	*/
	private List<Graphic> loadDynamicGraphics(double cxmin, double cymin, double cxmax,
			double cymax, double resolution) {
		// Dynamic mode replaces mGraphics with exactly this result; null leaves it empty.
		List<Graphic> graphics = getVMGraphics(cxmin, cymin, cxmax, cymax, resolution);
		mGraphics.clear();
		if(graphics != null) {
			mGraphics.addAll(graphics);
		}

		return graphics;
	}

	/**
	 * 按256像素的瓦片划分当前范围，逐瓦片加载图元<br/>
	 * 非点图元绘制为瓦片位图并缓存，点图元被返回。
	 * @param cxmin 世界坐标X最小
	 * @param cymin 世界坐标Y最小
	 * @param cxmax 世界坐标X最大
	 * @param cymax 世界坐标Y最大
	 * @param resolution 分辨率
	 * @return 点图元列表
	 */
	private List<Graphic> loadTiledGraphics(double cxmin, double cymin, double cxmax,
			double cymax, double resolution) {
		// 根据当前范围计算出瓦片的起始行列号
		Envelope mapFullExtent = this.getFullExtent();
		// One tile spans 256 pixels in map units. Example: resolution 2 gives 512. With extent xMin 0,
		// cxmin 1000 and cxmax 2048, col_min is 1 and d_col_max is exactly 4.0. So col_max is 3,
		// because an edge on a tile border does not pull in the next tile.
		double tileSpan  = resolution * 256;
		int col_min = (int)((cxmin - mapFullExtent.getxMin())/tileSpan);//x方向min列号 
		int col_max;//x方向max列号
		double d_col_max = (cxmax - mapFullExtent.getxMin())/tileSpan;
		if(d_col_max > Math.floor(d_col_max)){
			col_max = (int)Math.floor(d_col_max);
		}else{
			col_max = (int)Math.floor(d_col_max) - 1;
		}
		// Rows count down from the extent's yMax, so the upper view edge cymax gives the first
		// row.
		int row_min = (int)((mapFullExtent.getyMax() - cymax)/tileSpan);//y方向min行号
		int row_max;//y方向max行号
		double d_row_max = (mapFullExtent.getyMax() - cymin)/tileSpan;
		if(d_row_max > Math.floor(d_row_max)){
			row_max = (int)Math.floor(d_row_max);
		} else {
			row_max = (int)Math.floor(d_row_max) - 1;
		}
		
		List<Graphic> pointGraphics = null;
		
		// 构建新的图形集合
		mGraphics.clear();
		// Point graphics are collected across all tiles and returned. Everything else goes into
		// tile bitmaps.
		pointGraphics = new CopyOnWriteArrayList<Graphic>();
		List<Graphic> graphics = new CopyOnWriteArrayList<Graphic>();
		List<Graphic> tileGraphics = null;
		
		for (int row = row_min; row <= row_max; row++) {
			for(int col = col_min; col <= col_max; col++) {
				// 加载当前瓦片范围内的图元
				tileGraphics = getVMGraphics(
						col*tileSpan+mapFullExtent.getxMin(), 
						mapFullExtent.getyMax()-tileSpan*(row+1), 
					mapFullExtent.getxMin()+tileSpan*(col+1), 
					mapFullExtent.getyMax()-tileSpan*row,
					resolution);
				if(tileGraphics != null) {
					mGraphics.addAll(tileGraphics);
					// The list is reused per tile and cleared, so each bitmap holds only its own
					// tile's graphics.
					graphics.clear();
					// 收集图元
					for(Graphic graphic : tileGraphics) {
						Geometry geometry = graphic.getGeometry();
						if(geometry != null) {
							// Graphics are sorted by their first part only. A null first part is
							// skipped, though it stays in mGraphics.
							Geometry part = geometry.getGeometryN(0);
							if(part == null)
								continue;
							
							if(part instanceof GeoPoint) {
								pointGraphics.add(graphic);
							} else {
								graphics.add(graphic);
							}
						}
					}
					
					// 绘制为Bitmap瓦片，并缓存瓦片
					if(graphics.size() > 0) {
						// The tile origin passed is its upper-left corner: left x and top y.
						Bitmap bitmap = renderTile(graphics, updateDC, 
								col*tileSpan+mapFullExtent.getxMin(), 
								mapFullExtent.getyMax()-tileSpan*row);
						// The key uses updateDC's zoom truncated to int, not the resolution argument.
						String key = tileKey(col, row, (int)updateDC.getZoom());
						cacheTile(key, bitmap);
					}
				}
			}
		}

		return pointGraphics;
	}
	

	/**
	* 在瓦片位图上绘制点线面图元，
        用于绘制缓存瓦片<br/>
	* @param graphics 几何图形集合
	* @param updateDC DrawContext
	* @param x 瓦片左边界
	* @param y 瓦片上边界
	 * @return Bitmap
	*/
	private Bitmap renderTile(List<Graphic> graphics, DrawContext updateDC, double x, double y) {
		
		// 瓦片的大小 
		int tileSize = 256;
		// Each tile gets a new bitmap. The shared canvas is only retargeted to it.
		Bitmap overlaybitmap = Bitmap.createBitmap(tileSize,tileSize,Bitmap.Config.ARGB_8888);

		if(tileCanvas == null)
			tileCanvas = new Canvas();
		tileCanvas.setBitmap(overlaybitmap);

		// 获取透明度
		float alpha = getOpacity();
		// The background is white with opacity-based alpha, e.g. opacity 0.5 gives alpha 127.
		tileCanvas.drawARGB((int)(alpha*255), 255, 255, 255);

		// 绘制图元
		GraphicRenderer renderer = GraphicRenderer.getInstance();
		for(Graphic graphic:  graphics) {
			// Invisible graphics and graphics without a symbol are left out of the tile.
			if(graphic.isVisible() && graphic.getSymbol() != null) {
				renderer.drawGraphic(graphic, tileCanvas, updateDC, x, y);
			}
		}
		
		return overlaybitmap;
	}

	/**
	* 将瓦片放入缓存<br/>
	* @param key 缓存键
	* @param tile 瓦片图像
	*/
	private void cacheTile(String key, Bitmap tile) {
		// A null key or tile is ignored silently.
		if(key == null || tile == null)
			return;
		
		// The map's texture cache is taken on first use, as the tiled layers do.
		if(tileCache == null)
			tileCache = getMapSurface().getTileCache();
		tileCache.put(key, tile);
	}
	
	/**
	 * 从图元中提取注记。<br/>
	 * 此方法被getGraphics回调，用于从图元中分离注记。
	 * @param graphics 当前图元集合
	 * @return 注记图元
	 */
	protected abstract List<Graphic> getTexts(List<Graphic> graphics);

	/**
	* 获取轴对齐边界之内矢量地图图元<br/>
	* 用户必须实现此抽象方法。
	 * @param cxmin 世界坐标X最小
	 * @param cymin 世界坐标Y最小
	 * @param cxmax 世界坐标X最大
	 * @param cymax 世界坐标Y最大
	 * @param resolution 分辨率
	 * @return 返回Graphics列表
	*/
	protected abstract List<Graphic> getVMGraphics(double cxmin, double cymin, double cxmax,
			double cymax, double resolution);

}
