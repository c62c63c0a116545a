/*
 * Holds one insert column name, its value as text and a type code; the codes match ColumnTypes.
 */
package com.callebex.sqlserver.sqlapi;

public class SqlInsertColumnvalue extends Sqlobject{

	public static final int NUMBER=0;
	public static final int VARCHAR=1;
	public static final int DATE=2;
	public static final int SEQUENCE=3;
	public static final int SYSDATE =4;

	public String columname;
	public String value;
	/**
	 * The NUMBER default is always overwritten, since the only constructor sets the type.
	 */
	public int columntype=NUMBER;
	public SqlInsertColumnvalue(String columname, String value,int type){
		this.columname=columname;
		this.value=value;
		this.columntype=type;
	}
	public int getColumntype() {
		return columntype;
	}
	public void setColumntype(int columntype) {
		this.columntype = columntype;
	}
}
