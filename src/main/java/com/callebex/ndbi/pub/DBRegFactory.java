/*
 * Maps a database type name to a new installer; only the exact string postgresql is known, and any
 * other value, null included, throws.
 */
package com.callebex.ndbi.pub;

import com.callebex.ndbi.postgresql.PostgresqlInstaller;

/**
 * 按数据库类型取安装器
 */
public class DBRegFactory {
	public static DBInstallIF getDbinstaller(String dbtype) throws Exception {
		if ("postgresql".equals(dbtype))
			return new PostgresqlInstaller();
		throw new Exception("没有数据库" + dbtype + "的安装程序");
	}
}
