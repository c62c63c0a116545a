/*
 * Turns a string that starts with a yyyy-MM-dd date into a yyyyMMdd directory name.
 */
package com.callebex.tpexp.tpserver.pms.util;

import java.text.SimpleDateFormat;

public class TimeHelper {
	/**
	 * 日期(yyyy-MM-dd开头)转成存放目录名yyyyMMdd
	 */
	public static String date2dir(String senddate) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects impossible dates such as month 13 instead of rolling them over;
		// short, null or unparsable input all end as IllegalArgumentException.
		df.setLenient(false);
		try {
			return new SimpleDateFormat("yyyyMMdd").format(df.parse(senddate.substring(0, 10)));
		} catch (Exception e) {
			throw new IllegalArgumentException("无效的日期:" + senddate);
		}
	}
}
