/*
 * Shows a map layer as one image fetched for the current view. update checks the zoom and extent
 * limits, cancels any pending request and submits an ImageRequestTask carrying the view's envelope
 * and density-scaled size. Its callback calls the subclass's getImage, decodes the bytes and
 * queues a TextureUploader on the map renderer, then records the requested envelope and bitmap
 * size and asks for a refresh. draw stretches that texture over the recorded envelope, so
 * textureId, dataExtent and the texture size are state shared by the fetch path and the drawing
 * path.
 */
package com.zaltetia.android.maps.v3.layers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.EzMap;
import com.zaltetia.android.maps.v3.MapRenderer;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.graphics.BitmapDescriptor;
import com.zaltetia.android.maps.v3.graphics.BitmapDescriptorFactory;
import com.zaltetia.android.maps.v3.graphics.TileRenderer;
import com.zaltetia.android.maps.v3.support.MapUtils;
import com.zaltetia.android.maps.v3.task.ListenableTask;
import com.zaltetia.android.maps.v3.task.TaskCallback;
import com.zaltetia.android.maps.v3.task.tile.ImageRequestTask;

import java.util.concurrent.Future;

/**
 * 动态地图服务图层.
 * <p>
 * Note：此类的派生类需重载getImage()函数完成图片数据的获取工作.
 * </p>
 */
public abstract class DynamicLayer extends Layer {
    /**
     * GL texture currently holding the layer image; -1 means none, and drawTileByGeo then returns
     * without drawing.
     */
    private int textureId = -1;

    private Future<?> pendingTask;       /* 数据获取异步任务 */
    private ImageTaskCallback taskListener;    /* 任务监听器 */
    
    private TextureUploader textureUploader;      /* 纹理生成器 */
    
    /**
     * Envelope the current image was requested for; null until the first successful fetch.
     */
    private Envelope dataExtent = null;             /* 数据范围 */
    /**
     * Pixel size of the uploaded bitmap, used as the full texture range when drawing.
     */
    private int texWidth;   /* 纹理实际的宽 */
    private int texHeight;  /* 纹理实际的高 */
    
	public DynamicLayer(String url) {
		super(url);
	}

	@Override
	protected void draw(DrawContext drawContext) {
		try {
			if (!isInitialized()
					|| getStatus() == EzMap.OnStatusChangeListener.STATUS.LAYER_LOADING_FAILED) {
				Log.d(getClass().getName(), "The layer is loaded with errors.");
				return;
			}
			
			// 不需要绘制这个图层
			int curLevel = (int)drawContext.getZoom();
	        int minLvl = getMinLevel();
	        int maxLvl = getMaxLevel();
	        if (curLevel > maxLvl || curLevel < minLvl) {
	            return;
	        }
	        // 依据范围判断是否需要绘制
	        Envelope fullExtent = getFullExtent();
	        if (fullExtent == null || fullExtent.isEmpty()) {
	            return;
	        }
	        int w = drawContext.getWidth();
	        int h = drawContext.getHeight();
	        Envelope env = MapUtils.createEnvelope(drawContext.getCenterX(),
                    drawContext.getCenterY(),
                    drawContext.getResolution(), w, h);
	        if (!env.intersects(fullExtent)) {
	            return;
	        }
			// 必须要先完成数据的获取
	        if (!env.intersects(dataExtent)) {
	        	return;
	        }
	        
	        double density = drawContext.getDensity();
	        // 纹理区域的选择
			w = (int)(w/density);
			h = (int)(h/density);
			
	        float texturexMin = 0;
	        float textureyMin = 0;
	        float texturexMax = MapUtils.normalize(w, 0, texWidth);
	        float textureyMax = MapUtils.normalize(h, 0, texHeight);
	        
	        TileRenderer engine = TileRenderer.getInstance();
	        engine.drawTileByGeo(textureId, drawContext,
					dataExtent.getxMin(),dataExtent.getyMin(),
					dataExtent.getxMax(),dataExtent.getyMax(),
					texturexMin, textureyMin, texturexMax, textureyMax);
		} catch (Exception e) {
		}
	}

	@Override
	protected void update(DrawContext drawContext) {
		try {
			if (!isInitialized()
					|| getStatus() == EzMap.OnStatusChangeListener.STATUS.LAYER_LOADING_FAILED) {
				Log.d(getClass().getName(), "The layer is loaded with errors.");
				return;
			}
			
			 // 不需要获取数据
	        int curLevel = (int) drawContext.getZoom();
	        int minLvl = getMinLevel();
	        int maxLvl = getMaxLevel();
	        if (curLevel > maxLvl || curLevel < minLvl) {
	            return;
	        }
	        // 依据范围判断是否需要更新
	        Envelope fullExtent = getFullExtent();
	        if (fullExtent == null || fullExtent.isEmpty()) {
	            return;
	        }
	        int w = drawContext.getWidth();
	        int h = drawContext.getHeight();
	        Envelope env = MapUtils.createEnvelope(drawContext.getCenterX(),
	                drawContext.getCenterY(), drawContext.getResolution(), w, h);
	        if (!env.intersects(fullExtent)) {
	            return;
	        }

	        // One callback instance serves every request; it reads everything it needs from the
	        // finished task.
	        if (taskListener == null) {
	            taskListener = new ImageTaskCallback();
	        }
	        // The previous request is cancelled, interrupting it if it is running, before the new
	        // one is submitted.
	        if (pendingTask != null) {
	            pendingTask.cancel(true);
	        }
	        ImageRequestTask imageRequestTask = new ImageRequestTask(String.valueOf(System.nanoTime()),
	        		taskListener);
	        double density = drawContext.getDensity();
			w = (int)(w/density);
			h = (int)(h/density);

	        imageRequestTask.setRequestParams(w, h, 
	        		env.getxMin(), env.getyMin(), env.getxMax(), env.getyMax());
	        pendingTask = getSingleExecutor().submit(imageRequestTask);
		} catch (Exception e) {
		}
	}

