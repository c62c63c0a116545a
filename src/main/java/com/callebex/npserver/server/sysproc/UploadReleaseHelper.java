/*
 * Resets the key sequences of three tables so new keys start above both the current maximum key
 * and 100000. resetSeqvalue reads each maximum and hands it to the routine for the active
 * database: a t_sys_sequences row on SQL Server, a native sequence dropped and recreated on Oracle
 * and PostgreSQL. A missing sequence is skipped. main runs the whole reset on a pooled connection
 * and commits.
 */
package com.callebex.npserver.server.sysproc;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.util.DBHelper;
import com.callebex.np.util.SelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class UploadReleaseHelper {

	
	/**
	 * 根据各表的最大主键值 重置各表对应的主键序列号
	 * @param con
	 * @throws Exception 
	 */
	public static void resetSeqvalue(Connection con) throws Exception {
		// tables and pkeys are parallel: entry i of one matches entry i of the other, and each
		// sequence is named after its table plus _SEQ.
		String tables[] = new String[]{"t_pub_ddl","t_pub_ddl_dtl","t_sys_printtopage"}; //需要重置主键序列值的表
		String pkeys[] = new String[]{"sysid","sysdtlid","seqid"}; //对应的主键列
		
		DBTableModel dbtable = null;
		String val = null;
		for(int i=0;i<tables.length;i++){
			SqlSelect select = new SqlSelect(tables[i]);
			select.addSelectcolumn("max("+pkeys[i]+") maxid");
			 
			 dbtable = SqlExecHelper.doSelect(con, select);
			 if(dbtable==null||dbtable.getRowCount()==0){
				 continue;
			 }
			
			 val = dbtable.getItemValue(0, "maxid");
			 
			 // On a database that is none of these three, the maximums are read but nothing
			 // changes.
			 if(SqlapiFactory.isOracle()){
				 resetOracleSequence(con,tables[i],val);
			 }else if(SqlapiFactory.isSqlserver()){
				 resetSqlserverSequence(con,tables[i],val);
			 }else if(SqlapiFactory.isPostgreSQL()){
				 resetPostgresSequence(con,tables[i],val);
			 }
			 
		}
		
	}

	/** sqlserver   <br>
	 * 在t_sys_sequences中为表重新设置一个新的序列值
	 * @param con
	 * @param table
	 * @param val
	 * @throws Exception 
	 */
	private static void resetSqlserverSequence(Connection con, String table,
			String val) throws Exception {
		 SqlSelect select = new SqlSelect("t_sys_sequences");
		   select.addSelectcolumn("nextval value");
		   // SQL Server sequences are rows in t_sys_sequences keyed by the upper-case table name
		   // plus _SEQ.
		   select.where("seqname", "=", table.toUpperCase()+"_SEQ" , 1);
		   DBTableModel dbtable = SqlExecHelper.doSelect(con, select);
		   String valSeq;
		   if(dbtable==null||dbtable.getRowCount()==0){
			   //当前序列表中没有此序列数据
			  return;
		   }
		   valSeq = dbtable.getItemValue(0, "value");
		   
		   
		   // Updates when the maximum key exceeds nextval or nextval is below 100000; nextval
		   // becomes the larger of val and 100000, plus one: val 120 with nextval 50 gives 100001,
		   // val 150000 with nextval 140000 gives 150001.
		   if(DecimalHelper.comparaDecimal(val, valSeq)>0||DecimalHelper.comparaDecimal(valSeq, "100000")<0){
			   String newval = "100000";
			   if(DecimalHelper.comparaDecimal(val, newval)>0){
				   newval = val;
			   }
			   //更新
			   SqlUpdate update = new SqlUpdate();
			   update.table("t_sys_sequences");
			   update.columnvalue("nextval", DecimalHelper.add(newval, "1", 0),0);
			   update.where("seqname", "=", table.toUpperCase()+"_SEQ" , 1);
			   SqlapiFactory.getDefault().execUpdate(con, update);
		   }
	}

	/**
	 * 
	 * @param con Oracle <br>
	 * @param tableName
	 * @param val
	 * select * from user_sequences  data dictionary user_ <br>
	 * 序列号名称 user_sequences.SEQUENCE_NAME 最小值 user_sequences.MIN_VALUE <br>
	 * 最大值 user_sequences.MAX_VALUE <br>
	 * @throws Exception 
	 */
	private static void resetOracleSequence(Connection con, String tableName,
			String val) throws Exception {
		String seqName = tableName.toUpperCase()+"_SEQ";
		SqlSelect select = new SqlSelect("user_sequences");
		select.addSelectcolumn("sequence_name");
		select.addSelectcolumn("last_number");
		select.where("sequence_name", "=", seqName , 1);
		
		DBTableModel dbtable = SqlExecHelper.doSelect(con, select);
		if(dbtable==null||dbtable.getRowCount()==0){
			//当前没有此序列
		 return;
		}
		
		// last_number is compared with the maximum key by the same rule as the SQL Server path.
		String lastnumber = dbtable.getItemValue(0, "last_number");
		if(DecimalHelper.comparaDecimal(val, lastnumber)>0||DecimalHelper.comparaDecimal(lastnumber, "100000")<0){//需要修改 
			String initval = "100000";
			if(DecimalHelper.comparaDecimal(val, initval)>0){
				initval = val;
			}
			try {
				//删除
				DBHelper.executeSql(con, "drop sequence "+tableName.toUpperCase()+"_SEQ");
			} catch (Exception e) {
				// A failed drop is only printed, so the create is still attempted.
				e.printStackTrace();
			}
			 
			//再创建
			StringBuffer sb = new StringBuffer();
			sb.append("create sequence ").append(tableName.toUpperCase()+"_SEQ");
			
			// Starts at the larger of val and 100000, plus one, e.g. 100001 when val is 120.
			sb.append(" start with ").append(DecimalHelper.add(initval, "1", 0));
			
			
			DBHelper.executeSql(con, sb.toString()); //执行新建序列
			
		}
		
	}
	
	
	private static void resetPostgresSequence(Connection con, String tableName,
			String val) throws Exception {
		
		String seqName = tableName.toLowerCase()+"_seq";
		// PostgreSQL keeps unquoted names in lower case, so the check looks in pg_class, where
		// relkind 'S' marks a sequence, for the lower-case name.
		String existsSql = "SELECT 1 FROM pg_class c WHERE c.relkind = 'S' and relname= '"+seqName+"'";
		 
		SelectHelper sh = new SelectHelper(existsSql);
		
		DBTableModel existsResult = sh.executeSelect(con,0, 1);
		
		if(existsResult.getRowCount()<1){ //序列不存在
			return;
		}
		
		// last_value is aliased to last_number so the value is read under the same column name as
		// the Oracle path.
		String sql = "select last_value last_number from "+seqName;
		
		sh =  new SelectHelper(sql);
		
		DBTableModel dbtable = sh.executeSelect(con,0, 1);
		 
		if(dbtable==null||dbtable.getRowCount()==0){
			//没有取到此序列的当前值
		 return;
		}
		
		String lastnumber = dbtable.getItemValue(0, "last_number");
		if(DecimalHelper.comparaDecimal(val, lastnumber)>0||DecimalHelper.comparaDecimal(lastnumber, "100000")<0){//需要修改
			String initval = "100000";
			if(DecimalHelper.comparaDecimal(val, initval)>0){
				initval = val;
			}
			try {
				//删除
				DBHelper.executeSql(con, "drop sequence "+tableName.toUpperCase()+"_SEQ");
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
			//再创建
			StringBuffer sb = new StringBuffer();
			sb.append("create sequence ").append(tableName.toUpperCase()+"_SEQ");
			
			sb.append(" start with ").append(DecimalHelper.add(initval, "1", 0));
			
			
			DBHelper.executeSql(con, sb.toString()); //执行新建序列
			
		}
		
	}
	
	/**
	 * Runs the reset standalone, committing once after all three tables are handled.
	 */
	public static void main(String[] args) throws Exception {
		Connection con = DBConnectPoolFactory.getInstance().getConnection();
		resetSeqvalue(con);
		con.commit();
		con.close();
	}
}
