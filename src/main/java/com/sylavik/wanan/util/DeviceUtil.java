/*
 * Reads the running app's own package info to report its version name.
 */
package com.sylavik.wanan.util;

import android.content.Context;

public class DeviceUtil {

	/**
	 * 当前应用的版本名，取不到时返回空串
	 */
	public static String getAppVersionName(Context context) {
		try {
			// Flag 0 asks only for basic package info. A lookup failure ends in the catch below.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
