/*
 * Background thread that reports the registration code every two hours.
 */
package com.callebex.npserver.online;

import org.apache.log4j.Category;

public class ListenRegcodeThread extends Thread {
	Category logger = Category.getInstance(ListenRegcodeThread.class);
	// 两个小时侦听一次
	long interval = 1000 * 60 * 60 * 2;

	@Override
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					ListenRegcodeProcess.listenRegcode();
				}
				this.sleep(interval);
			} catch (Exception anye) {
				logger.error(anye);
				return;
			}
		}
	}
}
