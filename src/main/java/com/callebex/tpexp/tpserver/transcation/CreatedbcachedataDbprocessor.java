/*
 * Rebuilds one named server cache on request. The cache name comes from the second request
 * command; the cache is fetched from DbcacheFactory and its buildIndex runs on a new connection
 * for the caller's account set. Replies "+OK" or a "-ERROR:" message, and every path returns
 * PROCESSED.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tpexp.tpserver.dbcache.DbcacheBase;
import com.callebex.tpexp.tpserver.dbcache.DbcacheFactory;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 重新生成服务器缓存
 *
 */
public class CreatedbcachedataDbprocessor extends RequestProcessorAdapter {

	Category log = Category.getInstance(CreatedbcachedataDbprocessor.class);
	static String opLabel = "tp:重新生成服务器缓存数据";

	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		
		String cacheName = ((StringCommand) req.commandAt(1)).getString();

		DbcacheBase dbc  =  DbcacheFactory.getCache(cacheName);
		// An unknown name is reported to the client, not thrown, and no connection is opened.
		if(dbc==null){
			resp.addCommand(new StringCommand("-ERROR:找不到缓存"+cacheName));
			return PROCESSED;
		}
		Connection c = null ;
		try {
			c= this.getConnection();
			// The caller's account set id is passed through to the cache build.
			dbc.buildIndex(c, userinfo.getAccountsetid());
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			// The failure is logged and sent back as text, so the request still counts as handled.
			log.error("error", e);
			resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
			return PROCESSED;
		}finally{
			if(c!=null)c.close();
		}
		return PROCESSED;
	}

	
	
}
