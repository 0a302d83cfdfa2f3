/*
 * Tracks GL textures by string key with least-recently-used eviction, and defers every GL call to
 * the render thread. put queues an UploadTask that creates the texture and records its id; remove
 * and eviction queue a DeleteTask; clear queues the shared ClearAllTask. The public methods and
 * the tasks synchronize on the cache object, so the map is read on the caller's thread and written
 * on the GL thread without racing. Because uploads run later, a key given to put is absent until
 * its task has run.
 */
package com.zaltetia.android.maps.v3.support;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zaltetia.android.maps.v3.MapRenderer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps keys to GL texture ids. All GL calls run inside tasks queued through surface.queueEvent,
 * and uploads, deletes and clears change the map only when those tasks run.
 */
public class TextureCache {

	//组合标牌缓存池，以label作Key 
	private LinkedHashMap<String,Integer> cache;
	/**
	 * The most entries kept: e.g. with capacity 2, a third distinct key evicts the key least
	 * recently read or written.
	 */
	private int capacity=0;
	/**
	 * One-slot buffer reused by every upload; the new id is copied out right after glGenTextures.
	 */
	private int textureIds[];

	/**
	 * Supplies queueEvent; while it is null, clear, put and remove do nothing.
	 */
	private MapRenderer surface;

	public TextureCache(MapRenderer renderer,int nCapacity){
		capacity=nCapacity;
		surface=renderer;

		textureIds=new int[1]; 
		clearAllTask=new ClearAllTask();
		// Access order makes get() refresh an entry, so the eldest is the least recently used.
		// capacity also serves as the initial table size.
		cache=new LinkedHashMap<String,Integer>(capacity,.75f,true){
			private static final long serialVersionUID=1L;
			@Override 
			protected boolean removeEldestEntry(Map.Entry<String,Integer> eldest){
				if(size()>capacity){
					// Queues deletion of the evicted texture; returning true drops the map entry
					// at once.
					TextureCache.this.remove(eldest.getKey());
					return true;
				}else{
					return false;
				}
			}
		};
	}

	private ClearAllTask clearAllTask;
	/**
	 * Runs on the GL thread; clear posts this one shared instance every time rather than creating
	 * a new task.
	 */
	private class ClearAllTask implements Runnable{
		@Override
		public void run() {
			synchronized(TextureCache.this){
				if(cache.size()>0){
					// One glDeleteTextures call frees every cached id before the map is emptied.
					int[] tex=new int[cache.size()];
					Set<String> keys=cache.keySet();
					Iterator<String> iter=keys.iterator();
					int nIndex=0;
					while(iter.hasNext()){
						String key=iter.next();
						Integer texId=cache.get(key);
						if(texId!=null){
							tex[nIndex]=texId.intValue();
						}else{
							tex[nIndex]=-1;
						}
						nIndex++;
					}
					//从GL删除标牌的Bitmap Texture对象
					GLES20.glDeleteTextures(tex.length,tex,0);
					cache.clear();	
				}
			}
		}

	}

	public final synchronized void clear(){
		if(this.surface!=null)
			this.surface.queueEvent(clearAllTask);
	}

	/**
	 * Unlike getTextureId, this does not refresh recency, because containsKey does not count as an
	 * access in an access-ordered LinkedHashMap.
	 */
	public final synchronized boolean contains(String key){
		return key==null?false:cache.containsKey(key);
	}

	public final synchronized int getTextureId(String key){
		if(key!=null){
			// get refreshes the entry's recency, so a texture that is read every frame is not
			// evicted.
			Integer texId=cache.get(key);				
			// -1 marks a null or uncached key.
			return texId==null?-1:texId.intValue();
		}else return -1;
	}

	//在GL线程上传图片为纹理并放入缓存池
	public final synchronized void put(String key,Bitmap image){
		// Empty keys, null or recycled bitmaps and a missing surface are ignored. The texture
		// shows in contains and getTextureId only after UploadTask runs.
		if((key!=null&&key.length()>0)&&(image!=null&&!image.isRecycled())&&(this.surface!=null)){
			UploadTask task=new UploadTask();
			task.setEntry(key, image);
			this.surface.queueEvent(task);
		}

	}

	public final synchronized void remove(String key){
		// The id is captured now; the queued task later removes the key and deletes that id.
		if((key!=null)&&(this.surface!=null)&&cache.containsKey(key)){
			Integer texId=cache.get(key);
			if(texId!=null){
				DeleteTask task=new DeleteTask();
				task.setEntry(key, texId);
				this.surface.queueEvent(task);
			}
		}		
	}

	private class DeleteTask implements Runnable{
		private String key;
		private int textureId;
		@Override
		public void run() {
			if(key!=null&&textureId!=-1){
				synchronized(TextureCache.this){
					// Only this id's entry goes; a later upload of the key keeps its own.
					Integer cached=cache.get(key);
					if(cached!=null&&cached.intValue()==textureId) cache.remove(key);
				}
				// The GL delete runs even when the entry is already gone, as after eviction, where
				// removeEldestEntry dropped the entry before this task ran.
				GLES20.glDeleteTextures(1, new int[]{textureId},0);				
			}
		}

		public void setEntry(String key,int textureId){
			this.key=key;
			this.textureId=textureId;
		}

	}

	/**
	 * One task per put, carrying the key and the bitmap to the GL thread.
	 */
	private class UploadTask implements Runnable{
		private String key=null;
		private Bitmap image=null;

		@Override
		public void run() {
			// The bitmap is checked again because it may be recycled before this runs. After
			// upload it is recycled here, so callers must not reuse it.
			if((key!=null&&key.length()>0)&&(image!=null)&&(!image.isRecycled())){
				GLES20.glGenTextures(textureIds.length,textureIds,0);

				// 激活纹理单元0并绑定纹理
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				int texId=textureIds[0];
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texId);

				// 设置纹理过滤和环绕方式
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

				//把图片数据上传到纹理
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);

				//用完了删除内存中的图片数据
				image.recycle();

				//放置进入缓存池，替换下的旧纹理随即删除
				Integer old;
				synchronized(TextureCache.this){
					// put may evict the eldest entry through removeEldestEntry, which queues the
					// deletion of that entry's texture for later.
					old=cache.put(key, texId);
				}
				// Putting a key again deletes its previous texture at once; this happens outside
				// the lock because the map no longer refers to that id.
				if(old!=null) GLES20.glDeleteTextures(1, new int[]{old.intValue()},0);
			}
		}

		public void setEntry(String key,Bitmap value){
			this.key=key;
			this.image=value;
		}
	}

}
