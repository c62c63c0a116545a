/*
 * Gathers static PostgreSQL helpers that read a page of query results into a DBTableModel, draw
 * sequence values and run parameterised updates; bindValues also writes values straight into SQL
 * text. Values travel as strings: executeSql binds them untyped for the server to convert and
 * turns blank text into NULL. getColumntype falls back to VARCHAR, so createFromRS accepts any
 * column type. The connection and a passed-in result set stay open.
 */
package com.callebex.sqlserver.sqlgen;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Vector;

import org.apache.log4j.Category;

public class PostgreSqlUtils {

	static Category logger=Category.getInstance(PostgreSqlUtils.class);

	public static void main(String args[]){
		PostgreSqlapi api=new PostgreSqlapi();
	}

	public static boolean validDbcolumntype(String dbcolumntype) {
		if (dbcolumntype.equalsIgnoreCase("number") || dbcolumntype.equalsIgnoreCase("varchar") || dbcolumntype.equalsIgnoreCase("date")) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Inlines the values into sql in order, one per ?. Any % already in the text is first masked
	 * as @#@ so that String.format reads only the new '%s' slots, and it is restored afterwards.
	 * Null or blank values become a bare null, and single quotes are doubled. For example, update
	 * t set a=? where n like 'x%' with the value O'Neil gives update t set a='O''Neil' where n
	 * like 'x%'. Fewer values than ? makes String.format throw.
	 */
	public static String bindValues(String sql,Vector<String> values){
		String tmpPart="@#@";
		sql=sql.replaceAll("%",tmpPart);
		sql=sql.replaceAll("\\?","'%s'");
		Vector<String> vect=new Vector<String>();
		for(String value:values){
			if(value==null || value.trim().equals(""))value="null";
			value=value.replaceAll("'","''");
			vect.add(value);
		}
		sql=String.format(sql,vect.toArray());
		sql=sql.replaceAll(tmpPart,"%");
		sql=sql.replaceAll("'null'","null");
		logger.debug("完整sql:" + sql);
		return sql;
	}
	
	public static String getSeqvalue(Connection con,String seqname)throws Exception{
		// The sequence name is bound as Types.OTHER, so it reaches nextval as a parameter value
		// rather than as spliced text. The result set and the statement are closed in finally.
		String sql="select  nextval(?)";
		PreparedStatement stmt = null;
		ResultSet rs=null;
		try {
			stmt = con.prepareStatement(sql);
			stmt.setObject(1, seqname, Types.OTHER);
			rs = stmt.executeQuery();
			rs.next();
			return rs.getString(1);
		}catch(Exception e){
			logger.error("取序列号" + seqname + "失败",e);
			throw e;
		} finally {
			if(rs!=null)rs.close();
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		}
	}
	
	public static String buildColumnSqlvar(DBColumnDisplayInfo colinfo){
		if(colinfo.getColtype().equalsIgnoreCase("date")){
			// Expects the 19-character text that buildColumnSqlvalue pads dates to.
			return "to_timestamp(?,'yyyy-mm-dd hh24:mi:ss')";
		}else{
			return "?";
		}
	}
	
	public static String buildColumnSqlvalue(DBColumnDisplayInfo colinfo,String fldvalue){
		if(colinfo.getColtype().equalsIgnoreCase("date")){
			// An all-zero date becomes empty text, which executeSql then binds as NULL. A
			// ten-character day gains 00:00:00.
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
				String value = colvec.elementAt(k);
				// Null, blank or the literal text null becomes SQL NULL. Any other value is bound
				// as Types.OTHER, leaving the server to cast the text to the parameter's type, so
				// numbers and dates can be sent as strings.
				if (value == null || value.trim().equals("") || value.equals("null")) {
					stmt.setNull(k + 1, Types.NULL);
				} else {
					stmt.setObject(k + 1, value, Types.OTHER);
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
	
	public static String getColumntype(int iSqltype)throws Exception{
		switch (iSqltype) {
		case Types.BIT:
			return "BIT";
		case Types.BIGINT:
			return "BIGINT";
		case Types.NVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.OTHER:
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
		// Any unlisted code maps to VARCHAR instead of throwing, so unknown columns are read as
		// text.
		return "VARCHAR";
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
		// Skips startrow rows and adds at most maxrowcount. It reads one extra row only to set
		// hasmore, so maxrowcount 0 adds none.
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
				
				// NULL becomes empty text. Below, date text over 19 characters is cut to
				// yyyy-mm-dd hh:mm:ss.
				boolean isNull = (null == val);
				String fldvalue = "";
				if (!isNull) {
					fldvalue = val;
				}
				String dbcolumntype=model.getColumnDBType(j);
				if(dbcolumntype.equalsIgnoreCase("date")){
					if(fldvalue.length()>19){
						fldvalue=fldvalue.substring(0,19);
					}
				}
				record.setdbValueAt(j,fldvalue);
			}
			record.setDbstatus(0);
		}
		model.setHasmore(hasmore);
		return model;
	}
}
