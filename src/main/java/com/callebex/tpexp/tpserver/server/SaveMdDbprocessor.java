/*
 * Saves a master table and its detail table in one transaction from two client data models,
 * request commands 2 and 3. process picks the save order from the master model's first row status
 * and calls saveTable for each table. It commits only when both save results report 0. saveTable
 * wraps each save between a "before" and an "after" server event run by ServertranManager. A
 * nonzero code from either event stops the work, rolls back and becomes process's return value;
 * exceptions roll back and reply "-ERROR:".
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
import com.callebex.sqlserver.sqlapi.SqlapiIF;
import com.callebex.tpexp.tpclient.actionsetup.AftersaveEvent;
import com.callebex.tpexp.tpclient.actionsetup.BeforesaveEvent;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

public class SaveMdDbprocessor extends RequestProcessorAdapter{
	static String label = "tp:保存总单细单";
	public int process(TUserinfo userinfo,ClientRequest request,ServerResponse response) throws Exception{
		Connection con = null;
		ResultSet rs = null;
		//1.处理参数
		ParamCommand paramcmd = (ParamCommand)request.commandAt(1);
		String mastertablename = paramcmd.getValue("mastertablename");
		String detailtablename = paramcmd.getValue("detailtablename");
		String masterview      = paramcmd.getValue("masterview");
		String detailview      = paramcmd.getValue("detailview");
		
		DBTableModel masterdbmodel,detaildbmodel;
		//获得masterdata和detaildata
		masterdbmodel = ((DataCommand)request.commandAt(2)).getDbmodel();
		detaildbmodel = ((DataCommand)request.commandAt(3)).getDbmodel();
		
		try{
			con = getConnection();
			//保存数据
			SqlapiIF sqlapi = SqlapiFactory.getDefault();
			//保存master，detail表的值，并提交或回滚
			ResultCommand masterresultcmd = null;
			ResultCommand detailresultcmd = null;
			int rt = 0;
			// resultvec serves as an out-parameter for saveTable. It is cleared before each call,
			// so element 0 is that table's save result.
			Vector<ResultCommand> resultvec = new Vector<ResultCommand>();
			//总单首行状态为1时先存总单，否则先存细单
			if(masterdbmodel.getRowCount()>0 && masterdbmodel.getdbStatus(0)==1){
				//保存总单
				resultvec.removeAllElements();
				rt = this.saveTable(con,userinfo,request,response,masterdbmodel,mastertablename,sqlapi,resultvec);
				// A nonzero event code aborts both saves: the connection rolls back and the code
				// is returned without a "+OK" reply from here.
				if(rt !=0) {con.rollback(); return rt;}
				if (resultvec.size()>0)
					masterresultcmd=resultvec.elementAt(0);
				//保存细单
				resultvec.removeAllElements();
				rt = this.saveTable(con,userinfo,request,response,detaildbmodel,detailtablename,sqlapi,resultvec);
				if(rt !=0) {con.rollback(); return rt;}
				if (resultvec.size()>0)
					detailresultcmd=resultvec.elementAt(0);
			}else{
				resultvec.removeAllElements();
				rt = this.saveTable(con,userinfo,request,response,detaildbmodel,detailtablename,sqlapi,resultvec);
				if(rt !=0) {con.rollback(); return rt;}
				if (resultvec.size()>0)
					detailresultcmd=resultvec.elementAt(0);
				resultvec.removeAllElements();
				rt = this.saveTable(con,userinfo,request,response,masterdbmodel,mastertablename,sqlapi,resultvec);
				if(rt !=0) {con.rollback(); return rt;}
				if (resultvec.size()>0)
					masterresultcmd=resultvec.elementAt(0);
			}
			// "+OK" is added even when a save result is nonzero. The commit-or-rollback choice
			// below rests on the two result codes, which the client reads from the result
			// commands.
			response.addCommand(new StringCommand("+OK"));
			response.addCommand(masterresultcmd);
			response.addCommand(detailresultcmd);
			// Because the replies are already added, a commit that throws reaches the catch, which
			// appends "-ERROR:" after them.
			if (masterresultcmd.getResult()==0&&detailresultcmd.getResult()==0)
				con.commit();
			else
				con.rollback();
		}catch(Exception ex){
			if(con != null) con.rollback();
			logger.error("error",ex);
			response.addCommand(new StringCommand("-ERROR:"+ex.getMessage()));
			return PROCESSED;
		}finally{
			if(rs != null){
				rs.close();
			}
			if(con != null){
				con.close();
			}
		}
		return super.process(userinfo,request, response);
	}
	/**
	 * Returns 0 or the first nonzero event code. The table's save result goes into resultvec and
	 * is not checked here: the "after" event receives it and process judges it.
	 */
	int saveTable(Connection con,TUserinfo userinfo,ClientRequest request,ServerResponse response,DBTableModel dbm,String tablename,SqlapiIF sqlapi,Vector<ResultCommand> resultvec) throws Exception{
		int rt = 0;
		//保存前事件处理
		ServerEvent beforeevent = new BeforesaveEvent();
		beforeevent.addParam("dbmodel", dbm);
		beforeevent.addParam("tablename", tablename);
		beforeevent.addParam("saveevent", "before");
		rt = ServertranManager.process(con,userinfo,request,response,tablename,beforeevent);
		if(rt!=0){
			return rt;
		}else{
			// No view name is passed for either table in this master/detail save.
			ResultCommand tablercmd = sqlapi.saveDbmodel(con,dbm,tablename,null);
			resultvec.add(tablercmd);
			//保存后事件处理
			ServerEvent afterevent = new AftersaveEvent();
			afterevent.addParam("dbmodel", dbm);
			afterevent.addParam("tablename", tablename);
			afterevent.addParam("resultcmd", tablercmd);
			afterevent.addParam("saveevent", "after");
			rt = ServertranManager.process(con,userinfo,request,response,tablename,afterevent);
			if(rt!=0){
				return rt;
			}
		}
		return 0;
	
	}
	
}
