/*
 * Error logging that substitutes the text "null" for a null message.
 */
package com.sylavik.wanan.util;

import android.util.Log;

public class LogUtil {

	/**
	 * 打印错误级别日志，msg为null时打印"null"
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg == null ? "null" : msg);
	}
}
