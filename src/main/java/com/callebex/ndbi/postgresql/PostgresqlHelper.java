/*
 * Rewrites two Oracle forms in SQL text for PostgreSQL in one regex pass, copying quoted literals
 * through unchanged.
 */
package com.callebex.ndbi.postgresql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把交给PostgreSQL的Oracle写法转成PostgreSQL写法
 */
public class PostgresqlHelper {
	// 引号内的字符串原样保留；只换独立的nvl(和sysdate
	static Pattern oraword = Pattern.compile("'(?:[^']|'')*'|\\b(nvl)\\s*\\(|\\b(sysdate)\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * nvl(→coalesce(，sysdate→now()；对同一文本重复调用结果不变
	 */
	public static String OraColConvert(String sql) {
		if (sql == null) {
			return null;
		}
		Matcher m = oraword.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Group 1 is nvl(, group 2 is sysdate, and neither means a quoted literal kept as
			// matched; quoteReplacement stops a $ in a literal being read as a group reference.
			// E.g. NVL (a,'sysdate') becomes coalesce(a,'sysdate').
			String rep = m.group(1) != null ? "coalesce(" : m.group(2) != null ? "now()" : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
