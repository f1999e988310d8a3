/*
 * Null-tolerant, case-sensitive string equality: null equals only null.
 */
package com.sylavik.wanan.util;

public class TextIsEquals {

	/**
	 * 两个都为null也算相等
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
