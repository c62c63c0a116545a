package com.callebex.tpexp.tpserver.pms.json;

public class ActiveRegReturnJsonModel { // 激活码注册接口返回
	public String retcode;
	public String authfile;
	public String customid;
	public String message;
	public String id_pub;
	public String id_pri;
	public String com_pri;
	public String c51_0001;
	public String c51_0002;
	public String c51_0003;
	public String devpin;
	public String defaultpin;
}
