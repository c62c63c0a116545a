/*
 * Runs one SQL statement and closes the Statement in finally, even when execution throws.
 */
package com.callebex.np.util;

import java.sql.Connection;
import java.sql.Statement;

/**
 * 在连接上执行SQL
 */
public class DBHelper {

	public static void executeSql(Connection con, String sql) throws Exception {
		Statement st = con.createStatement();
		try {
			st.execute(sql);
		} finally {
			st.close();
		}
	}
}
