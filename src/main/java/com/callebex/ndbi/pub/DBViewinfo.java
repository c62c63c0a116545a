/*
 * Carries one view name and its select text; the installer places the text after "create or
 * replace view name as".
 */
package com.callebex.ndbi.pub;

/**
 * 视图:视图名和select语句
 */
public class DBViewinfo {
	String viewname;
	String sql;
	String result;

	public DBViewinfo(String viewname, String sql) {
		this.viewname = viewname;
		this.sql = sql;
	}

	public String getViewname() {
		return viewname;
	}

	public String getSql() {
		return sql;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
