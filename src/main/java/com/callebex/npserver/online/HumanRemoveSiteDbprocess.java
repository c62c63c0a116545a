/*
 * Handles the manual removal of online sites. Requests with any other command return NOTPROCESS so
 * other processors can take them. A matching request deletes each listed seqid from
 * t_sys_online_site in one transaction and answers +OK, or -Error with the exception message.
 */
package com.callebex.npserver.online;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

import org.apache.log4j.Category;

public class HumanRemoveSiteDbprocess extends RequestProcessorAdapter {
	Category logger = Category.getInstance(HumanRemoveSiteDbprocess.class);
	/**
	 * 人工移除在线站点
	 * 
	 * 参数: seq_0, seq_1 ...
	 */
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		String commandName = req.getCommand();
		if (!commandName.equals("SYS:移除在线站点")) {
			return NOTPROCESS;
		}
		ParamCommand paramcommand = (ParamCommand) req.commandAt(1);
		Connection conn = null;
		try {
			conn = this.getConnection();
			String seqid = null;
			// Keys are read as seq_0, seq_1 and so on up to the pair count, so with 3 pairs seq_0
			// to seq_2 are deleted; keys are expected to be numbered from 0 without gaps.
			for (int i = 0; i < paramcommand.getNvpairs().size(); i++) {
				seqid = paramcommand.getValue("seq_" + i);
				SqlDelete sd = new SqlDelete();
				sd.table("t_sys_online_site");
				sd.where("seqid", seqid);
				SqlapiFactory.getDefault().execDelete(conn, sd);
			}
			// The commit runs only after every delete succeeds, so one failure rolls back every
			// removal in the request.
			conn.commit();
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			conn.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
		return PROCESSED;
	}
}
