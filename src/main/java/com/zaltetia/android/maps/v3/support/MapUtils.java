/*
 * Static helpers for a map renderer that move points between map coordinates, OpenGL coordinates
 * and screen pixels, plus resource, device and SQLite lookups. Map-to-GL conversion subtracts a
 * center and divides by units, packing each point as a homogeneous (x, y, 0, 1) vertex, and toGeoX
 * and toGeoY reverse it. The GL-to-screen and screen-to-GL steps read the projection, view and MVP
 * matrices held by GlMatrixHelper, so those matrices must already be set for the current frame.
 * Failures are mostly reported through null, false or a default value rather than thrown.
 */
package com.zaltetia.android.maps.v3.support;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zaltetia.android.maps.v3.geometry.Coordinate;
import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MapUtils {
	
	/**
	 * Non-positive input is treated as 1. Example: 5 gives log2 of about 2.32, so ipower is 2 and
	 * lowerPower is 4. Since 4 is not 5, the result is 2 << 2 = 8.
	 */
	public static int nextPowerOfTwo(int number) {
		if (number <= 0) {
			number = 1;
		}
		double dpower = Math.log(number) / Math.log(2);
		int ipower = (int) dpower;
		int lowerPower = (1 << ipower);
		if (lowerPower != number) {
			// 2 << ipower equals 1 << (ipower + 1), the power of two just above the truncated log.
			number = (2 << ipower);
		}
		return number;
	}
	
	/**
	 * Copies the classpath resource resourceName to the file path targetPath. An existing file is
	 * kept and reported as success unless overwrite is set.
	 */
	public static boolean copyResource(final String resourceName, final String targetPath,  boolean overwrite) {
		OutputStream os = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
        	File outFile = new File(targetPath);
            if (outFile.exists()) {
                if (!overwrite) {
                    return true;
                }
                else {
                	// With overwrite set, the old file is deleted before the copy, and the boolean
                	// result of delete is not checked.
                	outFile.delete();
                }
            }
         
        	is = MapUtils.class.getResourceAsStream(resourceName);
        	// getResourceAsStream yields null when no resource has that name, so the method
        	// returns false without creating the target file.
        	if (is == null) {
        		return false;
        	}
        	bis = new BufferedInputStream(is);
            os = new FileOutputStream(outFile);                 
            bos = new BufferedOutputStream(os);                 
            byte[] buffer = new byte[8192];
            int bytes = 0; 
            // Copies in 8 KB chunks until read reports no more bytes, which is -1 at the end of
            // the stream.
            do {
                bytes = bis.read(buffer);
                if (bytes > 0) {
                	bos.write(buffer, 0, bytes);
                }
            } while (bytes > 0);
            os.flush();
            // Flushing the buffered stream here pushes its pending bytes into the file before the
            // finally block closes the raw stream ahead of the buffered one.
            bos.flush();
        	return true;
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	return false;
        }
        finally {
        	// Input and output are closed in separate try blocks, so an IOException on the input
        	// side doesn't stop the output side from closing.
        	try {
	            if (null != is) {
	            	is.close();    
	            }
	            if (null != bis) {
	            	bis.close();
	            }
        	}
        	catch (IOException ex) {
        		ex.printStackTrace();
        	}
        	
        	try {
	            if (null != os) {
	            	os.close();    
	            }
	            if (null != bos) {
	            	bos.close();
	            }
        	}
        	catch (IOException ex) {
        		ex.printStackTrace();
        	}
        }
	}
	
	
	
	/**
     * Normalize value between min and max linearly.
     *
     * @param value value
     * @param min the minimum value
     * @param max the maximum value
     *
     * @return normalized value
     */
	static public float normalize(float value, float min, float max) {
		// The value is clamped to [min, max] and then scaled to [0, 1]. With min 10 and max 20, 15
		// gives 0.5, and 25 is clamped to 20, giving 1. When max equals min the division is 0/0
		// and yields NaN.
		float result = value;
    	if (Float.compare(value, min) < 0) {
   			result = min;
    	}
   	 	else if (Float.compare(value, max) > 0) {
   			result = max;
   		}
	
		//clamp value: value = [Min, Max]
		return (result - min)/(max-min); 
	}
	
	/**
     * Normalize value between min and max linearly.
     *
     * @param value value
     * @param min the minimum value
     * @param max the maximum value
     *
     * @return normalized value
     */
	static public float normalize(int value, int min, int max) {
		// The clamping matches the float version, and the cast makes the division floating-point:
		// value 3 in [0, 4] gives 0.75 rather than 0. Equal min and max give NaN.
		int result = value;
    	if (value < min) {
   			result = min;
    	}
   	 	else if (value > max) {
   			result = max;
   		}
	
		//clamp value: value = [Min, Max]
		return (float) (result - min)/(max-min); 
	}
	
	
	/**
	 * The map extent is the pixel size times the units per pixel, centered on the given point. For
	 * example, center (100, 50), 2 units per pixel and 400 by 300 pixels give x from -300 to 500
	 * and y from -250 to 350.
	 */
	public static Envelope createEnvelope(double centerx, double centery, double mapUnitsPerPixel, int mapWidth, int mapHeight) {
		Envelope env = new Envelope();
		double dw = mapUnitsPerPixel * mapWidth;
		double dh = mapUnitsPerPixel * mapHeight;
		env.setxMin(centerx - dw / 2);
		env.setxMax(centerx + dw / 2);
		env.setyMin(centery - dh / 2);
		env.setyMax(centery + dh / 2);
		return env;
	}
	
	
	public static float getDensity(Context context) {
		// Density 1 is the fallback when the context is null or the display lookup throws.
		float screenDensity = 1;
		if (null != context) {
			try {
				WindowManager wm = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				screenDensity = dm.density;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return screenDensity;
	}
	
	/**
     * Reads the total memory value from the first line of /proc/meminfo.
     * @return the value, or 0 if it cannot be read
     */
	public static int getTotalMemory() {
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		String memTotalFile = "/proc/meminfo";
		String line = null;
		int ret = 0;
		try {
			fileReader = new FileReader(memTotalFile);
			bufferedReader = new BufferedReader(fileReader, 2048);
			// Only the first line is read. On Linux this is the MemTotal line, whose figure is in
			// kB.
			line = bufferedReader.readLine();
			if (line != null){
				// Splitting on whitespace puts the number in token 1, so a line like MemTotal:
				// 2048000 kB yields 2048000.
				String memTotal = line.split("\\s+")[1];
				// A missing file, a line with one token, or a number that doesn't parse or exceeds
				// the int range ends in an exception that is swallowed below, leaving ret at 0.
				ret = Integer.valueOf(memTotal);
			}	
		} 
		catch (Exception e) {
			
		}
		finally{
			if (null != bufferedReader) {
				try {
					bufferedReader.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != fileReader) {
				try {
					fileReader.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
		
	public static Drawable loadDrawable(Resources resources, String resourceName) {
		InputStream is = null;
		try {
			is = MapUtils.class.getResourceAsStream(resourceName);
			// BitmapDrawable decodes the stream in its constructor, so the finally block can close
			// the stream once the drawable has been built. Any exception gives null.
			return new BitmapDrawable(resources, is);
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (null != is) {
				try {
					is.close();
				}
				catch (Exception e){
					
				}
			}
		}
		return null;
	}
	
	public static Drawable loadNinePatchDrawable(Resources resources, String resourceName) {      
		try {
			// Only IOException is caught here, so other runtime exceptions propagate to the
			// caller.
			InputStream in = MapUtils.class.getResourceAsStream(resourceName); 
			if (null == in) {
				return null;
			}
			// The stream is closed right after decoding because only the Bitmap is needed from
			// here on.
			Bitmap bitmap = BitmapFactory.decodeStream(in); 
			in.close(); 
			// A chunk exists only when the decoded image carries nine-patch data. A plain bitmap,
			// a failed decode or an invalid chunk all lead to null.
			byte[] chunk = null == bitmap ? null : bitmap.getNinePatchChunk(); 
			if (null != chunk && true == NinePatch.isNinePatchChunk(chunk)) { 
				// The empty Rect supplies zero padding.
				NinePatchDrawable patchy = new NinePatchDrawable(resources, bitmap, chunk, new Rect(), null); 	
				if (null != patchy) { 
					return patchy; 
				}
			} 
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	public static boolean isSameClass(Object obj1, Object obj2) {
		if (null != obj1 && null != obj2) {
			// Comparing fully qualified names means classes with the same name from different
			// class loaders count as the same. Null on either side gives false.
			int comparison = obj1.getClass().getName().compareTo(
					obj2.getClass().getName());
			if (0 == comparison) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Applies the same name rule as isSameClass, but to Class objects directly.
	 */
	public static boolean isSameClassName(Class<?> pClass1, Class<?> pClass2 ) {
		if (null != pClass1 && null != pClass2) {
			String name1 = pClass1.getName();
			String name2 = pClass2.getName();
			if (0 == name1.compareTo(name2)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean tableExists(SQLiteDatabase db, String tableName) {
		boolean bRet = false;
		if (null != db && db.isOpen() && null != tableName && tableName.length() > 0) {
			Cursor cur = null;
			try {
				StringBuilder sql = new StringBuilder(50);
				// The table name is bound as a parameter and matched only against sqlite_master
				// rows of type table, so a view or index with that name doesn't count.
				sql.append("select * from sqlite_master where type='table' and name=?");
				cur = db.rawQuery(sql.toString(), new String[] { tableName });
				// Any matching row means the table exists. A query failure is swallowed below and
				// leaves the result false.
				if (null != cur && cur.getCount() > 0) {
					bRet = true;
				}
			}
			catch (Exception e) {
				
			}
			finally { 
				if (null != cur) {
					cur.close();
				}
			}
		}     
		return bRet;     
	}	
	
	public static float[] toGlPoint(double x, double y, double centerx, double centery, double units){
		// Builds a homogeneous vertex: x and y in GL units relative to the center, z 0 and w 1,
		// ready for multiplication by a 4x4 matrix.
		float[] tempPoint = new float[4];
		tempPoint[0] = toGlX(x, centerx, units);
		tempPoint[1] = toGlY(y, centery, units);
		tempPoint[2] = 0;
		tempPoint[3] = 1.0f;
		return tempPoint;
	}
	
	public static float[] toGlPoint(GeoPoint point, double centerx, double centery, double units){
		float[] tempPoint = null;
		// A null or invalid point gives null instead of a vertex.
		if (null != point && point.isValid()) {
			tempPoint = toGlPoint(point.getX(), point.getY(), centerx, centery, units);
		}
		return tempPoint;
	}
	
	public static float toGlX(double geoX, double centerx, double units){
		float x = 0;
		// NaN in the coordinate or the scale is passed on as NaN. Otherwise the offset from the
		// center is divided by units, so x 1050 with center 1000 and units 10 gives 5.
		if (Double.isNaN(geoX) || Double.isNaN(units)) {
			x = Float.NaN;
		}
		else {
			x = (float)((geoX - centerx) / units);
		}
		return x;
	}
	
	public static float toGlY(double geoY, double centery, double units){
		float y = 0;
		if (Double.isNaN(geoY) || Double.isNaN(units)) {
			y = Float.NaN;
		}
		else {
			y = (float)((geoY - centery) / units);
		}
		return y;
	}
	
	public static float[] toGlPoints(double[] values, double centerx, double centery, double units) {
		float[] tempValue = null;
		if (null != values && values.length >= 2) {
			// Input holds interleaved x,y pairs, and each pair becomes one 4-float vertex. The
			// result has values.length * 2 floats, so for an odd length such as 5 two vertices are
			// written and the last 2 floats stay 0.
			int iCnt = values.length / 2;
			tempValue = new float[values.length * 2];
			for (int i = 0; i < iCnt; ++ i) {
				int floatIndex = i * 2;
				int tempIndex = i * 4;
				float x = toGlX(values[floatIndex], centerx, units);
				float y = toGlY(values[floatIndex+1], centery, units);
				tempValue[tempIndex] = x;
				tempValue[tempIndex+1] = y;
				tempValue[tempIndex+2] = 0;
				tempValue[tempIndex+3] = 1.0f;
			}
		}
		return tempValue;
	}
	
	/**
	 * 在原数组上将地理坐标转换为GL坐标(x, y, 0, 1)
	 */
	public static void toGlPointsInPlace(final float[] values,
			double centerx, double centery, double units) {
		if (null != values && values.length >= 4) {
			// Each 4-float group is read as x, y in map units and rewritten in place. Floats after
			// the last full group are left untouched.
			int iCnt = values.length / 4;
			for (int i = 0; i < iCnt; ++i) {
				int tempIndex = i * 4;
				float x = toGlX(values[tempIndex], centerx, units);
				float y = toGlY(values[tempIndex+1], centery, units);
				values[tempIndex] = x;
				values[tempIndex+1] = y;
				values[tempIndex + 2] = 0;
				values[tempIndex + 3] = 1.0f;
			}
		}
	}
	
	public static float[] toGlPointsArray(double[] values, double centerx, double centery, double units) {
		float[] tempValue = null;
		if (null != values && values.length >= 2) {
			int iCnt = values.length / 2;
			// The array is sized iCnt * 4, so a trailing odd value adds no space to the result.
			tempValue = new float[iCnt * 4];
			for (int i = 0; i < iCnt; ++ i) {
				int floatIndex = i * 2;
				int tempIndex = i * 4;
				float x = toGlX(values[floatIndex], centerx, units);
				float y = toGlY(values[floatIndex+1], centery, units);
				tempValue[tempIndex] = x;
				tempValue[tempIndex+1] = y;
				tempValue[tempIndex+2] = 0;
				tempValue[tempIndex+3] = 1.0f;
			}
		}
		return tempValue;
	}
	
	
	public static float[] toGlPoints(Coordinate[] coordinates, double centerx, double centery, double units){
		if (null == coordinates) {
			return null;
		}
		// There is one vertex per coordinate. A null element throws NullPointerException, and an
		// empty array gives an empty result.
		float[] tempPoints = new float[coordinates.length * 4];
		int i = 0;
		for(Coordinate point : coordinates){
			float x = toGlX(point.x, centerx, units);
			float y = toGlY(point.y, centery, units);
			int tempIndex = i * 4;
			tempPoints[tempIndex] = x;
			tempPoints[tempIndex+1] = y;
			tempPoints[tempIndex+2] = 0;
			tempPoints[tempIndex+3] = 1.0f;
			++i;
		}
		return tempPoints;
	}
	
	/**
	 * 复制坐标点数组，并对副本进行矩阵变换
	 */
	public static float[] applyViewMatrix(float[] src) {
		float[] tempPoints = null;
		// Returns null for fewer than 4 floats. Floats after the last full group of 4 are not
		// copied and stay 0 in the copy.
		if (null != src && src.length >= 4) {
			int iCnt = src.length / 4;
			// The source array is left unchanged, and only this copy goes through the MVP matrix
			// held by GlMatrixHelper.
			tempPoints = new float[src.length];
			for (int i = 0; i < iCnt; ++ i) {
				int tempIndex = i * 4;
				int tmpSrcIndex = i * 4;
				tempPoints[tempIndex+0] = src[tmpSrcIndex  ];
				tempPoints[tempIndex+1] = src[tmpSrcIndex+1];
				tempPoints[tempIndex+2] = src[tmpSrcIndex+2];
				tempPoints[tempIndex+3] = src[tmpSrcIndex+3];
			}

			
			//将坐标点变换到Map View Matrix坐标系下
			GlMatrixHelper.transformPointsByMatrix(
					tempPoints,
					GlMatrixHelper.getMvpMatrix());
		}
		return tempPoints;
	}
	
	/**
	 * 将GL坐标点转换为屏幕坐标点
	 * 返回的PointF坐标点，以屏幕原点（左上角）为起始点，以像素为单位。
	 */
	public static PointF glToScreen(float[] values, int surfaceWidth, int surfacheHeight) {
		PointF point = null;
		// Only the first vertex is converted, and any later floats are ignored.
		if (null != values && values.length >= 4) {
			float x = 0;
			float y = 0;
			//坐标点变换
			point = new PointF(x,y);
			// Dividing by w gives normalized device coordinates in [-1, 1]; adding 1 and
			// multiplying by half the surface size maps them to pixels. For example, x/w 0 on an
			// 800-wide surface gives 400. surfaceWidth / 2 is integer division, so an odd width is
			// rounded down first.
			x = (values[0] / values[3] + 1.0f) * (surfaceWidth / 2);
			// GL y grows upward and screen y downward, so the result is flipped below: y/w 0.5 on
			// a 600-high surface gives 450, then 600 - 450 = 150.
			y = (values[1] / values[3] + 1.0f) * (surfacheHeight / 2);
			
			//屏幕点变换
			y =  surfacheHeight - y;
			
			//结果组装
			point.set(x, y);
		}
		return point;
	}
	
	
	
	
	/**
	 * 将屏幕坐标转换为GL坐标<br/>
	 * 返回：float类型的数组，包含(X,Y,z,w)坐标值
	 */
	public static float[] screenToGl(float x, float y, int surfaceWidth, int surfacheHeight) {
		float[] tempPoint  = new float[4];
		tempPoint[0] = x;
		tempPoint[1] = y;
		// Fixed z and w seed the point, and x and y are scaled by this w below.
		tempPoint[2] = 150.0f;
		tempPoint[3] = 200.0f;
		//x, y的屏幕坐标转换
		tempPoint[0] = (tempPoint[0]/ (surfaceWidth/2) -1) *  tempPoint[3];
		tempPoint[1] = ((surfacheHeight - tempPoint[1])/ (surfacheHeight/2) - 1) * tempPoint[3];
		//反变换: 求投影矩阵与视图矩阵乘积的逆矩阵
		float[] invertedMatrix = new float[16];
		float[] transformMatrix = new float[16];
		Matrix.multiplyMM(transformMatrix, 0, GlMatrixHelper.getProjectionMatrix(),
				0, GlMatrixHelper.getViewMatrix(), 0);
		// The inverse of projection times view maps the point back through both matrices, and the
		// divides by w below finish the conversion.
		Matrix.invertM(invertedMatrix, 0, transformMatrix, 0);
		//将屏幕坐标点变换到OpenGL坐标系
		GlMatrixHelper.transformPointsByMatrix(tempPoint, invertedMatrix);
		//坐标矫正
		tempPoint[0] /=tempPoint[3];
		tempPoint[1] /=tempPoint[3];
		tempPoint[2] /=tempPoint[3];
		return tempPoint;
	}
	
	
	/**
	 * 对坐标点进行倾斜反变换，再按rotate进行旋转<br/>
	 * 直接修改并返回传入的数组
	 */
	public static float[] applyTilt(float[] src, float rotate, float tilt) {
		
		if (src == null  || src.length < 4) {
			return null;
		}
		
		/*
		 * 视角反变换,三角形的正弦定理: a/sinA = b/sinB = c/sinC
		 *  b: 视角深度
		 */
		final float b = 200.0f;
		// With b the view depth and a the projected y, atan(b / a) gives the triangle angle. When
		// a is 0, b / a is infinite and the angle is pi/2.
		final float a = src[1];
		final double angle = Math.atan(b/a);
		// By the law of sines, the tilted y is a * sin(pi - angle) / sin(angle + tilt in radians).
		final float tiltedY = (float)(Math.sin(Math.PI - angle) * a / Math.sin(angle - Math.toRadians(-tilt)));
		
		final float dz = (float)(tiltedY * Math.sin(Math.toRadians(-tilt)));
		// x is scaled by the depth change: dz = tiltedY * sin(-tilt), and x is multiplied by (b +
		// dz) / b.
		final float tiltedX = (b + dz)/b * src[0];
		src[0] = tiltedX;
		src[1] = tiltedY;
		
		
        // build rotation matrix, then rotate it
		float[] rotateMatrix = new float[16];
		Matrix.setIdentityM(rotateMatrix, 0);
		// The rotation about the z axis by -rotate degrees is applied after the tilt correction.
		// src is modified in place and also returned.
		Matrix.rotateM(rotateMatrix, 0, -rotate, 0.0f, 0.0f, 1.0f);
		//对投影平面上的点，进行旋转变换
		GlMatrixHelper.transformPointsByMatrix(src, rotateMatrix);
		return src;
	}
	
	public static GeoPoint toGeoPoint(float[] values, double centerx, double centery, double units) {
		GeoPoint point = null;
		if (null != values && values.length >= 4) {
			// Only values[0] and values[1] are read; z and w are ignored.
			double tempX = toGeoX(values[0], centerx, units);
			double tempY = toGeoY(values[1], centery, units);
			point = new GeoPoint(tempX, tempY);
		}
		return point;
	}
	
	public static double toGeoX(float glX, double centerx, double units) {
		// Reverses toGlX: glX 5 with units 10 and center 1000 gives 1050, and NaN stays NaN.
		return Float.isNaN(glX) ? Double.NaN:(glX * units + centerx);
	}
	public static double toGeoY(float glY, double centery, double units) {
		return Float.isNaN(glY) ? Double.NaN:(glY * units + centery);
	}
	public static Coordinate toCoordinate(float[] src, double centerx,  double centery, double units) {
		Coordinate coordinate = null;
		// Performs the same conversion as toGeoPoint but produces a Coordinate. Arrays shorter
		// than 4 give null.
		if (null != src && src.length >= 4) {
			double tempX = toGeoX(src[0], centerx, units);
			double tempY = toGeoY(src[1], centery, units);
			coordinate = new Coordinate(tempX, tempY);
		}
		return coordinate;
	}
	
}
