/*
 * Runs one release check outside a client request. doMain borrows a pooled connection and passes
 * it with the product code to CheckReleaseService.doRelease. It closes the connection in finally,
 * and any failure is only logged, never rethrown.
 */
package com.callebex.tpexp.tpserver.pms.release;

import com.callebex.npserver.server.RequestProcessorAdapter;

import java.sql.Connection;

/**
 * @Description:检查升级实现
 */
public class CheckReleaseImp extends RequestProcessorAdapter {
	
	public String prodcode = "";
	
	public CheckReleaseImp(String prodcode) {
		super();
		this.prodcode = prodcode;
	}

	
	public void doMain() {
		Connection con = null;
		try {
			con = getConnection();
			logger.info("开始检查升级========");
			new CheckReleaseService().doRelease(con,prodcode);
			logger.info("升级结束======");
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}finally{
			if(con != null){
				close(con);
			}
		}
	}
	
}
