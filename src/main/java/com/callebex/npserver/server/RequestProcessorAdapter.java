/*
 * Base class for request processors. process claims every request by returning PROCESSED and
 * release does nothing, so subclasses override process and return NOTPROCESS for commands they do
 * not own. getConnection hands out either a raw driver connection in debug mode or a pooled
 * connection with auto-commit off, wrapped with the calling thread's ServerContext. close releases
 * either kind and only logs failures.
 */
package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.dbcp.DBDebugHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 请求处理器的基类:取数据库连接(请求线程和后台线程都可用)
 */
public class RequestProcessorAdapter implements RequestProcessIF {
	protected Category logger = Category.getInstance(getClass());

	public RequestProcessorAdapter() {
	}

	/**
	 * Because the default is PROCESSED, a subclass that does not override this method ends the
	 * processor search for its command.
	 */
	public int process(TUserinfo userinfo, ClientRequest request, ServerResponse response) throws Exception {
		return PROCESSED;
	}

	public void release() {
	}

	/**
	 * 缺省连接池的连接,需要手动提交
	 */
	protected Connection getConnection() throws Exception {
		return getConnection(null);
	}

	/**
	 * @param poolname 连接池名,为空时用缺省连接池
	 */
	protected Connection getConnection(String poolname) throws Exception {
		if (DefaultNPParam.debug == 1) {
			// In debug mode the connection comes straight from the driver: it is not wrapped, and
			// auto-commit is not changed here.
			return DBDebugHelper.getNewConFromDriver();
		}
		// Auto-commit is switched off, so callers must commit or roll back themselves.
		Connection con = DBConnectPoolFactory.getInstance().getConnection(poolname);
		con.setAutoCommit(false);
		// The context is read from the calling thread; on a thread with no registered
		// ServerContext the wrapper gets null.
		return new JdbcConnectWraper(ServerContext.getServercontext(), con);
	}

	/**
	 * Accepts null and logs instead of throwing, so it can be called from a finally block without
	 * hiding the original exception.
	 */
	protected void close(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (Exception e) {
				logger.error("error", e);
			}
		}
	}
}
