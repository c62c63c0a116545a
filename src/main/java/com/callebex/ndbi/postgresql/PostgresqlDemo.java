/*
 * Hands out a connection from the shared DBConnectPoolFactory instance, with no setup of its own.
 */
package com.callebex.ndbi.postgresql;

import com.callebex.npserver.dbcp.DBConnectPoolFactory;

import java.sql.Connection;

/**
 * 调试用：取PostgreSQL目标库的连接（即设置里的默认连接池）
 */
public class PostgresqlDemo {
	public static Connection getPGDB_targetConnection() throws Exception {
		return DBConnectPoolFactory.getInstance().getConnection();
	}
}
