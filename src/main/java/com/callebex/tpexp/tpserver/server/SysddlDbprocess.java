/*
 * Handles only the "Smart:查询系统选项" request: it looks up option rows for a keyword in the caller's
 * account set, and falls back to the shared account set "0" when that finds nothing. The client
 * gets "+OK" and a data command with the table, or a "-Error:" message and -1.
 */
package com.callebex.tpexp.tpserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWherevalue;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class SysddlDbprocess extends RequestProcessorAdapter {

	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		String cmdline = req.getCommand();
		// Any other command returns NOTPROCESS so that another processor can take the request.
		if(!cmdline.equals("Smart:查询系统选项")){
			return NOTPROCESS;
		}
		String accset = userinfo.getAccountsetid();
		// The keyword is the second command of the request, which must be a StringCommand or the
		// cast throws.
		String keyword =((StringCommand) req.commandAt(1)).getString();
		
		Connection con = null;
		try {
			con = this.getConnection();
			// dm stays null when the account set is blank, so the check below forces the query for
			// "0". For example, account set "3" with zero matching rows is queried again as "0".
			DBTableModel dm = null;
//			先看账套内是否覆盖
			if(accset!=null&&accset.length()>0)
				dm = queryOptions(con,  keyword,accset);
//			然后在看全部的选项是什么
			if(dm==null || dm.getRowCount()==0)
				dm = queryOptions(con,  keyword,"0");
			// The transaction is committed before the response is built. On any exception it is
			// rolled back instead, and the connection is closed in finally either way.
			con.commit();
			DataCommand resultp = new DataCommand();
			resultp.setDbmodel(dm);
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(resultp);
		} catch (Exception e) {
			if(con!=null)con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}finally {
			if(con!=null)con.close();
		}
		
		return PROCESSED;
	}

	private DBTableModel queryOptions(Connection c,String keyword, String accset) throws Exception {
		SqlSelect ss = new SqlSelect("t_ddl_all_v");
		ss.addSelectcolumn("*");
		ss.where("keyword", "=", keyword, SqlWherevalue.VARCHAR);
		// nvl maps a null accountsetid to 0, so rows with no account set match the fallback query
		// for "0".
		ss.where("nvl(accountsetid,0)", accset);
		return SqlExecHelper.doSelect(c, ss);
	}

}
