/*
 * Maps a java.sql.Types code to a model column type: numeric codes give number; DATE, TIME and
 * TIMESTAMP give date; every other code, CHAR and BOOLEAN included, gives varchar.
 */
package com.callebex.np.communicate;

import java.sql.Types;

/**
 * JDBC类型和DBTableModel列类型(number/varchar/date)的对应
 */
public class DBModel2Jdbc {

	public static String getColumntype(int jdbctype) {
		switch (jdbctype) {
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return "number";
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return "date";
		default:
			return "varchar";
		}
	}
}
