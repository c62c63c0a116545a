/*
 * Receives the generated select text when generation succeeds.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

public interface SqlhelpcbIF {
	/**
	 * sql查询已生成，传入参数
	 * @param sql
	 */
	public void onGened(String sql);
}
