package com.callebex.npserver.server;

import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用: 像mvn jetty:run那样在127.0.0.1:8888/npserver上跑src/main/webapp(web.xml的/clientrequest.do和/WService),
 * 类取自测试的classpath,每个JVM只启动一次。
 */
public class Webapptestkit {
	static org.eclipse.jetty.server.Server jetty;

	public static synchronized void start() throws Exception {
		if (jetty != null)
			return;
		jetty = new org.eclipse.jetty.server.Server(new java.net.InetSocketAddress("127.0.0.1", 8888));
		WebAppContext app = new WebAppContext("src/main/webapp", "/npserver");
		app.setParentLoaderPriority(true);
		app.setThrowUnavailableOnStartupException(true);
		jetty.setHandler(app);
		jetty.start();
	}
}
