/*
 * Runs a query on a JDBC connection and copies one page of the result into a DBTableModel whose
 * columns come from the result metadata. The statement and the result set are closed in all cases,
 * including when reading throws.
 */
package com.callebex.np.util;

import com.callebex.np.communicate.DBModel2Jdbc;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * 在连接上执行select,结果放入DBTableModel(值为字符串,null为空串)
 */
public class SelectHelper {
	String sql;

	public SelectHelper(String sql) {
		this.sql = sql;
	}

	/**
	 * 跳过startrow行,最多读maxrowcount行(0为不限);还有更多行时hasmore为true
	 */
	public DBTableModel executeSelect(Connection con, int startrow, int maxrowcount) throws SQLException {
		Statement st = con.createStatement();
		ResultSet rs = null;
		try {
			rs = st.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			int colcount = md.getColumnCount();
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			for (int i = 1; i <= colcount; i++) {
				// JDBC column numbers start at 1. The column label is passed twice, and the SQL
				// type is mapped through DBModel2Jdbc.
				cols.add(new DBColumnDisplayInfo(md.getColumnLabel(i),
						DBModel2Jdbc.getColumntype(md.getColumnType(i)), md.getColumnLabel(i)));
			}
			DBTableModel model = new DBTableModel(cols);
			// Skips up to startrow rows and stops early if the result runs out.
			for (int i = 0; i < startrow && rs.next(); i++)
				;
			int n = 0;
			while (rs.next()) {
				// Reads one row beyond the page to learn whether more rows exist. With maxrowcount
				// 5, the sixth successful next() sets hasmore and stops the loop.
				if (maxrowcount > 0 && n == maxrowcount) {
					model.setHasmore(true);
					break;
				}
				Vector<String> v = new Vector<String>();
				for (int j = 1; j <= colcount; j++) {
					String s = rs.getString(j);
					s = s == null ? "" : s;
					// For date columns, keeps only the first 19 characters and drops anything
					// after them.
					if ("date".equals(cols.get(j - 1).getColtype()) && s.length() > 19)
						s = s.substring(0, 19);
					v.add(s);
				}
				model.addRecord(new RecordTrunk(v));
				n++;
			}
			return model;
		} finally {
			if (rs != null)
				rs.close();
			st.close();
		}
	}
}
