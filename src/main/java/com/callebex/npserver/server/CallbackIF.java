package com.callebex.npserver.server;

import java.sql.Connection;

/**
 * A unit of work that receives an open connection. BaseCallback commits or rolls back around
 * exec0.
 */
public interface CallbackIF {
	public void exec(Connection con) throws Exception;
}
