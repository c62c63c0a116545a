/*
 * Singleton that writes an operator's SQL text, parameters and elapsed time to the debug log and
 * does nothing when debug logging is off.
 */
package com.callebex.npserver.server;

import org.apache.log4j.Category;

/**
 * 按操作员记录执行的sql及耗时
 */
public class UsersqlMonitor {
	static Category logger = Category.getInstance(UsersqlMonitor.class);
	private static final UsersqlMonitor instance = new UsersqlMonitor();

	public static UsersqlMonitor getInstance() {
		return instance;
	}

	public void addlog(String operatorid, String sql, String params, long millis) {
		if (logger.isDebugEnabled()) {
			logger.debug("operatorid=" + operatorid + "," + millis + "ms,sql:" + sql + ",param:" + params);
		}
	}
}
