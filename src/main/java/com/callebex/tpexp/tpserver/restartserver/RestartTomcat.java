/*
 * Handles a client command that restarts the application server. When the command string matches,
 * it schedules the restart on a background thread and at once answers "+OK"; any other command
 * returns NOTPROCESS.
 */
package com.callebex.tpexp.tpserver.restartserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;

import org.apache.log4j.Category;

/**
 * 处理第三方请求tomcat服务重启的请求。
 * 当命令为RESTART_COMMAND时，重启tomcat服务。
 */
	public class RestartTomcat extends RequestProcessorAdapter{

		Category logger=Category.getInstance(RestartTomcat.class);
		static String RESTART_COMMAND = "tfn:重启应用服务器";

		@Override
		public int process(TUserinfo userinfo, ClientRequest req, ServerResponse rsp)
				throws Exception {
			// Matching is by exact string equality with RESTART_COMMAND.
			if (!RESTART_COMMAND.equals(req.getCommand()))
				return NOTPROCESS;
			restart(req);
			rsp.addCommand(new StringCommand("+OK"));
			return PROCESSED;
		}

		/**
		 * The port comes from the request context key "tomcatport". The thread sleeps two seconds
		 * before calling RestartServiceStarter, so process can return its response first. A
		 * missing or non-numeric port makes RestartServiceStarter log an error and return.
		 */
		protected void restart(ClientRequest req) {
			final String port=req.getContextvalue("tomcatport");
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
					}
					try{
						logger.error("***********************正式重启");
						RestartServiceStarter.restart(port); //重启tfn
					}catch(Exception e){
						logger.error("error",e);
					}
						
				}
			}).start();
		}

}
