/*
 * Background thread that rechecks the licensed account-set and shop counts once an hour.
 */
package com.callebex.npserver.online;

import org.apache.log4j.Category;

public class OnlineAuthThread extends Thread {
	Category logger = Category.getInstance(OnlineSiteThread.class);
	long interval = 1000*60*60; // 检查频率，一小时
	@Override
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					OnlineSiteProcess.getOnlineProc().checkAuthnum();
					logger.info("检查账套/门店授权数========");
				}
				this.sleep(interval);
			} catch (Exception anye) {
				logger.error(anye);
				return;
			}
		}
	}
}
