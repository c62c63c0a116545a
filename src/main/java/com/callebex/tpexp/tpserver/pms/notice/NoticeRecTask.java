/*
 * Timer task that on each run logs the time and has a new NoticeRecService fetch remote notices
 * for the product code given at construction.
 */
package com.callebex.tpexp.tpserver.pms.notice;

import java.util.Date;
import java.util.TimerTask;

import org.apache.log4j.Category;

public class NoticeRecTask extends TimerTask{
	Category logger=Category.getInstance(NoticeRecTask.class);
	
	//构造参数
	public String prodcode;
	
	public NoticeRecTask(String prodcode){
		this.prodcode=prodcode;
	}
	
	public void run() {
		logger.info("--->:获取通知任务 =====NoticeRecTask:"+new Date());
		try {
			NoticeRecService service=new NoticeRecService();
			service.getRemoNotices(this.prodcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
