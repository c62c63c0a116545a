/*
 * Timer task that, on each run, waits five minutes and then reads WEB-INF/serverconfig.properties
 * under the application directory. It starts an upgrade through CheckReleaseImp only when the
 * autorelease property is exactly 1. A missing config file or any other value ends the run without
 * upgrading.
 */
package com.callebex.tpexp.tpserver.pms.release;

import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.TimerTask;

import org.apache.log4j.Category;

/**
 * @Description:定时检查升级任务
 */

public class CheckReleaseTask extends TimerTask{
	
	Category logger = Category.getInstance(CheckReleaseTask.class);
	public String prodcode = "";
	public CheckReleaseTask(String prodcode){
		this.prodcode = prodcode;
	};
	
	@Override
	public void run() {
		try {
			// 1000 * 300 milliseconds is a 300-second delay on the timer thread before each check;
			// an interrupt is only printed and the check continues.
			Thread.sleep(1000 * 300);	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		logger
				.info("servlet-timer-loadservlet=======================CheckReleaseTask()");
		Properties serverconfig = loadServerConfig();// 加载serverconfig.properties文件

		//读取“autoreleae”(自动升级)的属性值
		if(serverconfig ==null){
			return ;
		}
		String autoRelease = serverconfig.getProperty("autorelease");
		logger.info("autorelease===" + autoRelease);
		// A missing or empty autorelease falls back to 0, meaning manual upgrade.
		if(autoRelease != null && autoRelease.length() != 0){
		}else{
			autoRelease = "0";//默认autoRelease为0，人工升级
		}
		//若“autoreleae”属性值!="1",不自动升级
		if(!autoRelease.equals("1")){
			logger.info("只有1才自动升级,不自动升级！");
			return ;
		}
		//若“autoreleae”属性=="1",启用自动升级程序
		new CheckReleaseImp(prodcode).doMain();
	
		
	}
	
	
	/**
	 * 加载serverconfig.properties文件
	 * 
	 * @return
	 */
	private Properties loadServerConfig() {
		// Returns null when the file is absent, which makes run stop. If loading throws, the
		// possibly empty Properties is returned, and run then finds no autorelease and treats it
		// as 0.
		File current = CurrentappHelper.guessAppdir();
		File proFile = new File(current, "WEB-INF/serverconfig.properties");
		// 读取配置文件
		Properties props = new Properties();
		InputStream ins = null;
		try {
			logger.info("属性文件路径:"+proFile.getAbsoluteFile());
			logger.info("proFile.exists()====" + proFile.exists());
			logger.info("proFile.isFile()====" + proFile.isFile());
			if(proFile.isFile() && proFile.exists()){
				ins = new FileInputStream(proFile);
				props.load(ins);
				return props;
			}else{
				logger.error("serverconfig.properties属性文件不存在");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return props;
	}
}
