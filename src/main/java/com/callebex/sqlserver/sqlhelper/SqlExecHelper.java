package com.callebex.sqlserver.sqlhelper;

import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;

import java.sql.Connection;

/**
 * <p>
 * 封装SqlApi的挂接在Connection上的函数
 * </p>
 */
public class SqlExecHelper {
	// doSelectToFile每批的行数
	static int filebatchrows = 9000000;

	/**
	 * <p>
	 * 执行SqlSelect
	 * </p>
	 * @param con Connection
	 * @param select SqlSelect
	 * @throws Exception
	 * @return DBTableModel
	 */
	public static DBTableModel doSelect(Connection con, SqlSelect select)
			throws Exception {
		// Declared outside the try so the finally block can close it whether building the model
		// succeeds or throws; it stays null if execSelect itself throws. The connection belongs to
		// the caller and is never closed here.
		java.sql.ResultSet rs = null;
		SqlapiIF sqlapi = SqlapiFactory.getDefault();
		try {
			rs = sqlapi.execSelect(con, select);
			// The result set is closed after this return value is computed, so the model must
			// already hold its rows when createFromRS returns.
			return sqlapi.createFromRS(rs);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	
	/**
	 * <p>
	 * 执行SqlSelect
	 * </p>
	 * @param con Connection
	 * @param select SqlSelect
	 * @throws Exception
	 * @return DBTableModel
	 */
	public static DBTableModel doSelect(Connection con, SqlSelect select, int start, int maxrowcount)
			throws Exception {
		java.sql.ResultSet rs = null;
		SqlapiIF sqlapi = SqlapiFactory.getDefault();
		try {
			rs = sqlapi.execSelect(con, select);
			// start and maxrowcount are passed through unchanged; this helper does not check their
			// range.
			return sqlapi.createFromRS(rs,start,maxrowcount);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * <p>
	 * 执行SqlSelect,将结果存入文件
	 * </p>
	 * @param con Connection
	 * @param select SqlSelect
	 * @throws Exception
	 * @return void
	 */
	public static void doSelectToFile(Connection con, SqlSelect select,java.io.File csvfile)
			throws Exception {
		java.sql.ResultSet rs = null;
		boolean hasmore=true;
		SqlapiIF sqlapi = SqlapiFactory.getDefault();
		java.io.File part = java.io.File.createTempFile("sqlexec", ".part");
		java.io.OutputStream out = new java.io.FileOutputStream(csvfile);
		try {
			int start=0;
			int step=filebatchrows;
			// 分批写入文件,直到返回false为止；每批重新查询并跳过已写的行，写入临时文件后追加到csvfile
			do{
				// The loop stops only when createFileFromRS returns false. An exception also ends
				// it, and the finally block still closes rs.
				if (rs != null) {
					rs.close();
				}
				rs = sqlapi.execSelect(con, select);
				hasmore=sqlapi.createFileFromRS(rs, start, step, part);
				java.nio.file.Files.copy(part.toPath(), out);
				start+=step;
			}while(hasmore);
		} finally {
			if (rs != null) {
				rs.close();
			}
			out.close();
			part.delete();
		}
	}

	
	/**
	 * <p> 
	 * 执行SqlJoinSelect,将结果存入文件
	 * </p>
	 * @param con Connection
	 * @param jselect SqlJoinSelect
	 * @throws Exception
	 * @return void
	 */
	public static void doSelectToFile(Connection con, SqlJoinSelect jselect,java.io.File csvfile)
			throws Exception {
		java.sql.ResultSet rs = null;
		boolean hasmore=true;
		SqlapiIF sqlapi = SqlapiFactory.getDefault();
		java.io.File part = java.io.File.createTempFile("sqlexec", ".part");
		java.io.OutputStream out = new java.io.FileOutputStream(csvfile);
		try {
			int start=0;
			int step=filebatchrows;
			// 分批写入文件,直到返回false为止
			do{
				if (rs != null) {
					rs.close();
				}
				rs = sqlapi.execJoinSelect(con, jselect);
				hasmore=sqlapi.createFileFromRS(rs, start, step, part);
				java.nio.file.Files.copy(part.toPath(), out);
				start+=step;
			}while(hasmore);
		} finally {
			if (rs != null) {
				rs.close();
			}
			out.close();
			part.delete();
		}
	}

	/**
	 * <p>
	 * 执行SqlJoinSelect
	 * </p>
	 * @param con Connection
	 * @param jselect SqlJoinSelect
	 * @throws Exception
	 * @return DBTableModel
	 */
	public static DBTableModel doSelect(Connection con, SqlJoinSelect jselect)
			throws Exception {
		java.sql.ResultSet rs = null;
		SqlapiIF sqlapi = SqlapiFactory.getDefault();
		try {
			rs = sqlapi.execJoinSelect(con, jselect);
			return sqlapi.createFromRS(rs);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * <p>
	 * 执行SqlJoinSelect
	 * </p>
	 * @param con Connection
	 * @param jselect SqlJoinSelect
	 * @throws Exception
	 * @return DBTableModel
	 */
	public static DBTableModel doSelect(Connection con, SqlJoinSelect jselect,int start,int maxrowcount)
			throws Exception {
		java.sql.ResultSet rs = null;
		SqlapiIF sqlapi = SqlapiFactory.getDefault();
		try {
			rs = sqlapi.execJoinSelect(con, jselect);
			return sqlapi.createFromRS(rs,start,maxrowcount);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}
	

	/**
	 * <p>
	 * 执行SqlSelect，返回单条记录，DBTableModel只有一行
	 * </p>
	 * @param con Connection
	 * @param select SqlSelect
	 * @throws Exception
	 * @return DBTableModel
	 */
	public static DBTableModel doSelectOne(Connection con, SqlSelect select)
			throws Exception {
		java.sql.ResultSet rs = null;
		SqlapiIF sqlapi = SqlapiFactory.getDefault();
		try {
			rs = sqlapi.execSelect(con, select);
			// Offset 0 with a limit of 1 keeps only the first row; any further rows of the query
			// are ignored rather than rejected.
			return sqlapi.createFromRS(rs, 0, 1);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * <p>
	 * 执行SqlJoinSelect，返回单条记录，DBTableModel只有一行
	 * </p>
	 * @param con Connection
	 * @param jselect SqlJoinSelect
	 * @throws Exception
	 * @return DBTableModel
	 */
	public static DBTableModel doSelectOne(Connection con, SqlJoinSelect jselect)
			throws Exception {
		java.sql.ResultSet rs = null;
		SqlapiIF sqlapi = SqlapiFactory.getDefault();
		try {
			rs = sqlapi.execJoinSelect(con, jselect);
			return sqlapi.createFromRS(rs, 0, 1);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * <p>
	 * 执行DBTableModel存盘,失败时抛出异常
	 * </p>
	 * @throws Exception
	 * @return ResultCommand
	 */
	public static ResultCommand doSave(Connection con, DBTableModel dbmodel,
			String tablename, String viewname) throws Exception {
		SqlapiIF sqlapi = SqlapiFactory.getDefault();
		ResultCommand ret = sqlapi.saveDbmodel(con, dbmodel, tablename, viewname);
		// Any nonzero result becomes an exception carrying the message, so callers only ever
		// receive a ResultCommand whose result is 0.
		if(ret.getResult() != 0)
			throw new Exception(ret.getMessage());
		return ret;
	}
}
