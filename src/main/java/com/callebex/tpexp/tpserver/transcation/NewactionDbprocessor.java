/*
 * Registers a new server action from the client's ParamCommand values actionname, desc and
 * classname through ActionFactory.newAction. It replies "+OK", or "-ERROR:" with the message, and
 * always returns PROCESSED.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;

import org.apache.log4j.Category;

/**
 * 新建动作
 *
 */
public class NewactionDbprocessor extends RequestProcessorAdapter {

	Category log = Category.getInstance(NewactionDbprocessor.class);
	static String opLabel = "tp:登记新的服务器动作";

	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		// The parameters sit in the second request command, which must be a ParamCommand.
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		String actionname = pc.getValue("actionname");
		String desc = pc.getValue("desc");
		String classname = pc.getValue("classname");
		
		try {
			// newAction rejects duplicate names and saves the file. The class name is not checked
			// here; a wrong one only shows up in createActioninstance.
			ActionFactory.newAction(actionname, desc, classname);
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			// Logged and returned as text, so a duplicate name does not fail the request.
			log.error("error",e);
			resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
		}
		
		return PROCESSED;
	}

	
	
}
