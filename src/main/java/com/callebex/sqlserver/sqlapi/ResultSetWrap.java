/*
 * Forwards every ResultSet method to the wrapped driver result set unchanged. The only added
 * behaviour is that close also closes the statement given to the constructor, so a caller holding
 * only the result set can release both with one call. The wrapper adds no checks, caching or
 * conversion, so each method's results, exceptions and cursor rules are the driver's.
 */
package com.callebex.sqlserver.sqlapi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 查询结果包装：方法都转给rs，close()时连同生成它的statement一起关闭
 */
public class ResultSetWrap implements ResultSet {
	/**
	 * May be null; close then closes only rs.
	 */
	PreparedStatement stmt;
	/**
	 * Every forwarding method dereferences rs without a check, so it must not be null.
	 */
	ResultSet rs;

	/**
	 * The wrapper becomes responsible for stmt: once close runs, the statement is closed and
	 * cannot run other queries.
	 */
	public ResultSetWrap(PreparedStatement stmt, ResultSet rs) {
		this.stmt = stmt;
		this.rs = rs;
	}

	/**
	 * rs is closed first, and the finally block closes stmt even if rs.close throws. If both
	 * throw, the exception from stmt.close propagates and the one from rs.close is lost, following
	 * Java finally rules. A second close calls both close methods again, which JDBC treats as a
	 * no-op on closed objects.
	 */
	public void close() throws SQLException {
		try {
			rs.close();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Under JDBC cursor rules, absolute(-1) moves to the last row and absolute(0) to before the
	 * first; on a forward-only result set the driver throws SQLException.
	 */
	public boolean absolute(int row) throws SQLException { return rs.absolute(row); }
	/**
	 * afterLast and beforeFirst also need a scrollable result set.
	 */
	public void afterLast() throws SQLException { rs.afterLast(); }
	public void beforeFirst() throws SQLException { rs.beforeFirst(); }
	public void cancelRowUpdates() throws SQLException { rs.cancelRowUpdates(); }
	/**
	 * Clears warnings on rs only; stmt's warnings are untouched.
	 */
	public void clearWarnings() throws SQLException { rs.clearWarnings(); }
	/**
	 * deleteRow removes the current row from rs and from the database; whether the row stays
	 * visible afterwards depends on the driver, see rowDeleted.
	 */
	public void deleteRow() throws SQLException { rs.deleteRow(); }
	/**
	 * findColumn and the label getters resolve labels through the driver, so case handling and
	 * duplicate labels follow its rules.
	 */
	public int findColumn(String columnLabel) throws SQLException { return rs.findColumn(columnLabel); }
	/**
	 * first and last need a scrollable result set; on a forward-only one the driver throws.
	 */
	public boolean first() throws SQLException { return rs.first(); }
	/**
	 * Array, Blob, Clob, NClob, Ref and SQLXML values are the driver's own objects; close here
	 * does not free them.
	 */
	public java.sql.Array getArray(int columnIndex) throws SQLException { return rs.getArray(columnIndex); }
	public java.sql.Array getArray(String columnLabel) throws SQLException { return rs.getArray(columnLabel); }
	/**
	 * A stream returned by a getter is closed by the next getter call or cursor move under JDBC
	 * rules, so read it before calling anything else on this wrapper.
	 */
	public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException { return rs.getAsciiStream(columnIndex); }
	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException { return rs.getAsciiStream(columnLabel); }
	public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException { return rs.getBigDecimal(columnIndex); }
	/**
	 * The scale variants are deprecated in JDBC and are forwarded unchanged.
	 */
	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return rs.getBigDecimal(columnIndex, scale); }
	public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException { return rs.getBigDecimal(columnLabel); }
	public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return rs.getBigDecimal(columnLabel, scale); }
	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException { return rs.getBinaryStream(columnIndex); }
	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException { return rs.getBinaryStream(columnLabel); }
	public java.sql.Blob getBlob(int columnIndex) throws SQLException { return rs.getBlob(columnIndex); }
	public java.sql.Blob getBlob(String columnLabel) throws SQLException { return rs.getBlob(columnLabel); }
	/**
	 * Primitive getters return 0 or false for SQL NULL; call wasNull right after to tell the two
	 * apart.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException { return rs.getBoolean(columnIndex); }
	public boolean getBoolean(String columnLabel) throws SQLException { return rs.getBoolean(columnLabel); }
	public byte getByte(int columnIndex) throws SQLException { return rs.getByte(columnIndex); }
	public byte getByte(String columnLabel) throws SQLException { return rs.getByte(columnLabel); }
	public byte[] getBytes(int columnIndex) throws SQLException { return rs.getBytes(columnIndex); }
	public byte[] getBytes(String columnLabel) throws SQLException { return rs.getBytes(columnLabel); }
	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException { return rs.getCharacterStream(columnIndex); }
	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException { return rs.getCharacterStream(columnLabel); }
	public java.sql.Clob getClob(int columnIndex) throws SQLException { return rs.getClob(columnIndex); }
	public java.sql.Clob getClob(String columnLabel) throws SQLException { return rs.getClob(columnLabel); }
	/**
	 * getConcurrency, getType and getHoldability report the settings the statement was created
	 * with, as rs sees them.
	 */
	public int getConcurrency() throws SQLException { return rs.getConcurrency(); }
	public String getCursorName() throws SQLException { return rs.getCursorName(); }
	/**
	 * The Calendar variants let the driver build the value in cal's time zone instead of the JVM
	 * default.
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException { return rs.getDate(columnIndex); }
	public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException { return rs.getDate(columnIndex, cal); }
	public java.sql.Date getDate(String columnLabel) throws SQLException { return rs.getDate(columnLabel); }
	public java.sql.Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException { return rs.getDate(columnLabel, cal); }
	public double getDouble(int columnIndex) throws SQLException { return rs.getDouble(columnIndex); }
	public double getDouble(String columnLabel) throws SQLException { return rs.getDouble(columnLabel); }
	public int getFetchDirection() throws SQLException { return rs.getFetchDirection(); }
	public int getFetchSize() throws SQLException { return rs.getFetchSize(); }
	public float getFloat(int columnIndex) throws SQLException { return rs.getFloat(columnIndex); }
	public float getFloat(String columnLabel) throws SQLException { return rs.getFloat(columnLabel); }
	public int getHoldability() throws SQLException { return rs.getHoldability(); }
	public int getInt(int columnIndex) throws SQLException { return rs.getInt(columnIndex); }
	public int getInt(String columnLabel) throws SQLException { return rs.getInt(columnLabel); }
	public long getLong(int columnIndex) throws SQLException { return rs.getLong(columnIndex); }
	public long getLong(String columnLabel) throws SQLException { return rs.getLong(columnLabel); }
	/**
	 * Metadata comes from rs, so column count and labels describe the driver's result.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException { return rs.getMetaData(); }
	public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException { return rs.getNCharacterStream(columnIndex); }
	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException { return rs.getNCharacterStream(columnLabel); }
	public java.sql.NClob getNClob(int columnIndex) throws SQLException { return rs.getNClob(columnIndex); }
	public java.sql.NClob getNClob(String columnLabel) throws SQLException { return rs.getNClob(columnLabel); }
	public String getNString(int columnIndex) throws SQLException { return rs.getNString(columnIndex); }
	public String getNString(String columnLabel) throws SQLException { return rs.getNString(columnLabel); }
	public Object getObject(int columnIndex) throws SQLException { return rs.getObject(columnIndex); }
	/**
	 * This is the JDBC 4.1 form, and the supported target classes depend on the driver.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { return rs.getObject(columnIndex, type); }
	public Object getObject(int columnIndex, java.util.Map<String,Class<?>> map) throws SQLException { return rs.getObject(columnIndex, map); }
	public Object getObject(String columnLabel) throws SQLException { return rs.getObject(columnLabel); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return rs.getObject(columnLabel, type); }
	public Object getObject(String columnLabel, java.util.Map<String,Class<?>> map) throws SQLException { return rs.getObject(columnLabel, map); }
	public java.sql.Ref getRef(int columnIndex) throws SQLException { return rs.getRef(columnIndex); }
	public java.sql.Ref getRef(String columnLabel) throws SQLException { return rs.getRef(columnLabel); }
	/**
	 * Rows are numbered from 1, and 0 means the cursor is not on a row.
	 */
	public int getRow() throws SQLException { return rs.getRow(); }
	public java.sql.RowId getRowId(int columnIndex) throws SQLException { return rs.getRowId(columnIndex); }
	public java.sql.RowId getRowId(String columnLabel) throws SQLException { return rs.getRowId(columnLabel); }
	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException { return rs.getSQLXML(columnIndex); }
	public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException { return rs.getSQLXML(columnLabel); }
	public short getShort(int columnIndex) throws SQLException { return rs.getShort(columnIndex); }
	public short getShort(String columnLabel) throws SQLException { return rs.getShort(columnLabel); }
	/**
	 * Answered by rs, not from the stmt field, so the result is whatever the driver reports and
	 * may be a different object from stmt.
	 */
	public java.sql.Statement getStatement() throws SQLException { return rs.getStatement(); }
	public String getString(int columnIndex) throws SQLException { return rs.getString(columnIndex); }
	public String getString(String columnLabel) throws SQLException { return rs.getString(columnLabel); }
	public java.sql.Time getTime(int columnIndex) throws SQLException { return rs.getTime(columnIndex); }
	public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException { return rs.getTime(columnIndex, cal); }
	public java.sql.Time getTime(String columnLabel) throws SQLException { return rs.getTime(columnLabel); }
	public java.sql.Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException { return rs.getTime(columnLabel, cal); }
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException { return rs.getTimestamp(columnIndex); }
	public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException { return rs.getTimestamp(columnIndex, cal); }
	public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException { return rs.getTimestamp(columnLabel); }
	public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException { return rs.getTimestamp(columnLabel, cal); }
	public int getType() throws SQLException { return rs.getType(); }
	public java.net.URL getURL(int columnIndex) throws SQLException { return rs.getURL(columnIndex); }
	public java.net.URL getURL(String columnLabel) throws SQLException { return rs.getURL(columnLabel); }
	/**
	 * getUnicodeStream is deprecated in JDBC and is forwarded unchanged.
	 */
	public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException { return rs.getUnicodeStream(columnIndex); }
	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException { return rs.getUnicodeStream(columnLabel); }
	/**
	 * Warnings are those of rs; stmt.getWarnings is not consulted.
	 */
	public java.sql.SQLWarning getWarnings() throws SQLException { return rs.getWarnings(); }
	public void insertRow() throws SQLException { rs.insertRow(); }
	public boolean isAfterLast() throws SQLException { return rs.isAfterLast(); }
	public boolean isBeforeFirst() throws SQLException { return rs.isBeforeFirst(); }
	/**
	 * Reflects rs only, so it does not tell whether stmt is still open.
	 */
	public boolean isClosed() throws SQLException { return rs.isClosed(); }
	public boolean isFirst() throws SQLException { return rs.isFirst(); }
	public boolean isLast() throws SQLException { return rs.isLast(); }
	/**
	 * Answered by rs, so the object that unwrap returns is whatever rs gives, and closing that
	 * object does not go through this wrapper's close.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return rs.isWrapperFor(iface); }
	public boolean last() throws SQLException { return rs.last(); }
	public void moveToCurrentRow() throws SQLException { rs.moveToCurrentRow(); }
	/**
	 * Set columns with the update methods, then call insertRow; moveToCurrentRow returns to the
	 * row the cursor was on before.
	 */
	public void moveToInsertRow() throws SQLException { rs.moveToInsertRow(); }
	/**
	 * Returns false after the last row; on an empty result the first call already returns false.
	 */
	public boolean next() throws SQLException { return rs.next(); }
	public boolean previous() throws SQLException { return rs.previous(); }
	/**
	 * Rereads the current row from the database, discarding pending update calls on it.
	 */
	public void refreshRow() throws SQLException { rs.refreshRow(); }
	/**
	 * relative(0) is valid and leaves the cursor where it is; a negative count moves backwards and
	 * needs a scrollable result set.
	 */
	public boolean relative(int rows) throws SQLException { return rs.relative(rows); }
	/**
	 * rowDeleted, rowInserted and rowUpdated return false when the driver does not detect such
	 * changes.
	 */
	public boolean rowDeleted() throws SQLException { return rs.rowDeleted(); }
	public boolean rowInserted() throws SQLException { return rs.rowInserted(); }
	public boolean rowUpdated() throws SQLException { return rs.rowUpdated(); }
	/**
	 * setFetchDirection and setFetchSize are hints the driver may ignore.
	 */
	public void setFetchDirection(int direction) throws SQLException { rs.setFetchDirection(direction); }
	public void setFetchSize(int rows) throws SQLException { rs.setFetchSize(rows); }
	public <T> T unwrap(Class<T> iface) throws SQLException { return rs.unwrap(iface); }
	/**
	 * Update methods change only the current row or the insert row held by rs. The database sees
	 * the change only after updateRow or insertRow, and only on an updatable result set.
	 */
	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException { rs.updateArray(columnIndex, x); }
	public void updateArray(String columnLabel, java.sql.Array x) throws SQLException { rs.updateArray(columnLabel, x); }
	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException { rs.updateAsciiStream(columnIndex, x); }
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException { rs.updateAsciiStream(columnIndex, x, length); }
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException { rs.updateAsciiStream(columnIndex, x, length); }
	public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException { rs.updateAsciiStream(columnLabel, x); }
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { rs.updateAsciiStream(columnLabel, x, length); }
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { rs.updateAsciiStream(columnLabel, x, length); }
	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException { rs.updateBigDecimal(columnIndex, x); }
	public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException { rs.updateBigDecimal(columnLabel, x); }
	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException { rs.updateBinaryStream(columnIndex, x); }
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException { rs.updateBinaryStream(columnIndex, x, length); }
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException { rs.updateBinaryStream(columnIndex, x, length); }
	public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException { rs.updateBinaryStream(columnLabel, x); }
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException { rs.updateBinaryStream(columnLabel, x, length); }
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException { rs.updateBinaryStream(columnLabel, x, length); }
	public void updateBlob(int columnIndex, java.io.InputStream x) throws SQLException { rs.updateBlob(columnIndex, x); }
	public void updateBlob(int columnIndex, java.io.InputStream x, long length) throws SQLException { rs.updateBlob(columnIndex, x, length); }
	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException { rs.updateBlob(columnIndex, x); }
	public void updateBlob(String columnLabel, java.io.InputStream x) throws SQLException { rs.updateBlob(columnLabel, x); }
	public void updateBlob(String columnLabel, java.io.InputStream x, long length) throws SQLException { rs.updateBlob(columnLabel, x, length); }
	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException { rs.updateBlob(columnLabel, x); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { rs.updateBoolean(columnIndex, x); }
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { rs.updateBoolean(columnLabel, x); }
	public void updateByte(int columnIndex, byte x) throws SQLException { rs.updateByte(columnIndex, x); }
	public void updateByte(String columnLabel, byte x) throws SQLException { rs.updateByte(columnLabel, x); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { rs.updateBytes(columnIndex, x); }
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { rs.updateBytes(columnLabel, x); }
	/**
	 * The int and long length overloads go to the matching driver overload, so the length type the
	 * caller picked is kept.
	 */
	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { rs.updateCharacterStream(columnIndex, x); }
	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException { rs.updateCharacterStream(columnIndex, x, length); }
	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateCharacterStream(columnIndex, x, length); }
	public void updateCharacterStream(String columnLabel, java.io.Reader x) throws SQLException { rs.updateCharacterStream(columnLabel, x); }
	public void updateCharacterStream(String columnLabel, java.io.Reader x, int length) throws SQLException { rs.updateCharacterStream(columnLabel, x, length); }
	public void updateCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException { rs.updateCharacterStream(columnLabel, x, length); }
	public void updateClob(int columnIndex, java.io.Reader x) throws SQLException { rs.updateClob(columnIndex, x); }
	public void updateClob(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateClob(columnIndex, x, length); }
	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException { rs.updateClob(columnIndex, x); }
	public void updateClob(String columnLabel, java.io.Reader x) throws SQLException { rs.updateClob(columnLabel, x); }
	public void updateClob(String columnLabel, java.io.Reader x, long length) throws SQLException { rs.updateClob(columnLabel, x, length); }
	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException { rs.updateClob(columnLabel, x); }
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException { rs.updateDate(columnIndex, x); }
	public void updateDate(String columnLabel, java.sql.Date x) throws SQLException { rs.updateDate(columnLabel, x); }
	public void updateDouble(int columnIndex, double x) throws SQLException { rs.updateDouble(columnIndex, x); }
	public void updateDouble(String columnLabel, double x) throws SQLException { rs.updateDouble(columnLabel, x); }
	public void updateFloat(int columnIndex, float x) throws SQLException { rs.updateFloat(columnIndex, x); }
	public void updateFloat(String columnLabel, float x) throws SQLException { rs.updateFloat(columnLabel, x); }
	public void updateInt(int columnIndex, int x) throws SQLException { rs.updateInt(columnIndex, x); }
	public void updateInt(String columnLabel, int x) throws SQLException { rs.updateInt(columnLabel, x); }
	public void updateLong(int columnIndex, long x) throws SQLException { rs.updateLong(columnIndex, x); }
	public void updateLong(String columnLabel, long x) throws SQLException { rs.updateLong(columnLabel, x); }
	/**
	 * The NCharacterStream, NClob and NString updates are for national-character columns and are
	 * forwarded like the others.
	 */
	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException { rs.updateNCharacterStream(columnIndex, x); }
	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateNCharacterStream(columnIndex, x, length); }
	public void updateNCharacterStream(String columnLabel, java.io.Reader x) throws SQLException { rs.updateNCharacterStream(columnLabel, x); }
	public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length) throws SQLException { rs.updateNCharacterStream(columnLabel, x, length); }
	public void updateNClob(int columnIndex, java.io.Reader x) throws SQLException { rs.updateNClob(columnIndex, x); }
	public void updateNClob(int columnIndex, java.io.Reader x, long length) throws SQLException { rs.updateNClob(columnIndex, x, length); }
	public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException { rs.updateNClob(columnIndex, x); }
	public void updateNClob(String columnLabel, java.io.Reader x) throws SQLException { rs.updateNClob(columnLabel, x); }
	public void updateNClob(String columnLabel, java.io.Reader x, long length) throws SQLException { rs.updateNClob(columnLabel, x, length); }
	public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException { rs.updateNClob(columnLabel, x); }
	public void updateNString(int columnIndex, String x) throws SQLException { rs.updateNString(columnIndex, x); }
	public void updateNString(String columnLabel, String x) throws SQLException { rs.updateNString(columnLabel, x); }
	/**
	 * Sets the column to SQL NULL in the pending row.
	 */
	public void updateNull(int columnIndex) throws SQLException { rs.updateNull(columnIndex); }
	public void updateNull(String columnLabel) throws SQLException { rs.updateNull(columnLabel); }
	/**
	 * scaleOrLength is the number of digits after the decimal point for decimal values, or the
	 * length for stream and reader values.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException { rs.updateObject(columnIndex, x); }
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { rs.updateObject(columnIndex, x, scaleOrLength); }
	public void updateObject(String columnLabel, Object x) throws SQLException { rs.updateObject(columnLabel, x); }
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { rs.updateObject(columnLabel, x, scaleOrLength); }
	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException { rs.updateRef(columnIndex, x); }
	public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException { rs.updateRef(columnLabel, x); }
	/**
	 * Writes the current row's pending changes to the database; cancelRowUpdates called before
	 * this drops them instead.
	 */
	public void updateRow() throws SQLException { rs.updateRow(); }
	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException { rs.updateRowId(columnIndex, x); }
	public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException { rs.updateRowId(columnLabel, x); }
	public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException { rs.updateSQLXML(columnIndex, x); }
	public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException { rs.updateSQLXML(columnLabel, x); }
	public void updateShort(int columnIndex, short x) throws SQLException { rs.updateShort(columnIndex, x); }
	public void updateShort(String columnLabel, short x) throws SQLException { rs.updateShort(columnLabel, x); }
	public void updateString(int columnIndex, String x) throws SQLException { rs.updateString(columnIndex, x); }
	public void updateString(String columnLabel, String x) throws SQLException { rs.updateString(columnLabel, x); }
	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException { rs.updateTime(columnIndex, x); }
	public void updateTime(String columnLabel, java.sql.Time x) throws SQLException { rs.updateTime(columnLabel, x); }
	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException { rs.updateTimestamp(columnIndex, x); }
	public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException { rs.updateTimestamp(columnLabel, x); }
	/**
	 * Refers to the last column read through this wrapper, because every getter forwards to the
	 * same rs.
	 */
	public boolean wasNull() throws SQLException { return rs.wasNull(); }
}
