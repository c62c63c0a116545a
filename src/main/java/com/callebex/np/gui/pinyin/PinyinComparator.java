/*
 * Orders strings by their full-pinyin transliteration, ignoring case, then breaks ties with plain
 * compareTo.
 */
package com.callebex.np.gui.pinyin;

import java.util.Comparator;

/**
 * 按拼音排序字符串(汉字按全拼,其他字符按原字符);null排在最前
 */
public class PinyinComparator implements Comparator<String> {

	public int compare(String a, String b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		int r = PinyinHelper.tranPinyin(a).compareToIgnoreCase(PinyinHelper.tranPinyin(b));
		// For example, "abc" and "ABC" tie on pinyin, so compareTo puts "ABC" first.
		return r != 0 ? r : a.compareTo(b);
	}
}
