/*
 * Measures and empties the app's internal cache directory, and its external one when storage is
 * mounted, by walking each tree recursively.
 */
package com.sylavik.wanan.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存清理：内部缓存目录和外部缓存目录
 */
public class MyDataCleanManager {

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		// Even when storage is mounted, getExternalCacheDir can return null. deleteDir and
		// getFolderSize both treat null as nothing to do.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 缓存总大小，如"1.25MB"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	private static boolean deleteDir(File dir) {
		if (dir == null) {
			return false;
		}
		// Directories are emptied depth-first but are never deleted themselves, including
		// subdirectories. Only plain files are removed, and a failed delete is ignored.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (String child : children) {
					deleteDir(new File(dir, child));
				}
			}
			// 缓存目录本身保留
			return true;
		}
		return dir.delete();
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static String getFormatSize(double size) {
		double kb = size / 1024;
		// Anything under 1024 bytes reports "0KB". For example, 1,310,720 bytes is 1280 KB, which
		// gives "1.25MB".
		if (kb < 1) {
			return "0KB";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			// Each unit is rounded HALF_UP to two places before the suffix is added.
			return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
