/*
 * Returns the parameter list of a registered server action as JSON. It reads "actionname" from the
 * ParamCommand, creates a new instance through ActionFactory and sends "+OK" followed by the
 * param2gson output.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tpexp.tpserver.server.GensequenceDbprocessor;

import org.apache.log4j.Category;

/**
 * 查询服务器动作参数
 *
 */
public class GetactionparamDbprocessor extends RequestProcessorAdapter {

	Category log = Category.getInstance(GensequenceDbprocessor.class);
	static String opLabel = "tp:查询服务器动作参数表";

	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String actionname = ((ParamCommand) req.commandAt(1)).getValue("actionname");
		// An unknown name or a class that is not a ServerAction throws here; nothing is caught, so
		// the exception leaves process.
		ServerAction a = ActionFactory.createActioninstance(actionname);
		// The instance is new, so the JSON shows the parameters its constructor declared, with
		// their starting values.
		String json = a.param2gson();
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(new StringCommand(json));
		return PROCESSED;
	}

}
