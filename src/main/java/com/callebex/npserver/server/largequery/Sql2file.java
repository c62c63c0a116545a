/*
 * Runs a query and streams its result into a deflate-compressed file. The column model is written
 * first, then one RecordTrunk per row, and progress and stop checks go through the callback. The
 * callback is notified every 1000 written rows and on every exit, so a thread waiting on it can
 * send data while the query is still running.
 */
package com.callebex.npserver.server.largequery;

import com.callebex.np.communicate.DBModel2Jdbc;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import org.apache.log4j.Category;

/**
 * 1.压缩 2.分批提交
 */
public class Sql2file {
	
	Category logger = Category.getInstance(Sql2file.class);

	public static void sql2file(Connection con, String sql, int startrow,
			int maxrowcount, File outf, ISql2fileCallback callback)
			throws Exception {

		ResultSet rs = null;
		// Buffered over the deflater, so bytes reach the file only as the buffer and the
		// compressor flush; a reader polling the file sees it grow in compressed blocks.
		OutputStream os = new BufferedOutputStream(new DeflaterOutputStream(
				new FileOutputStream(outf)));
		PreparedStatement ps = null;

		try {

			ps = con.prepareStatement(sql);
			if (callback != null) {
				callback.setMsg("服务器开始数据库查询....");
			}
			rs = ps.executeQuery();
			// Stop checks sit between phases and before each row. A stopped job returns without
			// calling sql2fileFinished, so its finished flag stays false.
			if (!callback.isContinue())
				return;

			ResultSetMetaData rsmd = rs.getMetaData();
			int colcount = rsmd.getColumnCount();
			Vector cdis = new Vector();
			int i;

			for (i = 1; i <= colcount; i++) {
				cdis.add(new DBColumnDisplayInfo(rsmd.getColumnName(i),
						DBModel2Jdbc.getColumntype(rsmd.getColumnType(i)), rsmd
								.getColumnName(i)));
			}
			if (!callback.isContinue())
				return;
			DBTableModel model = new DBTableModel(cdis);
			// The column description is written before any row so a reader can decode the records
			// that follow.
			model.writeData(os);
			
			if (!callback.isContinue())
				return;

			// Skips startrow rows; if the result has fewer, the loop below finds no rows and
			// writes none.
			for (int skipped = 0; skipped < startrow; skipped++) {
				if (!rs.next())
					break;
			}
			int row;
			int written;
			// maxrowcount 0 means no limit. With startrow 10 and maxrowcount 5, the 11th to 15th
			// rows are written.
			for (row = 0, written = 0; (row < maxrowcount || maxrowcount == 0)
					&& rs.next(); row++) {

				if (!callback.isContinue())
					return;
				if (maxrowcount > 0 && row == maxrowcount) {
					break;
				}
				Vector v = new Vector();
				for (int j = 0; j < colcount; j++) {
					String s = rs.getString(j + 1);
					// Nulls are stored as empty strings, so a null and an empty value look the
					// same in the file.
					s = (s == null) ? "" : s;

					// Values of date columns are cut to their first 19 characters.
					if (model.getColumnDBType(j).equalsIgnoreCase("date")
							&& s.length() > 19) {
						s = s.substring(0, 19);
					}
					v.add(s);
				}
				RecordTrunk t = new RecordTrunk(v);
				t.writeData(os);
				written++;

				if (callback != null)
					callback.setMsg("服务器已查询到" + (row + 1) + "条记录");

				// Every 1000 rows this wakes a thread waiting on the callback, such as startQuery,
				// so it can send the first chunk early.
				if (written % 1000 == 0) {
					synchronized (callback) {
						callback.notifyAll();
					}
				}
			}
			// Closed before sql2fileFinished so the deflate trailer is already in the file when a
			// reader sees finished.
			os.close();
			if (!callback.isContinue())
				return;
			if (callback != null) {
				callback.setMsg("服务器查询结束");
				callback.sql2fileFinished();
			}
		} catch (Exception e) {
			// Any failure, including a bad SQL statement, is stored in the callback with the SQL
			// text and is not rethrown.
			callback.setErrormsg(e.getMessage() + "错误的sql:" + sql);
		}finally{

			if (ps != null)
				ps.close();
			if (rs != null)
				rs.close();
			if (os != null) {
				os.close();
			}
			// Runs on every exit path, including the early returns, so a waiter never has to sit
			// out its full timeout once this method ends.
			synchronized (callback) {
				callback.notifyAll();
			}
		}
	}

	/**
	 * Standalone run against the default connection pool, writing tmp.data with the console
	 * callback.
	 */
	public static void main(String[] args) {
		try {

			Connection c = DBConnectPoolFactory.getInstance().getConnection();
			c.setAutoCommit(false);
			Sql2file.sql2file(c, "select * from np_op", 0, 0,
					new File("tmp.data"), new Simplecallback());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
