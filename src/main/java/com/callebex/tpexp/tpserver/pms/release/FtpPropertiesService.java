/*
 * Reads FTP settings from WEB-INF\ftp\ftp.properties under the application directory, through one
 * shared instance created by getInstance.
 */
package com.callebex.tpexp.tpserver.pms.release;

import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Category;

public class FtpPropertiesService {
	Category logger = Category.getInstance(FtpPropertiesService.class);

	public static FtpPropertiesService fileproperties;
	
	/**获取FtpPropertiesService实例*/
	public static FtpPropertiesService getInstance(){
		// The instance is created on the first call and reused afterwards; the field is public and
		// static, so it can also be set directly.
		if(fileproperties == null){
			fileproperties = new FtpPropertiesService();
		}
		return fileproperties;
	}
	
	/**读FTP服务器配置信息*/
	public  Properties readProperties(){
		File current = CurrentappHelper.guessAppdir();
		// The relative path is written with backslash separators. readProperties returns null when
		// the file is absent, and the empty or partly loaded Properties when loading throws.
		File proFile = new File(current, "WEB-INF\\ftp\\ftp.properties");
		// 读取配置文件
		Properties props = new Properties();
		InputStream ins = null;
		try {
			logger.info("proFile.exists()====" + proFile.exists());
			logger.info("proFile.isFile()====" + proFile.isFile());
			if(proFile.isFile() && proFile.exists()){
				ins = new FileInputStream(proFile);
				props.load(ins);
				return props;
			}else{
				logger.error("ftp.properties属性文件不存在");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		return props;
	}
}