	@Override
	protected void initLayer() {
		// An ID is created only if none has been assigned; the listener then hears the current
		// status before the layer is marked initialized, which both draw and update require.
		if (getID() <= 0L) {
			createID();
		}
        EzMap.OnStatusChangeListener statusChangeListener = getStatusChangeListener();
        if (statusChangeListener != null) {
            statusChangeListener.onStatusChanged(getStatus());
        }

        setInitialized(true);
	}
	
	/**
	 * Synchronized so that setting the bitmap and queueing the uploader do not interleave between
	 * callers; one uploader is reused, so if a second bitmap is set before a queued run executes,
	 * both runs upload the latest one. Without a map surface the image is dropped.
	 */
	private synchronized void uploadBitmap(Bitmap image) {
        MapRenderer mapSurface = getMapSurface();
        if (mapSurface != null) {
            if (textureUploader == null) {
                textureUploader = new TextureUploader();
            }
            textureUploader.setBitmap(image);
            mapSurface.queueEvent(textureUploader);
        }
    }
	
	private class TextureUploader implements Runnable {
	    private Bitmap bitmap = null;

	    private int textureId = -1;
	    private final int[] textureIdHolder = new int[1];

	    @Override
	    public void run() {
	    	if (bitmap != null) {
		        // A fresh texture is built and fully uploaded before the old one is deleted and
		        // the new id published, so textureId is never switched to a half-built texture.
		        GLES20.glGenTextures(textureIdHolder.length, textureIdHolder, 0);
		        textureId = textureIdHolder[0];

		        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		        
		        // 线性采样，即由一定的算法自动选择最新的像素点
	            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	            // 默认的行为就是重复填充
	            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				
		        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		        textureIdHolder[0] = DynamicLayer.this.textureId;
		        GLES20.glDeleteTextures(textureIdHolder.length, textureIdHolder, 0);

		        DynamicLayer.this.textureId = textureId;
	    	} else {
	    		// A null bitmap means the fetch failed: the current texture is deleted and
	    		// textureId reset to -1, so draw shows nothing rather than a stale image.
	    		if (DynamicLayer.this.textureId >= 0) {
	    			textureIdHolder[0] = DynamicLayer.this.textureId;
			        GLES20.glDeleteTextures(textureIdHolder.length, textureIdHolder, 0);
			        DynamicLayer.this.textureId = -1;
	    		}
	    	}
	    }

	    public void setBitmap(Bitmap image) {
	        bitmap = image;
	    }
	}

    private class ImageTaskCallback implements TaskCallback {
    	@Override
        public void onTaskFinished(ListenableTask task) {
            // 解析数据
            // 数据获取完成后就请求重新绘制
            ImageRequestTask t = (ImageRequestTask) task;
            
            // getImage runs here, in the callback, with the parameters recorded on the task; every
            // failure path uploads null to clear the texture and leaves dataExtent unchanged.
            byte[] data = getImage(t.getWidth(), t.getHeight(), t.getxMin(), t.getyMin(), t.getxMax(), t.getyMax());
            if (data == null) {
            	uploadBitmap(null);
            	return;
            }
            
            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (image == null) {
            	uploadBitmap(null);
            	return;
            }
            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(image);
            if (bd == null) {
            	uploadBitmap(null);
            	// The decoded bitmap is recycled here because no descriptor took it.
            	image.recycle();
            	return;
            }
            // Width and height below are read from the descriptor's bitmap, the one handed to the
            // uploader.
            image = bd.getBitmap();
            
            uploadBitmap(bd.getBitmap());
            
            if (dataExtent == null) {
                dataExtent = new Envelope();
            }
            dataExtent.setxMin(t.getxMin());
            dataExtent.setyMin(t.getyMin());
            dataExtent.setxMax(t.getxMax());
            dataExtent.setyMax(t.getyMax());
            
            texWidth = image.getWidth();
            texHeight = image.getHeight();
            
            // The redraw is requested last, after the new extent and texture size are recorded.
            MapRenderer mapSurface = getMapSurface();
			if (mapSurface != null) {
		 		mapSurface.refresh(false);
		 	}
        }
    }
    
    /**
	 * 图层中要素数据的动态获取.
	 * @param width 指定需要数据的纹理宽度（像素）
	 * @param height 指定需要数据的纹理高度（像素）
	 * @param xmin 指定需要数据的数据范围
	 * @param ymin
	 * @param xmax
	 * @param ymax
	 */
	protected abstract byte[] getImage(int width, int height,
			double xmin, double ymin, double xmax, double ymax);
}
