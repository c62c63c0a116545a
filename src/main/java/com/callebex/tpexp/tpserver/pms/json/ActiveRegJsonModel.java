package com.callebex.tpexp.tpserver.pms.json;

public class ActiveRegJsonModel { // 激活码注册接口输入
	public String regcode;
	public String keycode;
	public String refentseqno; // 企业递增流水
	public String customname;
	public String registrant;
	public String registphone;
	public String email;
	public String provinceid;
	public String cityid;
	public String address;
	public String productopcode;
	public String lictype;
	public String baseborad; // 基板信息
}
