/*
 * Handles a request to rebuild a named cache. It looks up the configuration by the cachename
 * parameter and rebuilds the index for the user's account set on a connection from the adapter. It
 * replies "+OK" or a "-ERROR:" message.
 */
package com.callebex.tpexp.tpserver.dbcache;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 刷新缓存
 */
public class DbcachebuildDbprocessor extends RequestProcessorAdapter {

    static String BUILD_ACTION = "tp:重建带索引缓存";

    Category logger = Category.getInstance(DbcachebuildDbprocessor.class);
    /**
     * @param user TUserinfo
     * @param req ClientRequest
     * @param resp ServerResponse
     * @return int
     * @throws Exception
     */
    @Override
    public int process(TUserinfo user, ClientRequest req, ServerResponse resp) throws Exception {
		//解析请求
		String cachename=((ParamCommand)req.commandAt(1)).getValue("cachename");
		DbcacheBase cacheinfo=DbcacheFactory.getCache(cachename);
		if(cacheinfo == null) {
			resp.addCommand(new StringCommand("-ERROR:找不到dbcache "+cachename));
			return PROCESSED;
		}
		Connection con=null;
    	try {
    		con=getConnection();
    		// The user's account set is always passed; buildIndex itself switches to "0" when the
    		// cache is not split by account set.
    		cacheinfo.buildIndex(con,user.getAccountsetid());
			resp.addCommand(new StringCommand("+OK"));
    	} catch (Exception e) {
    		logger.error("error",e);
			resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
			return PROCESSED;
    	} finally {
    		// The connection is closed after both success and failure; an exception from close
    		// propagates out of process.
    		if(con != null)con.close();
    	}
    	return PROCESSED;
    }
    
}
