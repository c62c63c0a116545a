package com.callebex.npserver.databridge.rptdatamodel;

/**
 * Callback that receives progress messages and an exit code when processing ends.
 */
public interface RptcalccbIF 
 {

	/**
	 * 返回消息.
	 *
	 */
	void  message(String content);
	
	/**
	 * 处理结束.
	 *
	 * @param excode
	 */
	
	void finished(int excode);
}
