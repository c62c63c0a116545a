/*
 * Wraps a driver PreparedStatement so that each bound parameter is kept as text in the inherited
 * params, keyed by parameter index, and each execution sets the inherited startTime before it
 * delegates. The constructor passes the statement and the request's ServerContext to StatementWrap
 * and stores the SQL text as lastSql, next to the recorded parameters. Scalar, string, date/time,
 * object, URL and null setters record a value, and setBytes records only a marker. Stream, LOB,
 * array, ref, row-id and XML setters only delegate. A failing execute, executeQuery or
 * executeUpdate passes the driver message to logErrorsql and rethrows the same exception.
 */
package com.callebex.npserver.server;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * PreparedStatement的包装:记录参数值和执行时间
 */
public class PreparedstatementWrap extends StatementWrap implements PreparedStatement {

	/**
	 * Same object that was passed to super, kept with its own type so the PreparedStatement-only
	 * methods can be called without a cast.
	 */
	PreparedStatement ps;

	/**
	 * sql is not checked against ps; it is only stored as lastSql, so it should be the text ps was
	 * prepared with for the recorded values to match its placeholders.
	 */
	public PreparedstatementWrap(ServerContext ctx, PreparedStatement ps, String sql) {
		super(ctx, ps);
		this.ps = ps;
		this.lastSql = sql;
	}

	/**
	 * Stores the value as text with String.valueOf under key i, so a null value becomes the string
	 * "null" and setInt(2, 7) stores "7" under key 2.
	 */
	void param(int i, Object v) {
		params.put(i, String.valueOf(v));
	}

	/**
	 * startTime is set just before the driver call, so parameter binding is not part of the timed
	 * span. On SQLException the message goes to logErrorsql and the original exception is rethrown
	 * unchanged, so callers still see the driver's error and error code.
	 */
	@Override
	public ResultSet executeQuery() throws SQLException {
		try {
			startTime = System.currentTimeMillis();
			return ps.executeQuery();
		} catch (SQLException e) {
			logErrorsql(e.getMessage());
			throw e;
		}
	}

	/**
	 * Same timing and error path as executeQuery, for statements that return an update count.
	 */
	@Override
	public int executeUpdate() throws SQLException {
		try {
			startTime = System.currentTimeMillis();
			return ps.executeUpdate();
		} catch (SQLException e) {
			logErrorsql(e.getMessage());
			throw e;
		}
	}

	/**
	 * Same timing and error path as executeQuery, for statements of any kind.
	 */
	@Override
	public boolean execute() throws SQLException {
		try {
			startTime = System.currentTimeMillis();
			return ps.execute();
		} catch (SQLException e) {
			logErrorsql(e.getMessage());
			throw e;
		}
	}

	/**
	 * Touches neither params nor startTime; only the driver sees the batch entry.
	 */
	@Override
	public void addBatch() throws SQLException {
		ps.addBatch();
	}

	/**
	 * params is cleared before the driver call, so values from earlier bindings are dropped even
	 * if the driver then throws.
	 */
	@Override
	public void clearParameters() throws SQLException {
		params.clear();
		ps.clearParameters();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return ps.getMetaData();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return ps.getParameterMetaData();
	}

	/**
	 * Records the text "null" through param; sqlType goes only to the driver.
	 */
	@Override
	public void setNull(int i, int sqlType) throws SQLException {
		param(i, null);
		ps.setNull(i, sqlType);
	}

	@Override
	public void setNull(int i, int sqlType, String typeName) throws SQLException {
		param(i, null);
		ps.setNull(i, sqlType, typeName);
	}

	@Override
	public void setBoolean(int i, boolean x) throws SQLException {
		param(i, x);
		ps.setBoolean(i, x);
	}

	@Override
	public void setByte(int i, byte x) throws SQLException {
		param(i, x);
		ps.setByte(i, x);
	}

	@Override
	public void setShort(int i, short x) throws SQLException {
		param(i, x);
		ps.setShort(i, x);
	}

	@Override
	public void setInt(int i, int x) throws SQLException {
		param(i, x);
		ps.setInt(i, x);
	}

	@Override
	public void setLong(int i, long x) throws SQLException {
		param(i, x);
		ps.setLong(i, x);
	}

	@Override
	public void setFloat(int i, float x) throws SQLException {
		param(i, x);
		ps.setFloat(i, x);
	}

	@Override
	public void setDouble(int i, double x) throws SQLException {
		param(i, x);
		ps.setDouble(i, x);
	}

	@Override
	public void setBigDecimal(int i, BigDecimal x) throws SQLException {
		param(i, x);
		ps.setBigDecimal(i, x);
	}

	@Override
	public void setString(int i, String x) throws SQLException {
		param(i, x);
		ps.setString(i, x);
	}

	/**
	 * Only the marker text "byte[]" is recorded, not the contents or the length, so binary data of
	 * any size never enters params.
	 */
	@Override
	public void setBytes(int i, byte[] x) throws SQLException {
		param(i, "byte[]");
		ps.setBytes(i, x);
	}

	@Override
	public void setDate(int i, Date x) throws SQLException {
		param(i, x);
		ps.setDate(i, x);
	}

