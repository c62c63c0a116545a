/*
 * Keeps per-request state (command, user and a count of open statements) in a thread-local slot,
 * which Server.treate fills with regServercontext and empties with releaseServercontext. On
 * release, a nonzero statement count is logged as an error that names the command.
 */
package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;

import org.apache.log4j.Category;

/**
 * 当前线程处理的请求:命令,用户,未关闭的statement数,sql耗时
 */
public class ServerContext {
	static Category logger = Category.getInstance(ServerContext.class);
	/**
	 * One context per thread; regServercontext replaces any earlier one without checking.
	 */
	private static final ThreadLocal<ServerContext> current = new ThreadLocal<ServerContext>();

	String command;
	TUserinfo userinfo = null;
	/**
	 * Changed only through the synchronized incStatementcount and decStatementcount.
	 */
	int statementcount = 0;

	public ServerContext(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public TUserinfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(TUserinfo userinfo) {
		this.userinfo = userinfo;
	}

	public static void regServercontext(ServerContext ctx) {
		current.set(ctx);
	}

	public static ServerContext getServercontext() {
		return current.get();
	}

	public static void releaseServercontext() {
		ServerContext ctx = current.get();
		// The slot is cleared before the count is checked, so the thread is left without a context
		// even if logging fails.
		current.remove();
		if (ctx != null && ctx.statementcount != 0) {
			logger.error(ctx.command + ":有" + ctx.statementcount + "个statement没有关闭");
		}
	}

	public synchronized void incStatementcount() {
		statementcount++;
	}

	public synchronized void decStatementcount() {
		statementcount--;
	}

	public void logtime(String sql, String kind, long millis) {
		// SQL timing is logged only at debug level, and the message string is built only then.
		if (logger.isDebugEnabled()) {
			logger.debug(command + "," + kind + "," + millis + "ms:" + sql);
		}
	}
}
