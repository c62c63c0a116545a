/*
 * Sends every registered server action to the client as "+OK" followed by a data command that
 * holds a table with the same columns and rows as ActionFactory's table.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tpexp.tpserver.server.GensequenceDbprocessor;

import org.apache.log4j.Category;

/**
 * 列表动作
 * 服务器根据这个列表创建时间具体的动作
 *
 */
public class ListactionDbprocessor extends RequestProcessorAdapter {

	Category log = Category.getInstance(GensequenceDbprocessor.class);
	static String opLabel = "tp:查询所有服务器动作";

	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		// copyStruct gives a new model with the same columns, so the response is built on a
		// separate model rather than the shared ActionFactory table.
		DBTableModel dm = ActionFactory.getAllactions().copyStruct();
		
		// Fills the copy with all rows of the shared table, in their current order.
		dm.getDataVector().addAll(ActionFactory.getAllactions().getDataVector());
		resp.addCommand(new StringCommand("+OK"));
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		resp.addCommand(dc);
		return PROCESSED;
	}


}
