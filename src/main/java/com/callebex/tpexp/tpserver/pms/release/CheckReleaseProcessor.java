/*
 * Handles the online-upgrade admin command by running the same release check as the scheduled task
 * and writing +OK or -ERROR:message into the response. Every command, matched or not, is then
 * passed on to the adapter's own process method.
 */
package com.callebex.tpexp.tpserver.pms.release;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;

import java.sql.Connection;

/**
 * 检查升级
 *
 */
public class CheckReleaseProcessor extends RequestProcessorAdapter {


	public int process(TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws Exception {
		if( req.getCommand().equals("ADMIN:在线升级") ) {
			doOnlineUpgrade(userinfo, req, resp);
		}
		return super.process(userinfo, req, resp);
	}
	/**
	 * 在线升级
	 * @param userinfo
	 * @param request
	 * @param response
	 */
	private void doOnlineUpgrade(TUserinfo userinfo, ClientRequest request, ServerResponse response) {
		Connection con = null;
        try {
            con = getConnection();
            // The product code is read from the request's second command; a failure here or
            // anywhere in the check becomes the -ERROR reply.
            String prodcode = ((StringCommand)request.commandAt(1)).getString();
            new CheckReleaseService().sendCheckRelease(con,prodcode);
            
           response.addCommand(new StringCommand("+OK"));
        }catch(Exception e){
            e.printStackTrace();
            response.addCommand(new StringCommand("-ERROR:" + e.getMessage()));
        }finally{
            if(con != null){
                close(con);
            }
        }
	}
}
