/*
 * Opens a PostgreSQL connection using the url, username and passwordx keys from the webapp's
 * serverconfig.properties, with autocommit off. It also runs a batch of statements on a
 * connection.
 */
package com.callebex.sqlserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * 测试用PostgreSQL连接(WEB-INF/serverconfig.properties的设置)，不自动提交，测试结束回滚
 */
public class PgTestDb {
	public static Connection open() throws Exception {
		Properties p = new Properties();
		// The path is relative to the working directory, so this only works when run from the
		// project root.
		try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/serverconfig.properties")) {
			p.load(in);
		}
		Connection con = DriverManager.getConnection(p.getProperty("url"), p.getProperty("username"), p.getProperty("passwordx"));
		// Everything run on this connection stays in one transaction until the caller rolls back
		// or commits.
		con.setAutoCommit(false);
		return con;
	}

	/**
	 * Statements run in order on one Statement. The first one to fail throws, and the rest are not
	 * run.
	 */
	public static void exec(Connection con, String... sqls) throws Exception {
		try (Statement st = con.createStatement()) {
			for (String s : sqls) {
				st.execute(s);
			}
		}
	}
}
