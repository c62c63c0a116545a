/*
 * Gathers static SQL Server helpers that read a page of results into a DBTableModel, draw sequence
 * values, run parameterised statements and rewrite Oracle-style SQL. executeInsertSql runs an
 * insert and a SCOPE_IDENTITY query as one batch to hand back the generated key. createFromRS also
 * tidies values: scientific-notation numbers are expanded and columns whose names end in id are
 * trimmed. The logger is the only shared state, and connections and passed-in result sets stay
 * open.
 */
package com.callebex.sqlserver.sqlgen;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Vector;

import org.apache.log4j.Category;

public class SqlServerSqlUtils {

	static Category logger=Category.getInstance(SqlServerSqlUtils.class);

	public static boolean validDbcolumntype(String dbcolumntype) {
		if (dbcolumntype.equalsIgnoreCase("number") || dbcolumntype.equalsIgnoreCase("varchar") || dbcolumntype.equalsIgnoreCase("date")) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getSeqvalue(Connection con,String seqname)throws Exception{
		// Uses NEXT VALUE FOR with the name spliced in, and returns the first column of the one
		// row as text.
		String sql="select next value for " + seqname;
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			ResultSet rs = stmt.executeQuery();
			rs.next();
			return rs.getString(1);
		}catch(Exception e){
			logger.error("取序列号" + seqname + "失败",e);
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		}
	}
	
	public static String buildColumnSqlvar(DBColumnDisplayInfo colinfo){
		// Dates are bound as plain text with no conversion wrapper, so they rely on the yyyy-mm-dd
		// hh:mm:ss form from buildColumnSqlvalue.
		return "?";
	}
	
	public static String buildColumnSqlvalue(DBColumnDisplayInfo colinfo,String fldvalue){
		if(colinfo.getColtype().equalsIgnoreCase("date")){
			if(fldvalue.startsWith("0000-00-00")){
				return "";
			}
			//处理补齐时间
			if(fldvalue.length()==10)fldvalue=fldvalue + " 00:00:00";
			return fldvalue;
		}else{
			return fldvalue;
		}
	}
	
