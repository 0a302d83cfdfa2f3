/*
 * Draws textured quads with OpenGL ES 2.0 through one lazily created shared instance, whose
 * vertex, texture-coordinate and index buffers are refilled on every draw. The drawTile overloads
 * first upload a bitmap into the texture named by the DrawContext. They then either turn a
 * geographic box into GL coordinates through drawTileByGeo and drawQuad, or take caller-supplied
 * vertices. All paths end in drawVertices, which binds the attribute pointers and issues one
 * indexed draw of two triangles. Each upload overwrites the context's single texture, so each tile
 * is drawn right after its own upload.
 */
package com.zaltetia.android.maps.v3.graphics;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.zaltetia.android.maps.v3.DrawContext;
import com.zaltetia.android.maps.v3.support.MapUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 负责渲染瓦片数据.
 */
public class TileRenderer {
	private static TileRenderer instance = null;
	
	/**
	 * Four vertices of four floats each (x, y, z, w), 16 floats in all; an array passed to
	 * drawVertices longer than this makes put throw.
	 */
	private FloatBuffer vertexBuffer = null;
    private float[] vertices = null;
    
    private FloatBuffer texCoordBuffer = null;
    private float[] texCoords = null;
    
    private ByteBuffer indexBuffer = null;
    private byte[] indices = null;
    
    private TileRenderer() {
    	// 为渲染准备所需的缓冲区
        vertices = new float[4*4];
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        
        texCoords = new float[4*2];
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        
        // Six byte indices: two triangles of three corners each, sharing corners 0 and 2.
        indices = new byte[6];
        indexBuffer = ByteBuffer.allocateDirect(indices.length)
                .order(ByteOrder.nativeOrder());
    }
    
    public static TileRenderer getInstance() {
    	// Created on the first call; later calls return the same instance and so share its
    	// buffers.
    	if (instance == null) {
    		instance = new TileRenderer();
    	}
    	return instance;
    }
    
    /**
	 * 在指定的范围内绘制图片.
	 * @param tile 绘制的图片数据
	 * @param drawContext 绘制上下文
	 * @param xmin 左下方Geo坐标X
	 * @param ymin 左下方Geo坐标Y
	 * @param xmax 右上方Geo坐标X
	 * @param ymax 右上方Geo坐标Y
	 */
    public void drawTile(BitmapDescriptor tile, DrawContext drawContext, 
			double xmin, double ymin, double xmax, double ymax) {
    	if (tile == null || tile.isRecycled() || drawContext == null) {
    		return;
    	}
    	
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, drawContext.getTextureId());
		
		// texImage2D re-specifies the whole texture on each call, replacing whatever tile was
		// uploaded before.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tile.getBitmap(), 0);
		
        // 先找到当前缩放比例下的纹理图片的像素数
		double density = drawContext.getDensity();
		Bitmap bm = tile.getBitmap();
        int w = (int)(tile.getWidth()*density);
		int h = (int)(tile.getHeight()*density);
		
		int w1 = (int)(bm.getWidth()*density);
		int h1 = (int)(bm.getHeight()*density);
		
		float texturexMax = MapUtils.normalize(w, 0, w1);
		float textureyMax = MapUtils.normalize(h, 0, h1);
		
