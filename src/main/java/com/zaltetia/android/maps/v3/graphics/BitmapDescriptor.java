package com.zaltetia.android.maps.v3.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zaltetia.android.maps.v3.support.MapUtils;

import java.io.Serializable;

/**
 * Define a 'Bitmap Descriptor' to be used for graphical markers on the map.
 * When a bitmap is passed in, it is drawn into a new Bitmap with adjusted
 * dimensions. Don't assign BitmapDescriptor directly. 
 *
 */
public final class BitmapDescriptor implements Serializable,  Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a descriptor holding a copy of the bitmap and recycles the original.
	 * @param bitmap
	 */
	BitmapDescriptor(Bitmap bitmap) {
		if(bitmap!=null){
			this.height = bitmap.getHeight(); //	height
			this.width = bitmap.getWidth();	//width
			int w = MapUtils.nextPowerOfTwo(this.width);
			int h = MapUtils.nextPowerOfTwo(this.height);
			// If the copy fails, bitmap is null but the source is still recycled below.
			this.bitmap = padBitmap(bitmap, w, h);
			if (!bitmap.isRecycled()) bitmap.recycle();
		}
	}
	

	private BitmapDescriptor(Bitmap bitmap, int width, int height) {
			this.bitmap = bitmap;
			this.width = width;
			this.height = height;
	}

	private Bitmap padBitmap(Bitmap bitmap, int width, int height){
		Bitmap padded = null;
		try{
			Bitmap.Config config = Bitmap.Config.RGB_565;
			// Alpha is kept only when the source has it. Otherwise RGB_565 uses 2 bytes per pixel
			// instead of 4.
			if(bitmap.hasAlpha())  config = Bitmap.Config.ARGB_8888;
		
			padded = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(padded);
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// Drawn at the top-left corner without scaling, so any extra area of the larger target
			// stays blank.
			canvas.drawBitmap(bitmap, 0, 0, paint);
		} catch (Exception e) {
			padded = null;
		}
		return padded;
	}

	
	private Bitmap bitmap = null;
	
	/**
	 * Gets the Bitmap that this BitmapDescriptor represents.
	 * @return Bitmap that this BitmapDescriptor represents. It is recycled if the
	 * {@link #recycle()} method was previously called.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	private int height = 0;

	/**
	 * Get the height of the held Bitmap.
	 * @return the height of the bitmap as an integer value. Valid even if the
	 * {@link #recycle()} method was previously called.
	 */
	public int getHeight() {
		return height;
	}

	private int width = 0;
	
	/**
	 * Get the width of the held Bitmap.
	 * @return the width of the bitmap as an integer value. Valid even if the
	 * {@link #recycle()} method was previously called.
	 */
	public int getWidth() {
		return width;
	}

	@Override
	public BitmapDescriptor clone() {
        Bitmap copy = null;
        if (bitmap != null)    copy = Bitmap.createBitmap(bitmap);

        return new BitmapDescriptor(copy, width, height);
    }

	
	/**
	 * Check whether the Bitmap held within this BitmapDescriptor is recycled.
	 * @return true if the Bitmap was recycled, false if not.
	 */
	public boolean isRecycled() {
		// A missing bitmap counts as recycled, so a failed construction reports true.
		return (bitmap == null ? true : bitmap.isRecycled());
	}


	/**
	 * Request return of resources held by this object.
	 */
	public void recycle() {
		// The guard avoids recycling twice. Width and height stay valid afterwards.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
