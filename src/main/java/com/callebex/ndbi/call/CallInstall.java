/*
 * Runs installer SQL on a JDBC connection; inside a transaction each statement gets its own
 * savepoint, so a failed statement is rolled back alone while its exception still reaches the
 * caller. exists reports whether a parameterised query returns any row.
 */
package com.callebex.ndbi.call;

import com.callebex.ndbi.pub.DBViewinfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Vector;

/**
 * 执行安装语句。在事务中每条语句有自己的保存点,一条出错不使整个事务失效(PostgreSQL)
 */
public class CallInstall {

	/**
	 * 删除要重新安装的视图(连同依赖它们的视图)
	 */
	public static void dropViews(Connection con, Vector views) throws Exception {
		for (DBViewinfo v : (Vector<DBViewinfo>) views)
			execSql(con, "drop view if exists " + v.getViewname() + " cascade");
	}

	public static void execSql(Connection con, String sql) throws Exception {
		// With auto-commit on, each statement is already its own transaction, so no savepoint is
		// taken; rolling back to the savepoint undoes only this statement.
		Savepoint sp = con.getAutoCommit() ? null : con.setSavepoint();
		Statement st = con.createStatement();
		try {
			st.execute(sql);
			if (sp != null)
				con.releaseSavepoint(sp);
		} catch (Exception e) {
			if (sp != null)
				con.rollback(sp);
			throw e;
		} finally {
			st.close();
		}
	}

	/**
	 * 带参数的查询有没有结果
	 */
	public static boolean exists(Connection con, String sql, String... values) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++)
				ps.setString(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next();
		} finally {
			ps.close();
		}
	}
}
