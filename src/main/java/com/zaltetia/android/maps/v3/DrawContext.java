/*
 * Carries map view values and GL handles as plain fields behind setters and getters; MapContext
 * exposes only the GL-free part. A pass is set up by filling the fields, or by copyValue from
 * another context, and its readers then take values from it. Nothing is computed here except the
 * MVP handle. The inner ShaderProgram asks the renderer for it on every call, so it follows
 * whichever renderer the context holds at that moment.
 */
package com.zaltetia.android.maps.v3;

/**
 * The state of one draw or update pass: view centre, resolution, rotation, tilt, zoom and size,
 * plus the GL handles of the renderer's shader. MapRenderer fills one instance on the GL thread
 * before each frame and another on its handler thread before each layer refresh.
 */
public class DrawContext implements MapContext {
	private double centerX = 0;
	private double centerY = 0;
	/**
	 * NaN until set, so any arithmetic done with it before setResolution yields NaN rather than a
	 * plausible scale.
	 */
	private double resolution = Double.NaN;
	private float rotate = 0f;
	private float tilt = 0f;
	private float zoom = 0f;
	private int width = 0;
	private int height = 0;
	/**
	 * 1 until set, so density-scaled sizes equal raw pixels by default.
	 */
	private float density = 1f;

	/**
	 * The renderer sets these under its own "Location" names; the layers read them as handles.
	 * The use-texture uniform is the one handed to draws as use-texture, sampler or uniform
	 * handle.
	 */
	private int positionHandle = -1;
	/**
	 * -1 is what GL returns for a missing attribute or uniform location, and here it also marks a
	 * handle not yet set.
	 */
	private int colorHandle = -1;
	private int texCoordHandle = -1;
	private int useTextureHandle = -1;
	/**
	 * 0 is GL's name for no texture.
	 */
	private int textureId = 0;
	private MapRenderer renderer = null;
	/**
	 * Final and left alone by copyValue. As an inner class it reads this context's renderer field,
	 * so after copyValue it reports the same MVP handle as the source.
	 */
	private final ShaderProgram shaderProgram = new ShaderProgram();

	/**
	 * Copies every value of src, so a pass can change its copy (the zoom, for coarser tile levels)
	 * without touching the context it came from. The renderer is shared.
	 */
	public void copyValue(DrawContext src) {
		centerX = src.centerX;
		centerY = src.centerY;
		resolution = src.resolution;
		rotate = src.rotate;
		tilt = src.tilt;
		zoom = src.zoom;
		width = src.width;
		height = src.height;
		density = src.density;
		positionHandle = src.positionHandle;
		colorHandle = src.colorHandle;
		texCoordHandle = src.texCoordHandle;
		useTextureHandle = src.useTextureHandle;
		textureId = src.textureId;
		renderer = src.renderer;
	}

	@Override
	public double getCenterX() {
		return centerX;
	}

	public void setCenterX(double x) {
		centerX = x;
	}

	@Override
	public double getCenterY() {
		return centerY;
	}

	public void setCenterY(double y) {
		centerY = y;
	}

	/**
	 * Map units per pixel.
	 */
	@Override
	public double getResolution() {
		return resolution;
	}

	public void setResolution(double resolution) {
		this.resolution = resolution;
	}

	public float getRotate() {
		return rotate;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public float getTilt() {
		return tilt;
	}

	public void setTilt(float tilt) {
		this.tilt = tilt;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void setPositionLocation(int location) {
		positionHandle = location;
	}

	public int getPositionHandle() {
		return positionHandle;
	}

	public void setColorLocation(int location) {
		colorHandle = location;
	}

	public int getColorHandle() {
		return colorHandle;
	}

	public void setTextureCoordLocation(int location) {
		texCoordHandle = location;
	}

	public int getTexCoordHandle() {
		return texCoordHandle;
	}

	public void setUseTextureLocation(int location) {
		useTextureHandle = location;
	}

	public int getUseTextureHandle() {
		return useTextureHandle;
	}

	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}

	public int getTextureId() {
		return textureId;
	}

	public void setRenderer(MapRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Returns the renderer given to setRenderer, or copied by copyValue; null before either.
	 */
	public MapRenderer getMapSurface() {
		return renderer;
	}

	public ShaderProgram getShaderProgram() {
		return shaderProgram;
	}

	/**
	 * The renderer's shader program as the graphics renderer sees it.
	 */
	public class ShaderProgram {
		public int getMvpMatrixHandle() {
			// Without a renderer it gives -1, the same not-set value the other handles use.
			return renderer != null ? renderer.getMvpMatrixLocation() : -1;
		}
	}
}
