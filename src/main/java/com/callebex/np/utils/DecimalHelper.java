/*
 * Parses numeric strings with BigDecimal, treating null or blank as zero; any other non-numeric
 * text throws NumberFormatException.
 */
package com.callebex.np.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字字符串的比较和计算;null或空串按0
 */
public class DecimalHelper {

	static BigDecimal toDecimal(String s) {
		if (s == null || s.trim().length() == 0)
			return BigDecimal.ZERO;
		return new BigDecimal(s.trim());
	}

	/**
	 * a>b返回1,相等0,a<b返回-1
	 */
	public static int comparaDecimal(String a, String b) {
		// compareTo ignores scale, so "1.0" and "1" compare equal.
		return toDecimal(a).compareTo(toDecimal(b));
	}

	/**
	 * a+b,保留scale位小数(四舍五入)
	 */
	public static String add(String a, String b, int scale) {
		// For example, add("1.005", null, 2) gives "1.01".
		return toDecimal(a).add(toDecimal(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}
}
