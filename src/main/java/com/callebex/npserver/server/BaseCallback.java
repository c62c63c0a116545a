package com.callebex.npserver.server;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 * Runs exec0 inside one transaction on the given connection. Subclasses override exec0, and exec
 * does the commit or rollback.
 */
public class BaseCallback implements CallbackIF {
	protected Category logger = Category.getInstance(BaseCallback.class);
	public void exec(Connection con) throws Exception {
		try {
			exec0(con);
			con.commit();
		}catch (Exception e) {
			logger.error("error", e);
			con.rollback();
			throw e;
		}
	}

	protected void exec0(Connection con) throws Exception {
		
	}
	
	public DBTableModel execSelect(Connection con, SqlSelect s) throws Exception {
		// A row cap of Integer.MAX_VALUE-1 effectively means no limit.
		return this.execSelect(con, s,  0, Integer.MAX_VALUE-1);
	}

	public DBTableModel execSelectOne(Connection con, SqlSelect s) throws Exception {
		// Reads only the first row of the result.
		return this.execSelect(con, s,  0, 1);
	}

	public DBTableModel execSelect(Connection con, SqlSelect s, int firstrow, final int maxrowcount)
			throws Exception {
		ResultSet rs = null;
		SqlapiIF api = SqlapiFactory.getDefault();
		try {
			rs = api.execSelect(con, s);
			return api.createFromRS(rs, firstrow, maxrowcount);
		}
		finally {
			close(rs);
		}
	}

	public void execUpdate(Connection con, SqlUpdate u) throws Exception {
		SqlapiFactory.getDefault().execUpdate(con, u);
	}
	
	protected void close(ResultSet rs) {
		if(rs != null) {
			try { rs.close();rs = null;} catch (SQLException e) {}
		}
	}

}
