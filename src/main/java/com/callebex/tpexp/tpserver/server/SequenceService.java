/*
 * Produces the next value of a named sequence for the configured database type. getSequence
 * dispatches on SqlapiFactory.defaultdb: Oracle reads nextval from dual, and PostgreSQL goes
 * through PostgreSqlUtils. SQL Server emulates sequences in a T_SYS_SEQUENCES table holding a
 * NEXTVAL per SEQNAME. That path inserts or updates rows, so the caller must commit on the same
 * connection, as GensequenceDbprocessor does. Values travel as strings.
 */
package com.callebex.tpexp.tpserver.server;

import com.callebex.ndbi.postgresql.PostgresqlDemo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.util.SelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlWherevalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlgen.PostgreSqlUtils;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * 获取序列号的服务
 */
public class SequenceService {
	/**
	*@task:获取oracle的sequence
	*/
	public static String genOracleSequence(Connection con,String seqname)throws Exception{
		String seq = "";
		SqlSelect select = new SqlSelect("dual");
		// The column expression aliases the result as seqid, which is read back below; an empty
		// string is returned if no row comes back.
		select.column(seqname+".nextval seqid");
		DBTableModel seqmodel = SqlExecHelper.doSelect(con, select);
		if(seqmodel!=null && seqmodel.getRowCount()>0){
			seq = seqmodel.getItemValue(0, "seqid");
		}
		return seq;
	}
	
	/**
	*@task:获取postgresql sequence
	*/
	public static String genPostgresqlSequence(Connection con,String seqname)throws Exception{
		String sql = "select nextval('"+seqname+"') seqid";
		SelectHelper helper = new SelectHelper(sql);
		DBTableModel seqmodel = helper.executeSelect(con, 0, 1);
		String seq = "";
		if(seqmodel!=null && seqmodel.getRowCount()>0){
			seq = seqmodel.getItemValue(0, "seqid");
		}
		return seq;
	}
	
	/**
	*@task:获取SQLSERVER的sequence
	*/
	public static String genSqlserverSequence(Connection con,String seqname,String tablename,String pkcolumn)
			throws Exception{
		String seq = "";
		SqlSelect select = new SqlSelect("T_SYS_SEQUENCES");
		select.addSelectcolumn("*");
		select.setForupdate(true);
		SqlSelect nextvalselect = new SqlSelect("T_SYS_SEQUENCES");
		nextvalselect.addSelectcolumn("NEXTVAL");
		nextvalselect.where.addSubcond(new SqlWheresubcond("SEQNAME","=",seqname,SqlWherevalue.VARCHAR));
		//2.设置for update
		nextvalselect.setForupdate(true);
		//3.获取序列名对应的序列值
		DBTableModel seqmodel = SqlExecHelper.doSelect(con, nextvalselect);
		// No row means the sequence is used for the first time, and a starting value must be
		// chosen.
		if(seqmodel==null || seqmodel.getRowCount()==0){
		  //4.1如果取序列为空值，并且没有提供关联表以及关联表中的主码列名
		  if(tablename == null || tablename.length() == 0 || pkcolumn == null || pkcolumn.length() == 0){
			  // Without a table and key column to seed from, the sequence starts at 1000.
			  seq = "1000";
		  }
		  //4.2如果取序列为空值，取表中最大的主码列值
		  else{
			  if(!QueryclassDbprocessor.isColumnOf(con, tablename, pkcolumn))
				  throw new Exception("没有表或字段:" + tablename + "." + pkcolumn);
			  SqlSelect idselect = new SqlSelect(tablename);
			  idselect.addSelectcolumn("max("+pkcolumn+") maxvalue");
			  DBTableModel idmodel = SqlExecHelper.doSelect(con, idselect);
			  if(idmodel!=null && idmodel.getRowCount()>0){
				  // Example: if the key column's maximum is 57, seq becomes 58. If the result
				  // comes out null or empty, for instance for an empty table, the fallback below
				  // sets 1000.
				  seq = DecimalHelper.add(idmodel.getItemValue(0, "maxvalue"), "1", 0);
			  }
		  }
		  if(seq==null || seq.length()==0){
		    seq = "1000";
		  }
		  SqlInsert insert = new SqlInsert();
		  insert.table = new SqlTable("T_SYS_SEQUENCES");
		  //seqname,nextval
		  insert.columnvalue("seqname", seqname.toUpperCase(), SqlInsertColumnvalue.VARCHAR);
		  // The stored NEXTVAL is one past the value returned now. Example: seq 1000 is returned
		  // and 1001 is stored for the next call.
		  insert.columnvalue("nextval", DecimalHelper.add(seq, "1", 0), SqlInsertColumnvalue.NUMBER);
		  SqlapiFactory.getDefault().execInsert(con, insert);
		}else{
			// An existing row returns its current NEXTVAL and then raises the stored value by 1.
			// Example: NEXTVAL 1001 is returned and 1002 is stored.
			seq = seqmodel.getItemValue(0, "nextval");
			//能查出来说明sequence已经存在,序列值加1
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("T_SYS_SEQUENCES");
			update.columnaddvalue("NEXTVAL", "1",SqlUpdateColumnvalue.NUMBER);
			update.where.addSubcond(new SqlWheresubcond("SEQNAME", "=", seqname,SqlWherevalue.VARCHAR));
			SqlapiFactory.getDefault().execUpdate(con, update);
		}
		return seq;
	}
	
	/**
	*@task:通过seqname获取下一个值
	*@params:seqname 序列名
	*/
	public static String getSequence(Connection con,String seqname,String tablename,String pkcolumn)
		throws Exception{
		String seq = "";
		//根据不同的数据库得到下一个值
		String dbtype = SqlapiFactory.defaultdb;
		if(dbtype.equals("oracle")){
			seq = genOracleSequence(con,seqname);
		}
		else if(dbtype.equals("sqlserver")){
			seq = genSqlserverSequence(con,seqname,tablename,pkcolumn);
		}
		else if(dbtype.equals("postgresql")){
			seq = PostgreSqlUtils.getSeqvalue(con, seqname);
		}else{
			throw new Exception("不支持的数据库类型！");
		}
		return seq;
	}
	/**
	 * Prints one PostgreSQL sequence value using a demo connection.
	 */
	public static void main(String args[])throws Exception{
		Connection con = PostgresqlDemo.getPGDB_targetConnection();
		System.out.println(genPostgresqlSequence(con, "DEL_TEST01_SEQ"));
	}
	
}
