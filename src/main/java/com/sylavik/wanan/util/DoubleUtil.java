/*
 * Decimal arithmetic and price formatting for amounts: values pass through BigDecimal and come
 * back as double or as two-decimal text.
 */
package com.sylavik.wanan.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算：用BigDecimal避免double的精度误差
 */
public class DoubleUtil {

	public static double add(double v1, double v2) {
		// Double.toString gives the shortest decimal form first. So 0.1+0.2 is summed as 0.1 and
		// 0.2 and returns 0.3, not 0.30000000000000004.
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/**
	 * Both inputs go through toDecimal: blank text counts as 0, and non-numeric text throws
	 * NumberFormatException.
	 */
	public static double mul(String v1, String v2) {
		return toDecimal(v1).multiply(toDecimal(v2)).doubleValue();
	}

	/**
	 * 除法，保留两位小数
	 */
	public static double div(double v1, double v2) {
		// Rounds HALF_UP to two places, so 10/3 gives 3.33 and 2/3 gives 0.67. A v2 of 0 throws
		// ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), 2, RoundingMode.HALF_UP)
				.doubleValue();
	}

	/**
	 * 价格保留两位小数，null或空串按0处理
	 */
	public static String formatPrice(String price) {
		// For example, "12.5" gives "12.50", "3.005" gives "3.01", and "" gives "0.00".
		return toDecimal(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String formatPrice(double price) {
		return new BigDecimal(Double.toString(price)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal toDecimal(String value) {
		if (TextUtils.isEmpty(value) || value.trim().length() == 0) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(value.trim());
	}
}
