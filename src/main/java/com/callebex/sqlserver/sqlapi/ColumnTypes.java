/*
 * Holds int codes for column value kinds (number, varchar, date, sequence, sysdate); the class
 * cannot be instantiated.
 */
package com.callebex.sqlserver.sqlapi;

public final class ColumnTypes {
	public static final int NUMBER = 0;
	public static final int VARCHAR = 1;
	public static final int DATE = 2;
	public static final int SEQUENCE = 3;
	public static final int SYSDATE = 4;

	private ColumnTypes() {
	}
}
