/*
 * Loads a tab-separated UTF-8 record stream into a PostgreSQL table row by row. The header line
 * names the columns. With overwrite, the primary-key columns found in the header drive a delete
 * before each insert. When auto-commit is off, each row runs under its own savepoint, so a bad row
 * is rolled back, logged and counted while later rows go on; the counts are reset on each call and
 * read through the getters.
 */
package com.callebex.ndbi.postgresql;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Savepoint;
import java.sql.Types;
import java.util.Vector;

import org.apache.log4j.Category;

import com.callebex.ndbi.pub.DBRecordIF;

/**
 * PostgreSQL的记录安装:记录文件第一行为列名,以后每行一条记录(tab分隔,空值为null)。
 * 每条记录有自己的保存点,出错的记录计入errorcount
 */
public class PostgresqlRecordio implements DBRecordIF {
	static Category logger = Category.getInstance(PostgresqlRecordio.class);
	int successrowcount;
	int errorcount;

	public void installRecord(Connection con, String tablename, InputStream input, boolean overwrite) throws Exception {
		successrowcount = 0;
		errorcount = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
		String head = reader.readLine();
		if (head == null)
			return;
		String[] cols = head.trim().split("\t");
		Vector<Integer> keys = new Vector<Integer>();
		if (overwrite) {
			// Primary-key columns come from pg_index; to_regclass yields null for an unknown
			// table, so no keys are found and no delete is prepared.
			PreparedStatement ps = con.prepareStatement("select a.attname from pg_index i join pg_attribute a on a.attrelid=i.indrelid and a.attnum=any(i.indkey)"
					+ " where i.indisprimary and i.indrelid=to_regclass(?)");
			ps.setString(1, tablename.toLowerCase());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Only key columns that also appear in the header are used, recorded by their
				// header position.
				for (int i = 0; i < cols.length; i++)
					if (cols[i].equalsIgnoreCase(rs.getString(1)))
						keys.add(i);
			}
			ps.close();
		}
		StringBuffer ins = new StringBuffer("insert into " + tablename + "(");
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < cols.length; i++) {
			ins.append(i == 0 ? "" : ",").append(cols[i]);
			marks.append(i == 0 ? "?" : ",?");
		}
		ins.append(") values(").append(marks).append(")");
		StringBuffer del = new StringBuffer("delete from " + tablename + " where ");
		for (int k = 0; k < keys.size(); k++)
			del.append(k == 0 ? "" : " and ").append(cols[keys.get(k)]).append("=?");

		PreparedStatement insert = con.prepareStatement(ins.toString());
		PreparedStatement delete = keys.isEmpty() ? null : con.prepareStatement(del.toString());
		boolean autocommit = con.getAutoCommit();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0)
					continue;
				// Limit -1 keeps trailing empty fields, so "1\t\t" gives three values; a line
				// shorter than the header gets empty strings, and so nulls, for the missing
				// columns.
				String[] values = line.split("\t", -1);
				Savepoint sp = autocommit ? null : con.setSavepoint();
				try {
					if (delete != null) {
						for (int k = 0; k < keys.size(); k++)
							setValue(delete, k + 1, values[keys.get(k)]);
						delete.executeUpdate();
					}
					for (int i = 0; i < cols.length; i++)
						setValue(insert, i + 1, i < values.length ? values[i] : "");
					insert.executeUpdate();
					if (sp != null)
						con.releaseSavepoint(sp);
					successrowcount++;
				} catch (Exception e) {
					if (sp != null)
						con.rollback(sp);
					errorcount++;
					logger.error(tablename + ":" + line, e);
				}
			}
		} finally {
			insert.close();
			if (delete != null)
				delete.close();
		}
	}

	static void setValue(PreparedStatement ps, int i, String value) throws Exception {
		// An empty string becomes SQL null; Types.OTHER leaves the server to convert the text to
		// each column's type.
		if (value.length() == 0)
			ps.setNull(i, Types.OTHER);
		else
			ps.setObject(i, value, Types.OTHER);
	}

	public int getSuccessrowcount() {
		return successrowcount;
	}

	public int getErrorcount() {
		return errorcount;
	}
}
