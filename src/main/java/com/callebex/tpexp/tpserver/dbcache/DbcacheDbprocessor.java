/*
 * Handles a cache search request. It reads cachename and searchtext from the ParamCommand at index
 * 1 of the request and looks up the configuration in DbcacheFactory. It replies with "+OK"
 * followed by a DataCommand holding up to 100 hits, or with a single "-ERROR:" string.
 */
package com.callebex.tpexp.tpserver.dbcache;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;

import org.apache.log4j.Category;

/**
 * 查询带索引缓存
 */
public class DbcacheDbprocessor extends RequestProcessorAdapter {

    static String SEARCH_ACTION = "tp:查询带索引缓存";

    Category logger = Category.getInstance(DbcacheDbprocessor.class);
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
		ParamCommand cmd=(ParamCommand)req.commandAt(1);
		String cachename=cmd.getValue("cachename");
		String searchtext=cmd.getValue("searchtext");
		DbcacheBase cacheinfo=DbcacheFactory.getCache(cachename);
		if(cacheinfo == null) {
			resp.addCommand(new StringCommand("-ERROR:找不到dbcache "+cachename));
			return PROCESSED;
		}
		try {
			// Defaults to "0" and uses the user's account set only for caches split by account
			// set, mirroring the directory that buildIndex writes.
			String accountsetid="0";
			//如果需要区分账套
			if(cacheinfo.disaccset.equals("1"))
				accountsetid=user.getAccountsetid();
			// Every name/value pair of the command is passed on as an extra condition, including
			// cachename and searchtext themselves.
			DBTableModel result=cacheinfo.doSearch(searchtext, 100, cmd.getNvpairs(), accountsetid);
			resp.addCommand(new StringCommand("+OK"));
			DataCommand datacmd=new DataCommand();
			resp.addCommand(datacmd);
			datacmd.setDbmodel(result);
		} catch (Exception e) {
			logger.error("error",e);
			resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
			// Every path returns PROCESSED; failures are reported only in the response text.
			return PROCESSED;
		}
    	return PROCESSED;
    }
    
}
