/*
 * Converts Chinese characters to toneless lowercase pinyin through pinyin4j, one char at a time.
 * All calls share one output format, which the static block configures once. Characters without a
 * reading pass through unchanged.
 */
package com.callebex.np.gui.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音(pinyin4j)
 */
public class PinyinHelper {
	static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, as in lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 一个字的拼音(多音字取第一个读音),不是汉字返回null
	 */
	static String pinyinOf(char c) {
		try {
			String[] py = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			return py == null || py.length == 0 ? null : py[0];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 各汉字拼音的首字母,其他字符不变。如"中国ab"为"zgab"
	 */
	public static String tranFirstpinyin(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String py = pinyinOf(c);
			sb.append(py == null ? c : py.charAt(0));
		}
		return sb.toString();
	}

	/**
	 * 各汉字的全拼,其他字符不变
	 */
	static String tranPinyin(String s) {
		// Unlike tranFirstpinyin, this method needs a non-null s; a null here throws
		// NullPointerException.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String py = pinyinOf(c);
			sb.append(py == null ? String.valueOf(c) : py);
		}
		return sb.toString();
	}
}
