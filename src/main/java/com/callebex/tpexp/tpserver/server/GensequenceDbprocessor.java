/*
 * Hands the client the next value of a named sequence. process reads seqname, tablename and
 * pkcolumn from request command 1 and gets the value from SequenceService.getSequence on a fresh
 * connection. After committing, it replies "+OK" and echoes the parameter command back with the
 * value added as "seqid". Any failure rolls back, replies "-ERROR:" with the message and returns
 * -1.
 */
package com.callebex.tpexp.tpserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
*@task: 通用取序号dbprocess,提供给gui端调用，返回一个新的序号
*args1: 序列名称
*args2: 首次取序号应该满足的table名
*args3: table中序号列的名称
*
*/
public class GensequenceDbprocessor extends RequestProcessorAdapter{
	Category logger = Category.getInstance(GensequenceDbprocessor.class);
	static String label = "tp:通用取序号";
	
	public int process(TUserinfo userinfo,ClientRequest request,ServerResponse response) throws Exception{
		Connection con = null;
		ParamCommand paramcmd = (ParamCommand)request.commandAt(1);
		//序列名
		String seqname = paramcmd.getValue("seqname");
		//表名和码名
		String tablename = paramcmd.getValue("tablename");
		String pkcolumn = paramcmd.getValue("pkcolumn");
		
		try{
			con = getConnection();
			String seqvalue = SequenceService.getSequence(con,seqname,tablename,pkcolumn);
			paramcmd.addParam("seqid", seqvalue);
			// The commit keeps any row that SequenceService's SQL Server path inserted into or
			// updated in its sequence table on this connection.
			con.commit();
			response.addCommand(new StringCommand("+OK"));
			response.addCommand(paramcmd);
		}catch(Exception ex){
			if(con!=null)con.rollback();
			logger.error("error",ex);
			response.addCommand(new StringCommand("-ERROR:"+ex.getMessage()));
			return -1;
		}finally{
			if(con != null) con.close();
		}
		return PROCESSED;
	}
}
