/*
 * A ServerAction that rebuilds one named database cache. The cache name is its single parameter,
 * declared in the constructor and filled through setParamvalue before process runs. It works on
 * the connection the caller passes in and does not close it.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.dbcache.DbcacheBase;
import com.callebex.tpexp.tpserver.dbcache.DbcacheFactory;

import java.sql.Connection;

/**
 * 更新数据库缓存，如基础数据的缓存
 *
 */
public class RebuildDbcacheAction extends ServerAction {

	public static final String action_name = "更新服务器缓存";
	public static final String param_cachename = "缓存名称";
	public RebuildDbcacheAction() {
		super(action_name);
		// The parameter is declared in the constructor, so param2gson lists it and setParamvalue
		// can find it by name.
		ActionParam ap = new ActionParam(param_cachename, "字符串");
		ap.setDesc("更新数据库缓存，如基础数据的缓存。");
		this.addParam(ap);
	}

	@Override
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent svrevent)
			throws Exception {
		
		// The value is whatever was last set through setParamvalue for this instance.
		String cacheName = getParamvalue(param_cachename);
		DbcacheBase dbc  =  DbcacheFactory.getCache(cacheName);
		if(dbc==null){
			// Throws rather than writing a response, leaving the reporting to the code that runs
			// the action.
			throw new Exception("找不到缓存\""+cacheName+"\"");
		}
		dbc.buildIndex(con,userinfo.getAccountsetid() );
		// Returns 0 after a successful rebuild; failures leave by exception.
		return 0 ;
	}
}