	public static void executeSql(Connection con,String sql,Vector<String> colvec) throws Exception{
		PreparedStatement stmt = null;
		logger.debug(" bind value:" + colvec.toString());
		try {
			stmt = con.prepareStatement(sql);
			for (int k = 0; k < colvec.size(); k++) {
				// Only null or zero-length values become NULL, typed NUMERIC, and whitespace stays
				// a value. All other values go through setObject as strings.
				if(colvec.elementAt(k)==null || colvec.elementAt(k).length()==0){
					stmt.setNull(k + 1, Types.NUMERIC);
				}else{
					stmt.setObject(k + 1, colvec.elementAt(k));
				}
			}
			stmt.executeUpdate();
		}catch(Exception e){
			logger.error("ERROR sql:" + sql,e);
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		}
	}
	public static String executeInsertSql(Connection con,String sql,Vector<String> colvec,String tablename) throws Exception{
		PreparedStatement stmt = null;
		logger.debug(" bind value:" + colvec.toString());
		ResultSet rs=null;
		try {
			// Appending the SELECT makes the insert a two-statement batch. execute yields the
			// insert's update count first, getMoreResults moves to the SELECT's result set, and
			// its first column holds the new identity as text, such as 42. A NULL identity, as for
			// a table without one, is logged and returned as empty text, and so is a missing
			// result set.
			stmt = con.prepareStatement(sql + " Select SCOPE_IDENTITY() as [SCOPE_IDENTITY]");
			for (int k = 0; k < colvec.size(); k++) {
				if(colvec.elementAt(k)==null || colvec.elementAt(k).length()==0){
					stmt.setNull(k + 1, Types.NUMERIC);
				}else{
					stmt.setObject(k + 1, colvec.elementAt(k));
				}
			}
			stmt.execute();
		    stmt.getMoreResults();
		    rs = stmt.getResultSet();
		    if(rs!=null && rs.next()){
		    	String value=rs.getString(1);
		    	if(value!=null && !value.toLowerCase().equals("null"))return value;
		    	logger.error("没找到对应的主键值");
		    	return "";
		    }
		}catch(Exception e){
			logger.error("ERROR sql:" + sql,e);
			throw e;
		} finally {
			if(rs!=null){
				rs.close();
				rs=null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		}
		logger.error("没找到对应的主键值");
		return "";
	}
	
	/**
	 * Uses the same mapping as the other dialects: any unlisted code throws and aborts
	 * createFromRS.
	 */
	public static String getColumntype(int iSqltype)throws Exception{
		switch (iSqltype) {
		case Types.BIT:
			return "BIT";
		case Types.BIGINT:
			return "BIGINT";
		case Types.NVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			return "VARCHAR";
		case Types.LONGVARBINARY:
			return "LONGVARBINARY";
		case Types.NULL:
			return "NULL";
		case Types.VARBINARY:
			return "VARBINARY";
		case Types.TIMESTAMP:
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.INTEGER:
			return "INTEGER";
		case Types.LONGVARCHAR:
			return "LONGVARCHAR";
		case Types.TINYINT:
			return "TINYINT";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "NUMBER";
		}
		throw new Exception("找不到sqltype=" + iSqltype);
	}
	
	public static DBTableModel createFromRS(ResultSet rs,int startrow,int maxrowcount) throws Exception {
		ResultSetMetaData rsmetadata = rs.getMetaData();
		int col_count = rsmetadata.getColumnCount();
		Vector<DBColumnDisplayInfo> colvect = new Vector<DBColumnDisplayInfo>();
		for (int i = 1; i <= col_count; i++) {
			DBColumnDisplayInfo coldisp = new DBColumnDisplayInfo(
					rsmetadata.getColumnName(i),
					getColumntype(rsmetadata.getColumnType(i)),rsmetadata.getColumnName(i));
			colvect.add(coldisp);
		}
		DBTableModel model = new DBTableModel(colvect);
		long starttime = System.currentTimeMillis();
		int k = 0;
		//快速滚动到指定的行数
		while (k < startrow) {
			if (!rs.next()) {
				break;
			}
			k++;
		}
		int i = 0;
		boolean hasmore=false;
		// Skips startrow rows, adds at most maxrowcount, and reads one extra row only to set
		// hasmore.
		while (i < maxrowcount+1) {
			if (!rs.next()) {
				break;
			}
			starttime = System.currentTimeMillis();
			RecordTrunk record = new RecordTrunk(col_count);
			record.setDbstatus(0);
			if(i==maxrowcount){
				hasmore=true;
				break;
			}
			i++;
			model.addRecord(record);
			for (int j = 0; j < col_count; j++) {
				String val = rs.getString(j + 1);
				
				boolean isNull = (null == val);
				String fldvalue = "";
				if (!isNull) {
					fldvalue = val;
				}
				String dbcolumntype=model.getColumnDBType(j);
				if(dbcolumntype.equalsIgnoreCase("number")){
					// Number text in scientific notation is expanded through BigDecimal, so 1.5E7
					// becomes 15000000. Empty text from NULL has no E and is left alone.
					if(fldvalue.indexOf("E")>=0){
						BigDecimal decimal=new BigDecimal(fldvalue);
						fldvalue=decimal.toPlainString();
					}
				}
				if(dbcolumntype.equalsIgnoreCase("date")){
					if(fldvalue.length()>19){
						fldvalue=fldvalue.substring(0,19);
					}
				}
				// Any column whose name ends in id, in any case, is trimmed, so fixed-width text
				// 42 followed by spaces becomes 42.
				if(model.getDBColumnName(j).toLowerCase().endsWith("id")){
					fldvalue=fldvalue.trim();
				}
				record.setdbValueAt(j,fldvalue);
			}
			record.setDbstatus(0);
		}
		model.setHasmore(hasmore);
		return model;
	}
	
	public static String processSql(String sql){
		// sysdate is replaced as a whole word whether or not parentheses follow, but only in
		// all-lower or all-upper case. For example, select nvl(a,0), length (b) from t where
		// d<sysdate becomes select ISNULL(a,0), LEN (b) from t where d<GETDATE().
		sql=sql.replaceAll("\\bsysdate\\b", "GETDATE()");
		sql=sql.replaceAll("\\bSYSDATE\\b", "GETDATE()");
		sql=replaceCaseVariants(sql, "nvl", "ISNULL");
		sql=replaceCaseVariants(sql, "substr", "SUBSTRING");
		sql=replaceCaseVariants(sql, "length", "LEN");
		return sql;
	}

	/**
	 * Handles only the all-lowercase and all-uppercase spellings, so Nvl( is left unchanged.
	 */
	private static String replaceCaseVariants(String sql, String oldWord, String newWord) {
		// 只换函数调用(整词后跟括号)，不改substring、maxlength之类词中的部分，也不改同名的列或别名
		return sql.replaceAll("\\b" + oldWord.toLowerCase() + "(?=\\s*\\()", newWord).replaceAll("\\b" + oldWord.toUpperCase() + "(?=\\s*\\()", newWord);
	}
}
