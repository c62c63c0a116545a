/*
 * Saves the action trigger table the client edited. It passes the model from the second request
 * command to ServertranManager.saveModifieddm and returns "+OK" followed by the ResultCommand that
 * call produced.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tpexp.tpserver.server.GensequenceDbprocessor;

import org.apache.log4j.Category;

/**
 * 保存动作触发表
 *
 */
public class SavetriggertableDbprocessor extends RequestProcessorAdapter {

	Category log = Category.getInstance(GensequenceDbprocessor.class);
	static String opLabel = "tp:保存服务器动作触发表";

	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		DBTableModel dm = ((DataCommand) req.commandAt(1)).getDbmodel();
		// Nothing is caught here: an exception from the save leaves process, and no "+OK" is
		// written.
		ResultCommand rc = ServertranManager.saveModifieddm(dm);
		resp.addCommand(new StringCommand("+OK"));
		// The ResultCommand from saveModifieddm goes to the client unchanged, after "+OK".
		resp.addCommand(rc);
		return PROCESSED;
	}



	
}
