/*
 * Background thread that, every 15 minutes, removes online sites idle longer than that same
 * interval. A site is therefore dropped between 15 and 30 minutes after its last ping.
 */
package com.callebex.npserver.online;

import org.apache.log4j.Category;

public class OnlineSiteThread extends Thread {
	Category logger = Category.getInstance(OnlineSiteThread.class);
	long interval = 1000*60*15; // 清理频率，15分钟
	@Override
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					OnlineSiteProcess.getOnlineProc().removeOnlienSite(interval);
					logger.info("检查在线用户活动状态========");
				}
				this.sleep(interval);
			} catch (Exception anye) {
				// Any exception is logged and ends the thread, so stale sites stop being removed.
				logger.error(anye);
				return;
			}
		}
	}
}
