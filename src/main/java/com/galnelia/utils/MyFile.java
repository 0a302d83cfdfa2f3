/*
 * File and directory operations on plain paths. moveFile and readFileToBase64 share one private
 * copy loop; deleting is passed to TempUtil.
 */
package com.galnelia.utils;

import android.util.Base64;

import com.galnelia.knife.util.TempUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件及目录操作
 *
 */
public class MyFile {

	public static boolean isExistPath(String dir) {

		// Uses isDirectory, so a path that names a regular file gives false.
		return new File(dir).isDirectory();
	}

	public static boolean isExistFile(String path) {

		// Uses isFile, so a directory at the path gives false.
		return new File(path).isFile();
	}

	/**
	 * True when the directory exists afterwards, whether it was made now or before.
	 */
	public static boolean createDirectory(String dir) {

		File file = new File(dir);
		// mkdirs returns false for a directory that already exists, so isDirectory is checked
		// first. The short-circuit skips mkdirs in that case.
		return file.isDirectory() || file.mkdirs();
	}

	/**
	 * True when the file is gone afterwards, including a path that never existed.
	 */
	public static boolean deleteFile(String path) {

		return TempUtil.deleteFile(path);
	}

	/**
	 * Moves src to dst, replacing dst. Falls back to copy and delete when a rename cannot cross
	 * the two folders.
	 */
	public static void moveFile(String src, String dst) throws IOException {

		File srcFile = new File(src);
		File dstFile = new File(dst);
		// Clears the target first because renameTo can fail when dst exists. The result is not
		// checked, since a missing dst is fine.
		dstFile.delete();
		if (srcFile.renameTo(dstFile))
			return;

		// The copy path keeps src until both streams are closed. If copying throws, src stays and
		// dst may be left partial.
		InputStream in = new FileInputStream(srcFile);
		try {
			OutputStream out = new FileOutputStream(dstFile);
			try {
				copy(in, out);
			} finally {
				// out is closed before in.
				out.close();
			}
		} finally {
			in.close();
		}
		// Runs only after a complete copy and after both streams are closed.
		srcFile.delete();
	}

	/**
	 * The file's bytes as one line of Base64.
	 */
	public static String readFileToBase64(String path) throws IOException {

		InputStream in = new FileInputStream(path);
		try {
			// The whole file is held in memory before encoding.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {

		byte[] buf = new byte[8192];
		int len;
		// read returns -1 at end of stream, which ends the loop. Data moves in chunks of up to
		// 8192 bytes.
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
	}
}
