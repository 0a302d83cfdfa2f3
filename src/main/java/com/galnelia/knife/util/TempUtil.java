/*
 * Static helpers for image files: one writes a Base64-encoded image to disk as a JPEG, one deletes
 * a file, and one makes a smaller, upright JPEG copy of a photo. compressPhotoToD1 uses the other
 * helpers. It reads only the photo's size to choose a sample size, then decodes at that size. It
 * then calls readPictureDegree and rotaingImageView to undo the EXIF rotation before writing.
 * Calls share no state, and I/O failures inside these methods are logged or printed rather than
 * thrown.
 */
package com.galnelia.knife.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import com.galnelia.utils.MyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempUtil {

	/**
	 * 保存Base64编码的图片
	 *
	 * @param bString
	 * @param bitName
	 */
	public static void saveMyBitmap(String bString, String bitName) {
		byte[] bAry = Base64.decode(bString, Base64.DEFAULT);
		// The decoded bytes may be in any format BitmapFactory can read, because the file is
		// always written again as JPEG at quality 65.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bAry, 0, bAry.length);
		File f = new File(bitName);
		try {
			// A failed createNewFile is only logged, and the FileOutputStream below truncates an
			// existing file anyway.
			f.createNewFile();
		} catch (IOException e) {
			MyLog.error("在保存图片时出错：" + e.toString());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			MyLog.error("MyFile->saveMyBitmap()文件" + e.toString());
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 65, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			MyLog.error("MyFile->saveMyBitmap()" + e.toString());
		}
		// close still runs when flush failed, because each step has its own try.
		try {
			fOut.close();
		} catch (IOException e) {
			MyLog.error("MyFile->saveMyBitmap()" + e.toString());
		}
	}

	public static boolean deleteFile(String path) {
		File filePath = new File(path);
		if (!filePath.exists()) {
			// A path that does not exist counts as success, so true means no file is left there.
			return true;
		}
		return filePath.delete();
	}

	/**
	 * 按宽度约480缩放后压缩保存图片
	 *
	 * @param photo   原始图片文件
	 * @param strFile 目标图片文件
	 * @param quality
	 */
	public static void compressPhotoToD1(String photo, String strFile, int quality) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			try {
				// First pass: with inJustDecodeBounds set, decodeFile only fills outWidth and
				// outHeight and allocates no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photo, options);
				int imagewidth = options.outWidth;
				double b = 0;
				// Example: width 1920 gives 1920*100/480 = 400, and 400/100 = 4, so the photo
				// decodes at a quarter size (480 wide). Width 800 gives 166/100 = 1. Widths under
				// 480 give 0, which BitmapFactory treats as 1.
				b = Math.rint(imagewidth * 100 / 480);
				int be = (int) b / 100;
				options.inSampleSize = be;
				// This must be cleared, or the second decodeFile would again return no pixels.
				options.inJustDecodeBounds = false;

				Bitmap bmp = BitmapFactory.decodeFile(photo, options);
				// Rotation runs after downsampling, so the rotated copy is made from the smaller
				// bitmap.
				int degree = readPictureDegree(photo);
				if (degree != 0) {
					bmp = rotaingImageView(degree, bmp);
				}

				File file = new File(strFile);
				FileOutputStream out = new FileOutputStream(file);

				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
					out.flush();
				} finally {
					// The stream closes even if compress or flush throws, and the outer catch then
					// logs the error.
					out.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
				MyLog.exception(e);
			}

		} finally {
			// This runs after success and failure alike.
			System.gc();
		}
	}

	/**
	 * 旋转图片
	 *
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// For 90 or 270 degrees the new bitmap's width and height are swapped. filter=true smooths
		// the resampled pixels.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * 读取照片exif信息中的旋转角度
	 *
	 * @param path 照片路径
	 * @return角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to an angle. Any other orientation, including
			// mirrored ones, gives 0. A missing tag is read as ORIENTATION_NORMAL and also gives
			// 0, as does an IOException.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
