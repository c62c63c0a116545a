/*
 * Starts one embedded Jetty server per JVM that serves the webapp directory under /npserver, and
 * gives tests one-statement SQL helpers over the pooled connection. start must run before any HTTP
 * call, but sql and value work without it.
 */
package com.callebex.npserver.server;

import com.callebex.npserver.dbcp.DBConnectPoolFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用: 像mvn jetty:run那样在127.0.0.1:8888/npserver上跑src/main/webapp(web.xml的/clientrequest.do和/WService),
 * 类取自测试的classpath,每个JVM只启动一次。
 */
public class Webapptestkit {
	static org.eclipse.jetty.server.Server jetty;

	/**
	 * Because start is synchronized and checks for null, every call after the first is a no-op.
	 * The port is fixed at 8888, so a second JVM on the same host cannot bind it.
	 */
	public static synchronized void start() throws Exception {
		if (jetty != null)
			return;
		jetty = new org.eclipse.jetty.server.Server(new java.net.InetSocketAddress("127.0.0.1", 8888));
		WebAppContext app = new WebAppContext("src/main/webapp", "/npserver");
		// Parent-first loading makes the webapp use the classes from the test classpath, so static
		// state set by a test is the same state the servlets see.
		app.setParentLoaderPriority(true);
		// A failing servlet or context startup throws out of start, so the failure shows up here
		// instead of in a later request.
		app.setThrowUnavailableOnStartupException(true);
		jetty.setHandler(app);
		jetty.start();
	}

	/** 用连接池的连接(自动提交)执行一句SQL,values按顺序绑定到? */
	public static void sql(String sql, Object... values) throws Exception {
		value(sql, values);
	}

	/** 同sql(),查询时返回第一行第一列(没有行为null) */
	public static String value(String sql, Object... values) throws Exception {
		try (Connection con = DBConnectPoolFactory.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			// Autocommit makes each statement visible at once to the server's own connections.
			con.setAutoCommit(true);
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			// execute is true only when there is a result set. For example, value("select 1")
			// gives "1", while an insert or delete gives null.
			ResultSet rs = ps.execute() ? ps.getResultSet() : null;
			return rs != null && rs.next() ? rs.getString(1) : null;
		}
	}
}
