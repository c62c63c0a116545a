/*
 * Maps a database type name to a new record installer; only the exact string postgresql is known,
 * and any other value, null included, throws.
 */
package com.callebex.ndbi.pub;

import com.callebex.ndbi.postgresql.PostgresqlRecordio;

/**
 * 按数据库类型取记录安装器
 */
public class DBRecioFactory {
	public static DBRecordIF getInstaller(String dbtype) throws Exception {
		if ("postgresql".equals(dbtype))
			return new PostgresqlRecordio();
		throw new Exception("没有数据库" + dbtype + "的记录安装程序");
	}
}
