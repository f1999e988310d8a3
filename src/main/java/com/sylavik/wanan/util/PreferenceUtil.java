/*
 * Key-value storage in one private SharedPreferences file: plain strings and ints, plus any
 * Serializable object stored as Base64 text of its Java serialization. Every write commits
 * synchronously.
 */
package com.sylavik.wanan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地存储：所有数据保存在同一个SharedPreferences文件中
 */
public class PreferenceUtil {

	private static final String FILE_NAME = "wanan_config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String readStr(Context context, String key) {
		// A missing key reads as an empty string, not null.
		return getSp(context).getString(key, "");
	}

	public static void writeStr(Context context, String key, String value) {
		// commit writes to disk on the calling thread before returning.
		getSp(context).edit().putString(key, value).commit();
	}

	public static int readInt(Context context, String key) {
		// A missing key reads as 0, which cannot be told apart from a stored 0.
		return getSp(context).getInt(key, 0);
	}

	public static void writeInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	/**
	 * 读取writeObject保存的对象，没有或读取失败时返回null
	 */
	public static Object readObject(Context context, String key) {
		// The null default separates a missing key from a stored value. A key written by writeStr
		// fails to decode below and also yields null.
		String str = getSp(context).getString(key, null);
		if (str == null) {
			return null;
		}
		try {
			// Any failure in Base64 decoding or deserializing is caught and reported as null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 对象序列化后以Base64字符串保存
	 */
	public static void writeObject(Context context, String key, Serializable obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			// The preference is written only after serialization succeeds. On failure, the old
			// value under key stays in place.
			getSp(context).edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void remove(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}

	public static void clear(Context context) {
		// Removes every key in the file, including objects saved by writeObject.
		getSp(context).edit().clear().commit();
	}
}
