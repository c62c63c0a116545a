/*
 * Decides whether requests may proceed, based on a license file and key check, and keeps one
 * checker per account group and product code. The constructor picks the check mode from the
 * server's license type. Type "2" starts a daemon thread that reloads the license in a loop; any
 * other value loads it once. Both paths store customsign, and the onCheckDog overloads treat a
 * non-null customsign of zero as licensed. Otherwise only administrator users or commands in the
 * admin set get through. The polling thread holds the static lock object, which getSercurityObj
 * exposes, while it reloads.
 */
package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.env.comm.StringCipher;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.tpexp.tpserver.pms.license.LicenseBean;
import com.callebex.tpexp.tpserver.pms.license.LicenseBuilder;
import com.callebex.tpexp.tpserver.pms.license.LicenseChecker;
import com.callebex.tpexp.tpserver.pms.license.LicenseReader;
import com.callebex.tpexp.tpserver.pms.license.LicenseUkey;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * 
 * 类名称：SecurityChecker 功能：获得加密狗是否合法
 */
public class SecurityChecker {
	Category logger = Category.getInstance(SecurityChecker.class);
	/**
	 * 
	 * 方法名称：getInstance 描　述：得到单例
	 */
	static HashMap<String, SecurityChecker> checkerCache = new HashMap<String, SecurityChecker>();
	public static SecurityChecker checker = null;

	/**
	 * Looks up the cache under accgrpid + ":" + prodcode, for example "01:ERP", and builds and
	 * stores a checker on a miss; the result is also left in the static checker field.
	 */
	public static SecurityChecker getInstance(String accgrpid, String prodcode) {
		checker = (SecurityChecker) checkerCache.get(accgrpid + ":"
				+ prodcode);
		if (checker == null) {
			checker = new SecurityChecker(accgrpid, prodcode);
			checkerCache.put(accgrpid + ":" + prodcode, checker);
		}
		return checker;
	}

	/**
	 * Empties the shared cache for every account group, so the next getInstance call for any key
	 * builds a new checker and repeats the load or starts another thread.
	 */
	public void freeMemery() {
		checkerCache.clear();
	}

	/**
	 * 账套ID
	 */
	protected String accgrpid = "";
	/**
	 * 签名加密方式
	 */
	protected String lictype = GetServerConfig.getLictype();

	/**
	 * 产品CODE控制
	 */
	protected String prodcode = "";

	/** 已经签名检测 */
	protected boolean registcheck = true;

	private SecurityChecker(String accgrpid, String prodcode) {
		// 调用LicenseChecker进行检测，如果成功则继续，否则返回错误信息
		this.accgrpid = accgrpid;
		this.prodcode = prodcode;
		this.lictype = GetServerConfig.getLictype();
		logger.info("加密方式===" + lictype);
		// Only the exact string "2" selects the polling thread; any other type does one
		// synchronous load, and a failure of that load clears registcheck.
		if (lictype.equals("2")) {
			logger.debug("启动检查线程=====================");
			LicenseCheckThread pdThread = new LicenseCheckThread();
			// Daemon status lets the JVM exit without waiting for the endless loop below.
			pdThread.setDaemon(true);
			pdThread.start();
		} else {
			// 以前的签名方式
			loadLicense();
		}

	}

	public static final Object obj = new Object();

	public Object getSercurityObj() {
		return SecurityChecker.obj;
	}

	/**
	 * Sleep periods for the polling thread: 15 seconds between checks while unlicensed, 5 minutes
	 * once customsign is zero.
	 */
	long idleIntervalMs = 300000;
	long checkIntervalMs = 15000;

	/**
	 * Commands that pass the command-based checks even while unlicensed, so login, license upload,
	 * upgrade and database setup stay reachable.
	 */
	private static final Set<String> adminCommands = new HashSet<String>();
	public Set<String> getAdminset(){
		return adminCommands;
	}
	static {
		adminCommands.add("系统管理员登陆");
		adminCommands.add("系统管理设置数据库连接");
		adminCommands.add("系统管理查询数据库连接");
		adminCommands.add("tfn:上传升级包");
		adminCommands.add("tfn:上传license");
		adminCommands.add("tfn:重启应用服务器");
		adminCommands.add("修改密码");
		adminCommands.add("远程执行SQL");
		adminCommands.add("通用查询");
		adminCommands.add("平台:下载模块插件jar文件清单");
		adminCommands.add("平台:下载模块插件jar文件");
		adminCommands.add("Admin:查询模块分组授权");
		adminCommands.add("Smart:加载操作员权限");
		adminCommands.add("Smart:查询产品清单");
		adminCommands.add("Smart:查询授权产品");
		adminCommands.add("Smart:保存授权产品");
		adminCommands.add("Smart:在线授权");
	}

	/**
	 * 当前证书
	 */
	protected LicenseBean license;

	// 客户许可

	/**
	 * 
	 * 方法名称：loadLicense 描 述：重新装载客户许可文件
	 */
	private void loadLicense() {
		// Reads this account group's license file, builds the bean, runs the product login check
		// and then the key check. Any exception along the way sets registcheck to false and leaves
		// customsign unchanged.
		LicenseReader lr = new LicenseReader();
		try {
			File file = lr.readLicenseFile(this.accgrpid);
			LicenseBuilder builder = new LicenseBuilder();
			license = builder.getLicenseBean(file);
			LicenseChecker.onLoginCheck(this.prodcode, license);
			// 读取防拷pin的明文验证
			LicenseUkey keys = new LicenseUkey();
			keys.checkLicenseUkey(license);
			this.setCustomsign(keys.getCustomsign());

			this.registcheck = true;
		} catch (Exception ex) {
			logger.error(ex);
			ex.printStackTrace();
			this.registcheck = false;
		}
	}

