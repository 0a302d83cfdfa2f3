/*
 * Copies one asset file into a storage directory, creating the directory first.
 */
package com.galnelia.knife.util;

import android.content.Context;

import com.galnelia.utils.MyFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	public static boolean copyAssets(Context context, String srcPath, String outputPath) throws IOException 
	{
		boolean copied = false;
		
		// Ensures a trailing separator so the name can be appended, e.g. "/data/out" becomes
		// "/data/out/".
		if(!outputPath.substring(outputPath.trim().length()-1).equals(File.separator))
			outputPath += File.separator;
		
		if(MyFile.createDirectory(outputPath)){
			InputStream in = null;
			OutputStream out = null;
			byte[] buf = new byte[1024];
			int optLength = 0;
			
			try{
			in = context.getAssets().open(srcPath);
			String fileName;
			// Only the last segment is kept, so "db/dic.db3" is written as dic.db3.
			if(srcPath.contains("/")) {
	            fileName = srcPath.substring(srcPath.lastIndexOf("/") + 1);
	        }
	        else {
	            fileName = srcPath;            
	        }
			out = new FileOutputStream(outputPath + fileName);
			while ((optLength = in.read(buf)) > 0) {
				out.write(buf, 0, optLength);
			}
			copied = true;
			}
			finally{
				if(out!=null){
					out.flush();
					out.close();
				}
				if(in!=null)
					in.close();
			}
		}
		return copied;
	}

}
