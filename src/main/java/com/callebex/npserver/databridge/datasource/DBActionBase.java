/*
 * Base for database actions run on a JDBC connection supplied by the caller; toGson serializes the
 * fields of the concrete subclass.
 */
package com.callebex.npserver.databridge.datasource;

import com.google.gson.Gson;

import java.sql.Connection;

public abstract class DBActionBase {
	public abstract void exec(Connection con) throws Exception;

	public String toGson() {
		return new Gson().toJson(this);
	}
}
