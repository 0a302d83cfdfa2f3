package com.galnelia.knife.util;

import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 状态栏
 */
public class StatusBarUtils {

	/**
	 * 透明状态栏，界面内容留出状态栏的位置（在setContentView之后调用）
	 */
	public static void setTranslucent(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			content.getChildAt(0).setFitsSystemWindows(true);
		}
	}
}
