/*
 * Saves a list of database caches sent by the client: it takes the model from the second request
 * command, a DataCommand, and passes it to DbcacheFactory.saveDbcacheList. It replies "+OK" or
 * "-ERROR:" with the message.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tpexp.tpserver.dbcache.DbcacheFactory;

import org.apache.log4j.Category;

/**
 * 保存数据缓存列表
 *
 */
public class SavedbcachelistDbprocessor extends RequestProcessorAdapter {

	Category log = Category.getInstance(SavedbcachelistDbprocessor.class);
	static String opLabel = "tp:保存服务器缓存列表";

	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		// The cast fails if the second command is not a DataCommand, and that exception is thrown
		// from process.
		DBTableModel dm = ((DataCommand) req.commandAt(1)).getDbmodel();
		try {
			DbcacheFactory.saveDbcacheList(dm);
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			// The failure message goes back to the client, and the request still returns
			// PROCESSED.
			resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
		}
		
		return PROCESSED;
	}
}
