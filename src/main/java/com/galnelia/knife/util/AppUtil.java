/*
 * Asks the package manager about another package, reporting whether it is installed or what its
 * version code is.
 */
package com.galnelia.knife.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {
	public static boolean isAppInstalled(Context context,String packagename){
	     PackageInfo packageInfo;
	     try {
	          packageInfo=context.getPackageManager().getPackageInfo(packagename,0);
	     } catch (PackageManager.NameNotFoundException e) {
	          packageInfo=null;
	     }
	     if(packageInfo==null){
	          // 未安装
	          return false;
	     } else{
	          // 已安装
	          return true;      
	     }
	}

	public static int getAppVersionCode(Context context, String packagename){
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A NameNotFoundException is swallowed and 1 returned, so a missing package is
		// indistinguishable from one whose versionCode is 1.
		return packageInfo != null ? packageInfo.versionCode : 1;
	}

}
