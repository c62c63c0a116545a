/*
 * One ORDER BY entry: a column name and a direction string that defaults to "asc"; neither
 * constructor checks the direction value.
 */
package com.callebex.sqlserver.sqlapi;

public class SqlOrdercolumn extends Sqlobject {
	public String colname;
	public static final String ASC = "asc";
	public static final String DESC = "desc";
	public String direction = "asc";

	public SqlOrdercolumn(String colname) {
		this.colname = colname;
	}

	public SqlOrdercolumn(String colname, String direction) {
		this.colname = colname;
		this.direction = direction;
	}
}
