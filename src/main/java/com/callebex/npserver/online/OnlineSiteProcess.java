/*
 * Keeps the online-site table and the licence status up to date through one shared instance. One
 * timer thread calls removeOnlienSite, which deletes sites whose last ping is older than a limit.
 * Another timer thread calls checkAuthnum. For each account-set group it reads the licensed counts
 * from a per-group licence file, compares them with the database and writes the result into
 * OnlineErrorObject. updatePingtime stamps the current time on the logged-in user's row.
 * checkRetailStart returns 0 or -1 to say whether another shop may be started.
 */
package com.callebex.npserver.online;

import com.ibm.icu.text.SimpleDateFormat;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.env.comm.StringCrypt;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.io.File;
import java.sql.Connection;
import java.util.Date;

import org.apache.log4j.Category;

public class OnlineSiteProcess extends RequestProcessorAdapter {

	Category logger = Category.getInstance(OnlineSiteProcess.class);
	static OnlineSiteProcess instance = null;

	/**
	 * 单例
	 * 
	 * @return
	 */
	public static OnlineSiteProcess getOnlineProc() {
		// Created on the first call; both timer threads share the instance returned here.
		if (instance == null) {
			instance = new OnlineSiteProcess();
		}
		return instance;
	}

	/**
	 * 检查账套/门店授权数
	 * 
	 * @throws Exception
	 */
	public void checkAuthnum() throws Exception {
		Connection conn = null;
		try {
			conn = this.getConnection();
			SqlSelect ss = new SqlSelect("t_sys_accountset_grp");
			ss.addSelectcolumn("accgrpid");
			DBTableModel accset_grp = SqlExecHelper.doSelect(conn, ss);
			String accgrpid;
			// Each group overwrites the shared status, so the last group checked decides what
			// OnlineErrorObject holds. A group whose licence file cannot be read throws out of
			// this loop, which skips the remaining groups.
			for (int i = 0; i < accset_grp.getRowCount(); i++) {
				accgrpid = accset_grp.getItemValue(i, "accgrpid");
				checkAccgrpAuth(conn, accgrpid);
			}
			conn.commit();
		} catch (Exception anye) {
			conn.rollback();
			this.logger.error(anye);
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * 检查一套账的授权状态：从该账套组的授权文件读取授权账套数和门店数，
	 * 与当前账套数及各账套启用门店数比较
	 * 
	 * @param con
	 * @param accgrpid
	 */
	private void checkAccgrpAuth(Connection con, String accgrpid)
			throws Exception {
		File appdir = CurrentappHelper.guessAppdir();
		String tempfile = StringCrypt.decrypt("","");
		// 在文件名前插入账套组id
		int ind = tempfile.lastIndexOf("/");
		// For a path dir/name and group G1 this builds dir/G1/name, so each group has its own
		// subdirectory. The path must contain a slash, otherwise substring(-1) throws.
		String replaceName = tempfile.substring(0, ind + 1) + accgrpid
				+ tempfile.substring(ind);
		File authF = new File(appdir, replaceName);
		String readln = "";
		java.io.BufferedReader fileReader = null;
		String accountsetNum = null;
		String shopNum = null;
		try {
			fileReader = new java.io.BufferedReader(
					new java.io.FileReader(authF));

			String exePL = StringCrypt.decrypt("", "");
			String exeS = StringCrypt.decrypt("", "");

			// When a prefix appears more than once, the last matching line wins; a prefix that
			// never appears leaves its count null.
			while ((readln = fileReader.readLine()) != null) {
				// 判断readin是否是目标
				if (readln.startsWith(exePL)) {
					// 账套数
					accountsetNum = readln.substring(exePL.length());
				} else if (readln.startsWith(exeS)) {
					// 门店数
					shopNum = readln.substring(exeS.length());
				}
			}

		} catch (Exception anye) {
			logger.error("error", anye);
			// Any read error, including a missing file, is logged and rethrown, which aborts this
			// group's check.
			throw new Exception(anye);
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (java.io.IOException anye) {
				}
			}
		}

		SqlSelect ss = new SqlSelect("t_sys_accountset");
		ss.addSelectcolumn("accountsetid");
		ss.where("accgrpid", accgrpid);
		DBTableModel accset = SqlExecHelper.doSelect(con, ss);

		String accsetNums = accset.getRowCount() + "";
		// The row count is turned into text for the decimal comparison: for example, 5 account
		// sets against a licensed 4 compares as positive, sets the flag and skips the shop check.
		if (DecimalHelper.comparaDecimal(accsetNums, accountsetNum) > 0) {
			OnlineErrorObject.getInstance().setAuthError(true);
			OnlineErrorObject.getInstance().setAuthErrorInfo("账套或门店授权数异常，请联系示例软件有限公司");
			return;
		}

		// Shop limits apply per account set: each set's active shops (usestatus 1) are counted
		// separately against the same licensed number.
		if (shopNum != null) {
			SqlSelect ssRs = null;
			String accountsetid = null;
			for (int i = 0; i < accset.getRowCount(); i++) {
				accountsetid = accset.getItemValue(i, "accountsetid");
				try {
					ssRs = new SqlSelect("resa_retail");
					ssRs.addSelectcolumn("retailid");
					// 门店启动状态
					ssRs.where("accountsetid", accountsetid);
					ssRs.where("usestatus", "1");
					DBTableModel retails = SqlExecHelper.doSelect(con, ssRs);
					String now = retails.getRowCount() + "";
					// 当前门店数>授权门店数
					if (DecimalHelper.comparaDecimal(now, shopNum) > 0) {
						OnlineErrorObject.getInstance().setAuthError(true);
						OnlineErrorObject.getInstance().setAuthErrorInfo(
								"门店授权数异常，请联系示例软件有限公司");
						return;
					}
				} catch (Exception anye) {
					this.logger.info(anye);
					continue;
				}
			}

		}

		// Reached only when no limit was exceeded, which clears any flag left by an earlier run.
		OnlineErrorObject.getInstance().setAuthError(false);
		OnlineErrorObject.getInstance().setAuthErrorInfo("");
	}

	/**
	 * 此方法在心跳侦听线程定时过程中，每间隔一定时间检查，一旦有不活动站点就从在线表中删除
	 * 
	 * @param checktime
	 *            检查的毫秒数，大于此数字将被认为离线
	 * @throws Exception
	 */
	public void removeOnlienSite(long checktime) throws Exception {
		Connection conn = null;
		try {
			conn = this.getConnection();
			DBTableModel model = this.loadOnlineSites(conn);
			long currenttime = 0;

			// 根据当前时间和活动时间的比较结果，确定是否要从在线列表里移去站点
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long pingmills = 0;
			String operatorid = null;
			String clientip = null;
			// Each row is judged and committed on its own, so an unparsable pingdate or a failed
			// delete rolls back only that row.
			for (int i = 0; i < model.getRowCount(); i++) {
				try {
					// Parsed with the same pattern that updatePingtime uses to write pingdate, so
					// the two must stay in step.
					pingmills = sdf
							.parse(model.getItemValue(i, "pingdate"))
							.getTime();
					currenttime = new java.util.Date().getTime();
					// With checktime 900000 ms (15 minutes), a site last pinged 16 minutes ago is
					// removed and one pinged 14 minutes ago stays.
					if (currenttime - pingmills > checktime) {
						operatorid = model.getItemValue(i, "operatorid");
						clientip = model.getItemValue(i, "clientip");
						logger.info("站点：" + clientip + ":" + operatorid
								+ "当前毫秒数:" + currenttime);
						logger.info("站点：" + clientip + ":" + operatorid
								+ "活动毫秒数:" + pingmills);
						// 从在线列表删除该站点的记录
						this.removeSite(conn, model.getItemValue(i, "seqid"));
					}
					conn.commit();
				} catch (Exception anye) {
					conn.rollback();
					logger.error(anye);
				}
			}
			conn.commit();
		} catch (Exception anye) {
			conn.rollback();
			this.logger.error(anye);
		} finally {
			if (conn != null) {
				conn.close();
			}
		}

	}

	/***************************************************************************
	 * 从在线表读取所有在线站点
	 * 
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	private DBTableModel loadOnlineSites(Connection conn) throws Exception {
		// Reads every row without a filter; the caller decides which rows are stale.
		SqlSelect ss = new SqlSelect("t_sys_online_site");
		ss.addSelectcolumn("seqid,pingdate,operatorid,clientip");
		return SqlExecHelper.doSelect(conn, ss);
	}

	/**
	 * 从在线表清除某个站点
	 * 
	 * @param conn
	 * @param seqid
	 * @throws Exception
	 */
	private void removeSite(Connection conn, String seqid) throws Exception {
		SqlDelete sd = new SqlDelete();
		sd.table("t_sys_online_site");
		sd.where("seqid", seqid);
		SqlapiFactory.getDefault().execDelete(conn, sd);
	}

	/**
	 * 根据登录信息更新一个心跳侦听时间
	 * 
	 * @param userinfo
	 *            登录用户信息
	 * @param command
	 *            客户端请求
	 */
	@SuppressWarnings("deprecation")
	public void updatePingtime(TUserinfo userinfo, ClientRequest command)
			throws Exception {
		// 干预信息核对
		if (userinfo == null) {
			return; // ignore
		}

		// Requests lacking a user, an admin flag, an account set or a login id are skipped without
		// error. Admins (isadmin "1") are never recorded as online sites.
		if (userinfo.getIsadmin() == null) {
			return;
		}

		// 管理员不处理在线人数
		if (userinfo.getIsadmin().equals("1")) {
			return;
		}

		// 账套不为空
		String accountsetid = userinfo.getAccountsetid();
		if (accountsetid == null || accountsetid.length() == 0) {
			return;
		}

		// loginid不能为空
		String loginid = userinfo.getLoginid();
		if (loginid == null || loginid.length() == 0) {
			return;
		}

		Connection conn = null;
		try {

			// 获取链接
			conn = this.getConnection();

			// 更新时间
			SqlSelect select = new SqlSelect("t_sys_online_site");
			select.addSelectcolumn("*");
			// The row is found by seqid equal to the login id, so a site's seqid is expected to be
			// the user's loginid.
			select.where("seqid", loginid);
			DBTableModel model = SqlExecHelper.doSelect(conn, select);
			// No row means the cleaner already removed this site as inactive. The thrown message
			// reaches the caller through the rethrow below and tells the client to log in again.
			if (model == null || model.getRowCount() == 0) {
				this.logger.info("客户端长时间未响应！需要重新加入在线站点数==================");
				throw new Exception("-ERROR:客户端长时间未响应！请重新登录!");
			}

			String seqid = model.getItemValue(0, "seqid");

			java.util.Date now = new java.util.Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Written as text in the pattern that removeOnlienSite parses back.
			String pingdate = sdf.format(now);

			// 在live表中更新最后的pingdate
			SqlUpdate update = new SqlUpdate();
			update.table("t_sys_online_site");
			update.columnvalue("pingdate", pingdate, 2);
			update.where("seqid", seqid);

			SqlapiFactory.getDefault().execUpdate(conn, update);

			// 提交数据库
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			this.logger.error(ex);
			// Only the message is kept when rethrowing, so the -ERROR text above passes through
			// unchanged.
			throw new Exception(ex.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * 检查开始的门店数
	 * 
	 * @throws Exception
	 */
	public int checkRetailStart(Connection con, String accgrpid, String accountsetid)
			throws Exception {
		// Returns 0 when another shop may be started, and -1 when the active shops in this account
		// set already reach the licensed number. The shop limit comes from the same per-group
		// licence file that checkAccgrpAuth reads.
		File appdir = CurrentappHelper.guessAppdir();
		String tempfile = StringCrypt.decrypt("","");
		// 在文件名前插入账套组id
		int ind = tempfile.lastIndexOf("/");
		String replaceName = tempfile.substring(0, ind + 1) + accgrpid
				+ tempfile.substring(ind);
		File authF = new File(appdir, replaceName);
		String readln = "";
		java.io.BufferedReader fileReader = null;
		String shopNum = null;
		try {
			fileReader = new java.io.BufferedReader(
					new java.io.FileReader(authF));

			String exeS = StringCrypt.decrypt("", "");

			while ((readln = fileReader.readLine()) != null) {
				// 判断readin是否是目标
				if (readln.startsWith(exeS)) {
					// 门店数
					shopNum = readln.substring(exeS.length());
					// Unlike checkAccgrpAuth, the first matching line is used.
					break;
				}
			}

		} catch (Exception anye) {
			logger.error("error", anye);
			// A licence file error is thrown to the caller here, while a failed shop count further
			// down returns 0.
			throw new Exception(anye);
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (java.io.IOException anye) {
				}
			}
		}

		// 如果门店数为0 说明不进行门店的判断
		if (DecimalHelper.comparaDecimal(shopNum, "0") <= 0) {
			return 0;
		}

		try {
			SqlSelect ssRs = new SqlSelect("resa_retail");
			ssRs.addSelectcolumn("retailid");
			// 门店启动状态
			ssRs.where("accountsetid", accountsetid);
			ssRs.where("usestatus", "1");
			DBTableModel retails = SqlExecHelper.doSelect(con, ssRs);
			String now = retails.getRowCount() + "";
			// 当前门店数<授权门店数时允许启动
			if (DecimalHelper.comparaDecimal(now, shopNum) < 0) {
				return 0;
			}
		} catch (Exception anye) {
			this.logger.error(anye);
			// A failed count query allows the start instead of blocking it.
			return 0;
		}

		return -1;
	}

	/**
	 * Sleeps one minute, then prints the start time, the end time and start minus end.
	 */
	public static void main(String[] args) {
		long start = new Date().getTime();
		try {
			Thread.sleep(60 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		long end = new Date().getTime();
		System.err.println(start);
		System.err.println(end);
		System.err.println(start - end);
	}

}
