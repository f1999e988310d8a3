/*
 * Checks a whole string against a regular expression that is compiled anew on each call.
 */
package com.sylavik.wanan.util;

import java.util.regex.Pattern;

public class MatchUtil {

	/**
	 * input整体匹配正则regex时返回true
	 */
	public static boolean regStr(String regex, String input) {
		// A null input returns false instead of throwing.
		return input != null && Pattern.compile(regex).matcher(input).matches();
	}
}
