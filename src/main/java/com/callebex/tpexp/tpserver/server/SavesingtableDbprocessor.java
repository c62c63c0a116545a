/*
 * Saves one table from a client data model in a single transaction. A "before" save event runs,
 * then saveDbmodel saves with the table and view names, then an "after" event runs carrying the
 * save result. A nonzero event code rolls back and is returned as is. A nonzero save result is
 * thrown as an exception, so the catch rolls back and replies "-ERROR:" with the save message. On
 * success it replies "+OK" plus the result command and commits.
 */
package com.callebex.tpexp.tpserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpclient.actionsetup.AftersaveEvent;
import com.callebex.tpexp.tpclient.actionsetup.BeforesaveEvent;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.log4j.Category;

/**
*@task:直存单表
*args1:tablename:物理表名
*args1:viewname:细单表（model没有的字段，如s01）
*数据包：
*1: ParamCommand, 物理表名 + 细单存在的字段
*2: DataCommand, 细单 DBTableModel格式
*/
public class SavesingtableDbprocessor extends RequestProcessorAdapter{

	Category logger = Category.getInstance(SavesingtableDbprocessor.class);
	static String label = "tp:保存单表";
	
	public int process(TUserinfo userinfo,ClientRequest request,ServerResponse response) throws Exception {
	//1.sql初始化与参数获取
	Connection con = null;
	ResultSet rs = null;
	ParamCommand paramcmd = (ParamCommand)request.commandAt(1);
	String tablename = paramcmd.getValue("tablename");
	String viewname = paramcmd.getValue("viewname");
	DBTableModel dbmodel = ((DataCommand)request.commandAt(2)).getDbmodel();
	
	try{
	//1.上下文初始化与参数获取
	  con = getConnection();

//保存前事件处理
	  ServerEvent beforeevent = new BeforesaveEvent();
	  beforeevent.addParam("dbmodel", dbmodel);
	  beforeevent.addParam("tablename",tablename);
	  int rt = ServertranManager.process(con,userinfo,request,response,tablename,beforeevent);
	  if (rt != 0){
	    con.rollback();
	    return rt;
	  }

	//2.dao
	  ResultCommand resultcmd = SqlapiFactory.getDefault().saveDbmodel(con, dbmodel,tablename,viewname);
	  // Throwing here means the "after" event never runs for a failed save.
	  if (resultcmd.getResult() != 0) {
	    throw new Exception(resultcmd.getMessage());
	  }
//保存后事件处理
	  ServerEvent afterevent = new AftersaveEvent();
	  afterevent.addParam("dbmodel", dbmodel);
	  afterevent.addParam("tablename",tablename);
	  afterevent.addParam("resultcmd",resultcmd);
	  rt = ServertranManager.process(con,userinfo,request,response,tablename,afterevent);
	  if (rt != 0){
	    con.rollback();
	    return rt;
	   }

	//3.组织返回包
	  response.addCommand(new StringCommand("+OK"));
	  response.addCommand(resultcmd);
	  // The replies are added before the commit, so a commit that throws leads the catch to append
	  // "-ERROR:" after them.
	  con.commit();
	}catch (Exception ex) {
	  if (con != null) con.rollback();
      logger.error("error", ex);
	  response.addCommand(new StringCommand("-ERROR:" + ex.getMessage()));
	  return PROCESSED;
	}
	finally {
	  if (rs != null) rs.close();
	  if (con != null) con.close();
	}
	// Success returns PROCESSED directly rather than deferring to the adapter's process.
	return PROCESSED;
	}
}
