/*
 * Contract for loading one record file into a table; the two counts report the rows that
 * installRecord loaded and rejected.
 */
package com.callebex.ndbi.pub;

import java.io.InputStream;
import java.sql.Connection;

/**
 * 把记录文件(<表名>.rec)装入表
 */
public interface DBRecordIF {
	/**
	 * @param overwrite 为true时先删除主键相同的已有记录
	 */
	void installRecord(Connection con, String tablename, InputStream input, boolean overwrite) throws Exception;

	int getSuccessrowcount();

	int getErrorcount();
}
