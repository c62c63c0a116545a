/*
 * Holds one logged-in user's ids, admin flag, auth string and login and last-access times, and
 * writes or reads them as a fixed sequence of strings through CommandFactory. A static slot holds
 * the client's current user. String fields start empty and both times start at zero.
 */
package com.callebex.np.auth;

import com.callebex.np.communicate.CommandFactory;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 登录用户:操作员,账套,账套组,管理员标志,登录号,authstring和时间。
 * 服务器按authstring保存在内存和session文件里;客户端有当前操作员。
 */
public class TUserinfo {
	/**
	 * One slot for the whole JVM, shared by every caller and not synchronised; null until
	 * setCurrentoperator is called.
	 */
	private static TUserinfo currentoperator = null;

	private String operatorid = "";
	private String operatorname = "";
	private String accountsetid = "";
	private String accgrpid = "";
	/**
	 * Held as a string, not a boolean; its value is not checked here.
	 */
	private String isadmin = "";
	private String loginid = "";
	private String authstring = "";
	private long logindatetime = 0;
	private long lastaccesstime = 0;

	public TUserinfo() {
	}

	/**
	 * 客户端:当前登录的操作员,未登录为null
	 */
	public static TUserinfo getCurrentoperator() {
		return currentoperator;
	}

	public static void setCurrentoperator(TUserinfo ui) {
		currentoperator = ui;
	}

	public String getOperatorid() {
		return operatorid;
	}

	public void setOperatorid(String operatorid) {
		this.operatorid = operatorid;
	}

	public String getOperatorname() {
		return operatorname;
	}

	public void setOperatorname(String operatorname) {
		this.operatorname = operatorname;
	}

	public String getAccountsetid() {
		return accountsetid;
	}

	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}

	public String getAccgrpid() {
		return accgrpid;
	}

	public void setAccgrpid(String accgrpid) {
		this.accgrpid = accgrpid;
	}

	public String getIsadmin() {
		return isadmin;
	}

	public void setIsadmin(String isadmin) {
		this.isadmin = isadmin;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getAuthstring() {
		return authstring;
	}

	public void setAuthstring(String authstring) {
		this.authstring = authstring;
	}

	public long getLastaccesstime() {
		return lastaccesstime;
	}

	public void setLastaccesstime(long lastaccesstime) {
		this.lastaccesstime = lastaccesstime;
	}

	public void setLogindatetime(long logindatetime) {
		this.logindatetime = logindatetime;
	}

	public void writeData(OutputStream out) throws Exception {
		// This field order is the wire format: readData must read in the same order, and a new
		// field has to be added to both methods.
		CommandFactory.writeString(operatorid, out);
		CommandFactory.writeString(operatorname, out);
		CommandFactory.writeString(accountsetid, out);
		CommandFactory.writeString(accgrpid, out);
		CommandFactory.writeString(isadmin, out);
		CommandFactory.writeString(loginid, out);
		CommandFactory.writeString(authstring, out);
		// Times are sent as decimal strings, so readData parses them back with Long.parseLong.
		CommandFactory.writeString(String.valueOf(logindatetime), out);
		CommandFactory.writeString(String.valueOf(lastaccesstime), out);
	}

	public void readData(InputStream in) throws Exception {
		// readString can return null, so a string field may end up null despite its empty default.
		operatorid = CommandFactory.readString(in);
		operatorname = CommandFactory.readString(in);
		accountsetid = CommandFactory.readString(in);
		accgrpid = CommandFactory.readString(in);
		isadmin = CommandFactory.readString(in);
		loginid = CommandFactory.readString(in);
		authstring = CommandFactory.readString(in);
		// A null or non-numeric time string makes parseLong throw after the earlier fields have
		// already been replaced.
		logindatetime = Long.parseLong(CommandFactory.readString(in));
		lastaccesstime = Long.parseLong(CommandFactory.readString(in));
	}
}
