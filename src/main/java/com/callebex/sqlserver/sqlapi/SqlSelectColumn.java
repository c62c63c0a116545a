/*
 * Holds one column name for a SELECT list, stored as given.
 */
package com.callebex.sqlserver.sqlapi;

public class SqlSelectColumn extends Sqlobject {
	public String columnname;

	public SqlSelectColumn(String columnname) {
		this.columnname = columnname;
	}
}