		drawTileByGeo(drawContext.getTextureId(), drawContext,
				xmin, ymin, xmax, ymax,
				0, 0, texturexMax, textureyMax);
    }
    
    /**
	 * 在指定的范围内绘制图片.
	 * <p>
	 * <b>Note：</b>此函数只绘制一层数据；多层数据需多次调用此函数.
	 * </p>
	 * @param tile 绘制的图片数据
	 * @param drawContext 绘制上下文
	 * @param xmin 左下方Geo坐标X
	 * @param ymin 左下方Geo坐标Y
	 * @param xmax 右上方Geo坐标X
	 * @param ymax 右上方Geo坐标Y
	 */
    public void drawTile(Bitmap tile, DrawContext drawContext, 
			double xmin, double ymin, double xmax, double ymax,
			float txmin, float tymin, float txmax, float tymax) {
    	if (tile == null || tile.isRecycled() || drawContext == null) {
    		return;
    	}
    	
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, drawContext.getTextureId());
		
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tile, 0);
		
		drawTileByGeo(drawContext.getTextureId(), drawContext,
				xmin, ymin, xmax, ymax,
				txmin, tymin, txmax, tymax);
    }
    
    /**
	 * 在指定的范围内绘制图片.
	 * @param textureId 纹理id
	 * @param drawContext 绘制上下文
	 * @param xmin 左下方Geo坐标X
	 * @param ymin 左下方Geo坐标Y
	 * @param xmax 右上方Geo坐标X
	 * @param ymax 右上方Geo坐标Y
	 */
    public void drawTileByGeo(int textureId, DrawContext drawContext, 
			double xmin, double ymin, double xmax, double ymax,
			float txmin, float tymin, float txmax, float tymax) {
    	if (textureId < 0 || drawContext == null) {
    		return;
    	}
    	// 先要将Geo坐标转换为屏幕坐标
		float xmin_gl = MapUtils.toGlX(xmin, drawContext.getCenterX(), drawContext.getResolution());
		float ymax_gl = MapUtils.toGlY(ymax, drawContext.getCenterY(), drawContext.getResolution());
		float xmax_gl = MapUtils.toGlX(xmax, drawContext.getCenterX(), drawContext.getResolution());
		float ymin_gl = MapUtils.toGlY(ymin, drawContext.getCenterY(), drawContext.getResolution());
		
		drawQuad(textureId, drawContext, xmin_gl, ymax_gl, xmax_gl, ymin_gl, txmin, tymin, txmax, tymax);
    }
    
    /**
     * 绘制矩形纹理.
     * @param textureId 纹理ID
     * @param drawContext 绘制上下文
     * @param xmin 边界值
     * @param ymin
     * @param xmax
     * @param ymax
     */
    public void drawQuad(int textureId, DrawContext drawContext,
			float xmin, float ymin, float xmax, float ymax,
			float txmin, float tymin, float txmax, float tymax) {
    	if (textureId < 0 || drawContext == null) {
    		return;
    	}
		// 赋值顶点坐标
 		vertices[0] = xmin;
 		vertices[1] = ymin;
 		vertices[2] = 0;
 		vertices[3] = 1;
 		
 		vertices[4] = xmin;
 		vertices[5] = ymax;
 		vertices[6] = 0;
 		vertices[7] = 1;
 		
 		vertices[8] = xmax;
 		vertices[9] = ymax;
 		vertices[10] = 0;
 		vertices[11] = 1;
 		
 		vertices[12] = xmax;
 		vertices[13] = ymin;
 		vertices[14] = 0;
 		vertices[15] = 1;
 		
 		drawVertices(textureId, drawContext, vertices, txmin, tymin, txmax, tymax);
	}
    
    public void drawVertices(int textureId, DrawContext drawContext, float[] vertexes,
    		float txmin, float tymin, float txmax, float tymax) {
    	if (textureId < 0 || drawContext == null || vertexes == null) {
    		return;
    	}
    	
		((Buffer) vertexBuffer.put(vertexes)).position(0);
 		
 		// 对应的纹理坐标
 		texCoords[0] = txmin;
 		texCoords[1] = tymin;
 		
 		texCoords[2] = txmin;
 		texCoords[3] = tymax;
 		
 		texCoords[4] = txmax;
 		texCoords[5] = tymax;
 		
 		texCoords[6] = txmax;
 		texCoords[7] = tymin;

 		((Buffer) texCoordBuffer.put(texCoords)).position(0);

 		// Indices 0,1,2 and 2,3,0 split the quad along its diagonal from corner 0 to corner 2.
 		indices[0] = 0;
 		indices[1] = 1;
 		indices[2] = 2;

 		indices[3] = 2;
 		indices[4] = 3;
 		indices[5] = 0;

 		((Buffer) indexBuffer.put(indices)).position(0);
 		
 		// 将纹理数据激活和绑定
        GLES20.glUniform1i(drawContext.getUseTextureHandle(), 1);
        // Both attribute arrays are read from the client-side buffers at draw time; stride 0 means
        // tightly packed.
        GLES20.glVertexAttribPointer(drawContext.getPositionHandle(), 4, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        
        GLES20.glVertexAttribPointer(drawContext.getTexCoordHandle(), 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // 打开属性开关
        GLES20.glEnableVertexAttribArray(drawContext.getPositionHandle());
        GLES20.glEnableVertexAttribArray(drawContext.getTexCoordHandle());

        // 打开颜色混合
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
 		
 		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_BYTE, indexBuffer);
 		
 		// 关闭颜色混合
        GLES20.glDisable(GLES20.GL_BLEND);
    }
    
    /**
     * 完成指定顶点对应范围内图片的绘制.
     * @param tile 与顶点对应的纹理数据
     * @param drawContext 绘制上下文：可取得OpenGL ES的program相关id
     * @param vertexes 顶点数据
     */
    public void drawTile(BitmapDescriptor tile, DrawContext drawContext, float[] vertexes) {
    	if (tile == null || tile.isRecycled() || drawContext == null) {
    		return;
    	}
    	// Same upload and texture-extent computation as the geographic overload, but the caller
    	// supplies GL-space vertices in drawQuad's corner order.
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, drawContext.getTextureId());
		
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tile.getBitmap(), 0);
		
        // 先找到当前缩放比例下的纹理图片的像素数
		double density = drawContext.getDensity();
		Bitmap bm = tile.getBitmap();
        int w = (int)(tile.getWidth()*density);
		int h = (int)(tile.getHeight()*density);
		
		int w1 = (int)(bm.getWidth()*density);
		int h1 = (int)(bm.getHeight()*density);
		
		// 相对于纹理图片总像素数的百分比
		float texturexMax = MapUtils.normalize(w, 0, w1);
		float textureyMax = MapUtils.normalize(h, 0, h1);
		
		drawVertices(drawContext.getTextureId(), drawContext,
				vertexes, 0, 0, texturexMax, textureyMax);
    }
    
    /**
     * 完成指定顶点对应范围内图片的绘制.
     * @param tile 与顶点对应的纹理数据
     * @param drawContext 绘制上下文：可取得OpenGL ES的program相关id
     * @param vertexes 顶点数据
     */
    public void drawTile(Bitmap tile, DrawContext drawContext, float[] vertexes,
    		float txmin, float tymin, float txmax, float tymax) {
    	if (tile == null || tile.isRecycled() || drawContext == null) {
    		return;
    	}
    	// Unlike the descriptor overloads, the texture range is used as given, with no scaling by
    	// density.
    	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, drawContext.getTextureId());
		
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tile, 0);

		drawVertices(drawContext.getTextureId(), drawContext,
				vertexes, txmin, tymin, txmax, tymax);
    }
}
