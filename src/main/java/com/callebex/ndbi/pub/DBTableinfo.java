/*
 * Carries one table: its name, the definition lines that the reader fills through the live vector
 * getLines returns, and setter-only fields for the install result and record counts. Lines keep
 * file order, which the installer uses to number unnamed foreign keys.
 */
package com.callebex.ndbi.pub;

import java.util.Vector;

/**
 * 表:表名和定义行(create table括号内的每一项一行:列定义、primary key、foreign key...)
 */
public class DBTableinfo {
	String tablename;
	Vector<String> lines = new Vector<String>();
	String result;
	int recsuccesscount;
	int recerrorcount;

	public DBTableinfo(String tablename) {
		this.tablename = tablename;
	}

	public String getTablename() {
		return tablename;
	}

	public Vector<String> getLines() {
		return lines;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setRecsuccesscount(int recsuccesscount) {
		this.recsuccesscount = recsuccesscount;
	}

	public void setRecerrorcount(int recerrorcount) {
		this.recerrorcount = recerrorcount;
	}
}