	/**
	 * 服务启动和周期授权
	 */
	class LicenseCheckThread extends Thread {

		@Override
		public void run() {
			File dir = CurrentappHelper.guessAppdir();
			String licenseurl = StringCipher.decrypt(
					"9NXl/kVKZm5cG/qTrrhlHqHrBfNlVvXOt1ufFsxfBxY=",
					"QJp5FH+gqJY=");
			// Inserts the account group as a directory before the last file name: a path
			// "dir/name" becomes "dir/ACC/name" when accgrpid is "ACC".
			int i = licenseurl.lastIndexOf("/");
			licenseurl = licenseurl.substring(0, i + 1) + accgrpid
					+ licenseurl.substring(i);
			File file = new File(dir, licenseurl);
			while (true) {
				try {
					// Rebuilds the license and updates customsign while holding the static lock
					// shared by all checkers; the bean built here is not stored in the license
					// field.
					synchronized (obj) { // 全局加锁
						LicenseBuilder builder = new LicenseBuilder();
						LicenseBean lic = builder.getLicenseBean(file);
						LicenseUkey keys = new LicenseUkey();
						keys.checkLicenseUkey(lic);
						setCustomsign(keys.getCustomsign());
					}
				} catch (Exception ex) {
					// A failed reload is only logged, so customsign keeps the value from the last
					// successful check.
					logger.error("error", ex);
				}
				try {
					// Polls quickly while unlicensed and slowly once customsign is zero.
					if (customsign == null || customsign.intValue() != 0)
						Thread.sleep(checkIntervalMs);
					else
						Thread.sleep(idleIntervalMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * 方法名称：onCheckDog 描 述：加密狗检查，以及客户主页
	 */
	public int onCheckDog() throws javax.servlet.ServletException,
			java.io.IOException {
		// Returns -1 if the one-time load failed or customsign is not zero, else 0. In thread mode
		// registcheck stays true, so only customsign decides.
		if (!registcheck)
			return -1;
		logger.info("=====================customsign.intvalue："
				+ (customsign != null ? customsign.intValue() : null));
		if (customsign == null || customsign.intValue() != 0) {
			return -1;
		}
		return 0;
	}

	/**
	 * 
	 * 方法名称：onCheckDog 描 述：根据不同命令进行检查
	 */
	public int onCheckDog(ClientRequest clientreq, TUserinfo userinfo) {
		// When unlicensed, only operator id "-1" or a listed admin command passes; unlike the
		// three-argument overload, the isadmin flag is not consulted.
		if (customsign == null || customsign.intValue() != 0) {
			String cmd = clientreq.getCommand();
			boolean admindlg = false;
			if (userinfo != null && userinfo.getOperatorid().equals("-1")) {
				admindlg = true;
			} else if (adminCommands.contains(cmd)) {
				admindlg = true;
			}
			if (!admindlg) // 不包含管理权限，禁止访问
			{
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Same gate, but it authenticates the user from the request and also admits users whose
	 * isadmin is "1". On refusal it writes the error response to the servlet output itself before
	 * returning -1.
	 */
	public int onCheckDog(ClientRequest clientreq, ServerResponse svrresp,
			HttpServletResponse servletResponse) throws ServletException,
			IOException {
		if (customsign == null || customsign.intValue() != 0) {
			TUserinfo userinfo = null;
			userinfo = TUserManager.authUser(clientreq);
			// 当前的命令
			String cmd = clientreq.getCommand();
			boolean admindlg = false;
			if (userinfo != null
					&& (userinfo.getOperatorid().equals("-1") || userinfo
							.getIsadmin().equals("1"))) {
				admindlg = true;
			} else if (adminCommands.contains(cmd)) {
				admindlg = true;
			}
			if (!admindlg) // 不包含管理权限，禁止访问
			{
				svrresp = new ServerResponse();
				// 返回错误
				StringCommand scommand = new StringCommand(
						StringCipher.decrypt("N6TqC2zX/7AUX79TR3tb8SdLYcG6oA0w5nwBsFTTPe4=",
								"n1AY9bTgyLo="));
				svrresp.addCommand(scommand);
				writeResponse(servletResponse, svrresp);
				return -1;
			}
		}
		return 0;
	}

	public void writeResponse(HttpServletResponse servletResponse,
			ServerResponse svrresp) throws IOException {
		// Sends the response deflate-compressed. finish writes the compressed trailer before
		// close, and any write error is logged and rethrown as an IOException carrying the
		// original message.
		servletResponse.setContentType("octet-stream");
		ServletOutputStream httpout = servletResponse.getOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(httpout);
		try {
			svrresp.writeData(out);
			out.finish();
		} catch (Exception e) {
			logger.error("send server response error", e);
			throw new IOException(e.getMessage());
		} finally {
			out.close();
			out = null;
		}
	}

	/** 以下是客户授权信息 */

	public LicenseBean getCuslicense() {
		// license is assigned only in loadLicense, so in polling mode this returns null and
		// getCustomname would have no bean to read.
		return license;
	}

	public String getCustomname() {
		return license.getCustomername();
	}

	/**
	 * Key identifier from the last successful check. It is null until a check completes, and zero
	 * means licensed for every onCheckDog overload.
	 */
	private BigInteger customsign = null;

	public BigInteger getCustomsign() {
		return customsign;
	}

	/**
	 * 设置加密狗标识
	 * 
	 * @param customsign
	 */
	public void setCustomsign(BigInteger customsign) {
		this.customsign = customsign;
	}

}
