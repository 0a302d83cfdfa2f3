package com.zaltetia.android.maps.v3.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Class containing default support for common symbols and retrieval by URI and 
 * included assets.
 *
 */

public class BitmapDescriptorFactory {
	/**
	 * Class enumerating the default marker image types supported by BitmapDescriptorFactory
	 *
	 */
	public enum DEFAULT_MARKER
	{
		/** Azure default marker */
		AZURE,
		
		/** Blue default marker */
		BLUE, 
		
		/** Cyan default marker */
		CYAN,
		
		/** Green default marker */
		GREEN, 
		
		/** Magenta default marker */
		MAGENTA,
		
		/** Orange default marker */
		ORANGE,
		
		/** Red default marker */
		RED,
		
		/** Rose default marker */
		ROSE,
		
		/** Violet default marker */
		VIOLET, 
		
		/** Yellow default marker */
		YELLOW;
	}

	 /**
     * Creates a BitmapDescriptor with a Bitmap from the default marker asset.
     * @return bitmap descriptor with Bitmap set from the default marker
     * Asset
     */
    public static BitmapDescriptor defaultMarker() {
    	// Loaded through fromAsset, so the result is null when the asset cannot be read.
    	return (fromAsset("marker_default.png"));
    }
    
    
    /**
     * Creates a BitmapDescriptor with a Bitmap from the default marker and
     * colour can be Azure, Magenta, Yellow etc
     * @param defaultMarker One of {@link DEFAULT_MARKER}
     * @return bitmap descriptor with Bitmap set from the specified
     * Asset name
     */

    public static BitmapDescriptor defaultMarker(DEFAULT_MARKER defaultMarker) {
    	// The file name is the constant name as written, for example AZURE gives "AZURE.png", and
    	// classpath lookup is case-sensitive. A null argument throws NullPointerException before
    	// any loading.
    	return (fromAsset((defaultMarker.toString() + ".png" )));
    }
    
	/**
     * Creates a BitmapDescriptor with a Bitmap referenced from a resource id.
     * @param context context of application
     * @param resourceId Resource id of the Bitmap to be fetched.
     * @return bitmap descriptor with Bitmap set from the specified resource
     */
	public static BitmapDescriptor fromResource(Context context, int resourceId) {
		// Any failure is logged and results in null.
		BitmapDescriptor bitmapDes = null;
    	try{
    		Resources resources = context.getResources();	
			InputStream is = resources.openRawResource(resourceId);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// fromBitmap recycles the decoded bitmap, which is fine because nothing else holds it.
			if(bitmap!=null) 	 bitmapDes = fromBitmap(bitmap);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return bitmapDes;
	}
	
	
	/**
     * Creates a BitmapDescriptor with a Bitmap referenced from a absolutePath.
     * @param absolutePath absolutePath to the Bitmap file(PNG, JPG etc) to be fetched.
     * @return bitmap descriptor with Bitmap set from the specified resource
     */
	public static BitmapDescriptor fromPath(String absolutePath) {
		BitmapDescriptor bitmapDes = null;
    	try{
			Bitmap bm = BitmapFactory.decodeFile(absolutePath);	
			if(bm!=null) bitmapDes = fromBitmap(bm);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
		return bitmapDes;
	}
	
	/**
     * Creates a BitmapDescriptor with a Bitmap from an Asset from the given asset
     * folder.
     * @param assetName Asset name that references the desired asset.
     * @return bitmap descriptor with Bitmap set from the specified
     * Asset name
     */
    public static BitmapDescriptor fromAsset(String assetName) {
    	BitmapDescriptor bitmapDescriptor = null;
		try {
			// A missing asset gives a null stream, and the close below then throws. That is
			// caught, so the method returns null.
			InputStream is = BitmapDescriptorFactory.class.getResourceAsStream("/assets/"+assetName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if(bitmap!=null) bitmapDescriptor = fromBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmapDescriptor;
	}
    
    /**
     * Creates a unique BitmapDescriptor with a Bitmap from the specified
     * Bitmap image.
     * @param image an Bitmap
     * @return bitmap descriptor
     */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		BitmapDescriptor bitmapDescriptor = null;
		try{
			bitmapDescriptor = new BitmapDescriptor(image);
		}catch(Exception e){
			e.printStackTrace();
		}
		 return bitmapDescriptor;
	}
	
	public static BitmapDescriptor fromFile(Context context, String pathName) {
		BitmapDescriptor bitmapDescriptor = null;
		try{
			// Reads from the application's private files directory. A path containing a separator
			// is rejected by Android and ends in the catch, returning null.
			FileInputStream fileInputStream = context.openFileInput(pathName);
			Bitmap bm = BitmapFactory.decodeStream(fileInputStream);
			fileInputStream.close();
			// Unlike the other loaders there is no null check here. A failed decode yields a
			// descriptor with no bitmap, which reports isRecycled true.
			bitmapDescriptor = fromBitmap(bm);
		}catch(Exception e){
			e.printStackTrace();
		}
		return bitmapDescriptor;
	}
}
