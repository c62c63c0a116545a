/*
 * Adds extra conditions to a SQL string. It scans the string once for its top-level where and for
 * the first top-level clause keyword after it, ignoring text inside quotes and parentheses.
 */
package com.callebex.np.utils;

/**
 * SQL文本的处理
 */
public class DBHelper {
	static final String[] TAILS = { "group", "having", "order", "union", "for", "limit" };

	/**
	 * 把条件conds并入sql的最外层where:原有条件加括号后and上(conds);
	 * 没有where时在group by/order by等之前加where。conds为空时原样返回。
	 */
	public static String addWheres(String sql, String conds) {
		if (conds == null || conds.trim().length() == 0)
			return sql;
		String low = sql.toLowerCase();
		int where = -1, tail = sql.length();
		int depth = 0;
		boolean quote = false;
		for (int i = 0; i < low.length(); i++) {
			char c = low.charAt(i);
			// Each apostrophe flips the quote state, so a doubled '' inside a literal flips it
			// twice and leaves it unchanged.
			if (c == '\'') {
				quote = !quote;
			} else if (quote) {
				continue;
			} else if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && wordAt(low, i)) {
				if (where < 0 && low.startsWith("where", i) && isWord(low, i, 5)) {
					where = i;
				} else {
					for (String t : TAILS) {
						if (low.startsWith(t, i) && isWord(low, i, t.length())) {
							tail = i;
							break;
						}
					}
					// Stops at the first top-level tail keyword, so with union only the first
					// select gets the conditions.
					if (tail < sql.length())
						break;
				}
			}
		}
		String head = sql.substring(0, tail);
		String rest = sql.substring(tail);
		if (where < 0)
			return head.replaceAll("\\s+$", "") + " where " + conds + (rest.length() > 0 ? " " + rest : "");
		String cond0 = head.substring(where + 5).trim();
		// For example, "select * from t where a=1 group by b" with "x=1" becomes "select * from t
		// where (a=1) and (x=1) group by b".
		return sql.substring(0, where) + "where (" + cond0 + ") and (" + conds + ")"
				+ (rest.length() > 0 ? " " + rest : "");
	}

	static boolean wordAt(String s, int i) {
		return i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)) && s.charAt(i - 1) != '_';
	}

	static boolean isWord(String s, int i, int len) {
		int e = i + len;
		return e >= s.length() || !Character.isLetterOrDigit(s.charAt(e)) && s.charAt(e) != '_';
	}
}
