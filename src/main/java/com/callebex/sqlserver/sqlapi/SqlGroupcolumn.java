/*
 * Holds one column name as a Sqlobject, set by the constructor.
 */
package com.callebex.sqlserver.sqlapi;

public class SqlGroupcolumn extends Sqlobject{

	public  String colname;

	public SqlGroupcolumn(String colname){
		this.colname=colname;
	}
	
}
