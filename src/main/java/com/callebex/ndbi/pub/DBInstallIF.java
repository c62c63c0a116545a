/*
 * Contract for a database-specific installer: each method applies one descriptor through the given
 * connection, and foreign keys are handled by installTablefk apart from installTable.
 */
package com.callebex.ndbi.pub;

import java.sql.Connection;

/**
 * 在一种数据库上安装表、视图、序列、过程和表的外键
 */
public interface DBInstallIF {
	void installTable(Connection con, DBTableinfo tableinfo) throws Exception;

	void installView(Connection con, DBViewinfo viewinfo) throws Exception;

	void installSeq(Connection con, DBSeqinfo seqinfo) throws Exception;

	void installProc(Connection con, DBProcInfo procinfo) throws Exception;

	void installTablefk(Connection con, DBTableinfo tableinfo) throws Exception;
}
