/*
 * Sends DbcacheFactory's list of database caches to the client as "+OK" followed by a data
 * command; it reads no input from the request.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tpexp.tpclient.actionsetup.DbcachelistDbmodel;
import com.callebex.tpexp.tpserver.dbcache.DbcacheFactory;

import org.apache.log4j.Category;

/**
 * 查询所有的数据库缓存
 *
 */
public class ListdbcacheDbprocessor extends RequestProcessorAdapter {

	Category log = Category.getInstance(ListdbcacheDbprocessor.class);
	static String opLabel = "tp:查询所有服务器缓存";

	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		// The model is sent as returned. The action and trigger listings copy their model first;
		// this one does not.
		DbcachelistDbmodel dm = DbcacheFactory.getDbcachelistmodel();
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		// The status goes first and the data second, the same order the other processors use.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(dc);
		return PROCESSED;
	}



}