	/**
	 * cal goes only to the driver; the recorded text comes from x alone, without cal's time zone.
	 * The Time and Timestamp overloads below work the same way.
	 */
	@Override
	public void setDate(int i, Date x, Calendar cal) throws SQLException {
		param(i, x);
		ps.setDate(i, x, cal);
	}

	@Override
	public void setTime(int i, Time x) throws SQLException {
		param(i, x);
		ps.setTime(i, x);
	}

	@Override
	public void setTime(int i, Time x, Calendar cal) throws SQLException {
		param(i, x);
		ps.setTime(i, x, cal);
	}

	@Override
	public void setTimestamp(int i, Timestamp x) throws SQLException {
		param(i, x);
		ps.setTimestamp(i, x);
	}

	@Override
	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException {
		param(i, x);
		ps.setTimestamp(i, x, cal);
	}

	/**
	 * Records x through its own toString, not through the targetSqlType conversion the driver
	 * applies, so setObject(1, "12", Types.INTEGER) is recorded as "12".
	 */
	@Override
	public void setObject(int i, Object x, int targetSqlType) throws SQLException {
		param(i, x);
		ps.setObject(i, x, targetSqlType);
	}

	@Override
	public void setObject(int i, Object x) throws SQLException {
		param(i, x);
		ps.setObject(i, x);
	}

	@Override
	public void setObject(int i, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		param(i, x);
		ps.setObject(i, x, targetSqlType, scaleOrLength);
	}

	/**
	 * Stream setters bind without recording, so these indexes have no entry in params unless an
	 * earlier recording setter for the same index left one there.
	 */
	@Override
	public void setAsciiStream(int i, InputStream x, int length) throws SQLException {
		ps.setAsciiStream(i, x, length);
	}

	@Override
	public void setAsciiStream(int i, InputStream x, long length) throws SQLException {
		ps.setAsciiStream(i, x, length);
	}

	@Override
	public void setAsciiStream(int i, InputStream x) throws SQLException {
		ps.setAsciiStream(i, x);
	}

	/**
	 * The deprecation warning is suppressed because the JDBC interface still declares this method;
	 * the method only delegates.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException {
		ps.setUnicodeStream(i, x, length);
	}

	@Override
	public void setBinaryStream(int i, InputStream x, int length) throws SQLException {
		ps.setBinaryStream(i, x, length);
	}

	@Override
	public void setBinaryStream(int i, InputStream x, long length) throws SQLException {
		ps.setBinaryStream(i, x, length);
	}

	@Override
	public void setBinaryStream(int i, InputStream x) throws SQLException {
		ps.setBinaryStream(i, x);
	}

	@Override
	public void setCharacterStream(int i, Reader reader, int length) throws SQLException {
		ps.setCharacterStream(i, reader, length);
	}

	@Override
	public void setCharacterStream(int i, Reader reader, long length) throws SQLException {
		ps.setCharacterStream(i, reader, length);
	}

	@Override
	public void setCharacterStream(int i, Reader reader) throws SQLException {
		ps.setCharacterStream(i, reader);
	}

	@Override
	public void setNCharacterStream(int i, Reader value, long length) throws SQLException {
		ps.setNCharacterStream(i, value, length);
	}

	@Override
	public void setNCharacterStream(int i, Reader value) throws SQLException {
		ps.setNCharacterStream(i, value);
	}

	/**
	 * Ref, Blob, Clob, NClob and Array values are bound without recording, like the stream
	 * setters.
	 */
	@Override
	public void setRef(int i, Ref x) throws SQLException {
		ps.setRef(i, x);
	}

	@Override
	public void setBlob(int i, Blob x) throws SQLException {
		ps.setBlob(i, x);
	}

	@Override
	public void setBlob(int i, InputStream inputStream, long length) throws SQLException {
		ps.setBlob(i, inputStream, length);
	}

	@Override
	public void setBlob(int i, InputStream inputStream) throws SQLException {
		ps.setBlob(i, inputStream);
	}

	@Override
	public void setClob(int i, Clob x) throws SQLException {
		ps.setClob(i, x);
	}

	@Override
	public void setClob(int i, Reader reader, long length) throws SQLException {
		ps.setClob(i, reader, length);
	}

	@Override
	public void setClob(int i, Reader reader) throws SQLException {
		ps.setClob(i, reader);
	}

	@Override
	public void setNClob(int i, NClob value) throws SQLException {
		ps.setNClob(i, value);
	}

	@Override
	public void setNClob(int i, Reader reader, long length) throws SQLException {
		ps.setNClob(i, reader, length);
	}

	@Override
	public void setNClob(int i, Reader reader) throws SQLException {
		ps.setNClob(i, reader);
	}

	@Override
	public void setArray(int i, Array x) throws SQLException {
		ps.setArray(i, x);
	}

	/**
	 * The URL is recorded through String.valueOf, which gives its full text.
	 */
	@Override
	public void setURL(int i, URL x) throws SQLException {
		param(i, x);
		ps.setURL(i, x);
	}

	@Override
	public void setRowId(int i, RowId x) throws SQLException {
		// RowId, like SQLXML below, is bound without recording.
		ps.setRowId(i, x);
	}

	@Override
	public void setNString(int i, String value) throws SQLException {
		param(i, value);
		ps.setNString(i, value);
	}

	@Override
	public void setSQLXML(int i, SQLXML xmlObject) throws SQLException {
		ps.setSQLXML(i, xmlObject);
	}
}
