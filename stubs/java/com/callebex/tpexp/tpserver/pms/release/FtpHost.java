/*
 * STAND-IN for the vendor's FTP host that serves the release zips FtpUtilService downloads
 * (<folder>/release/<version>/<file>.zip). It runs Apache FtpServer on this machine, on the host,
 * port, user and password of the settings (ftpip, ftpport, ftpuser, ftppassword).
 */
package com.callebex.tpexp.tpserver.pms.release;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class FtpHost {

	/** 在设置的地址、端口上启动FTP服务,用户的主目录为home */
	public static FtpServer start(File home) throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress(FtpUtilService.ip);
		lf.setPort(FtpUtilService.port);
		sf.addListener("default", lf.createListener());
		BaseUser u = new BaseUser();
		u.setName(FtpUtilService.username);
		u.setPassword(FtpUtilService.password);
		u.setHomeDirectory(home.getAbsolutePath());
		sf.getUserManager().save(u);
		FtpServer ftp = sf.createServer();
		ftp.start();
		return ftp;
	}

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "ftp"));
	}
}
