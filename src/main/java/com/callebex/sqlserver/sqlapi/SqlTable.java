/*
 * Holds one table name; the constructor always replaces the empty default.
 */
package com.callebex.sqlserver.sqlapi;

public class SqlTable extends Sqlobject {
	public String tablename = "";

	public SqlTable(String tablename) {
		this.tablename = tablename;
	}

	public String getTablename() {
		return this.tablename;
	}
}
