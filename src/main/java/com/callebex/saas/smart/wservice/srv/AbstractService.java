/*
 * Base class for services that check a token. do_process verifies the token in the parsed input
 * and only then passes the raw string to the subclass's process; if the check fails, it returns
 * the error JSON. The class also provides helpers for getting pooled connections and for closing
 * and rolling them back.
 */
package com.callebex.saas.smart.wservice.srv;

import com.alibaba.fastjson.JSONObject;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.tpexp.tpserver.pms.util.TokenHelper;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;

public abstract class AbstractService extends WServiceDefine{

	protected static Category logger = Category.getInstance(AbstractService.class);

	public boolean isUseToken() {
		return true;
	}

	public final String do_process(String inputjson) {

		String retjsonstr = null;

		if (!isUseToken()) {
			retjsonstr = process(inputjson);
		} else {
			// verifyToken receives the whole request object, so the token must be in the same JSON
			// that process later receives.
			if (TokenHelper.verifyToken(JSONObject.parseObject(inputjson))) {
				logger.info("收到客户端完整请求参数：" + inputjson);
				retjsonstr = process(inputjson);
			} else {
				retjsonstr = getErrorJson(verify_token_msg);
			}

		}

		return retjsonstr;

	}

	public abstract String process(String inputjson);

	// /////////////////////////Connection

	protected Connection getConnection() {
		// Stays null when the pool throws, so callers must check it before use.
		Connection con = null;
		try {
			con = DBConnectPoolFactory.getInstance().getConnection();
		} catch (Exception se) {
			logger.error(se);
		}
		return con;
	}

	public void close(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
			}
		}
	}

	public void rollback(Connection con) {
		if (con != null) {
			try {
				con.rollback();
			} catch (SQLException e) {
			}
		}
	}

}
