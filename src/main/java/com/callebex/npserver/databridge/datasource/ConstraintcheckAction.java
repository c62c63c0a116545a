/*
 * A database action that runs a check query and fails if the query finds any row: exec prepares
 * the stored SQL on the caller's connection, and a first result row raises an Exception whose
 * message is the warning text, a colon, and the SQL.
 */
package com.callebex.npserver.databridge.datasource;

import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Category;

/**
 * 约束检查sql如果查询到记录，就证明约束检查不通过，抛出异常。
 */
public class ConstraintcheckAction extends DBActionBase {
	public String sql;
	public String warnmessage;
	
	public ConstraintcheckAction(String sql,String warnmessage) {
		this.sql=sql;
		this.warnmessage=warnmessage;
	}

	@Override
	public void exec(Connection con) throws Exception {
		PreparedStatement ps = null;
		try {

			Category.getInstance(ConstraintcheckAction.class).debug("constraintcheck sql:"+sql);
			ps = con.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();	
			if (rs.next()) {						
				throw new Exception(warnmessage+":"+sql);
			}
		} finally {
			// This runs in finally, so the statement closes even when the check throws; closing a
			// JDBC statement also closes its result set.
			if (ps!=null) ps.close();
		}		
	}

	/**
	 * Rebuilds an action from JSON such as toGson produces, restoring sql and warnmessage.
	 */
	public static ConstraintcheckAction createFromgson(String json) {
		return new Gson().fromJson(json, ConstraintcheckAction.class);
	}
	


}
