/*
 * Connection-pool settings with defaults set on the fields; createDefault returns a preset for an
 * Oracle thin URL with a validation query.
 */
package com.callebex.npserver.databridge.datasource;

public class DbconnectpoolWrap {
	public String connectpoolname ="";
	public String url="";
	public String username="";
	public String passwordx="";
	public int maxactive = 100;
	public int maxidle = 10;
	public int maxwait = 10000;
	public boolean testonborrow = false;
	public boolean testonreturn = false;
	
	/**
	 * 校验语句
	 */
	public String validationquery = "";

	
	/**
	 * Differs from the plain field defaults in maxidle (30 instead of 10), testonborrow (true) and
	 * the validation query; passwordx stays empty.
	 */
	public static DbconnectpoolWrap createDefault() {
		DbconnectpoolWrap w=new DbconnectpoolWrap();
		w.connectpoolname="未命名";
		w.url="jdbc:oracle:thin:@203.0.113.1:1521:orcl";
		w.username="username";
		w.maxactive = 100;
		w.maxidle = 30;
		w.maxwait = 10000;
		w.testonborrow = true;
		w.testonreturn = false;
		w.validationquery = "select 1 from dual";
		return w;
	}
	
}
