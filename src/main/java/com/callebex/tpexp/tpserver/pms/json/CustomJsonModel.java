package com.callebex.tpexp.tpserver.pms.json;

/**
 * 用户信息
 */

public class CustomJsonModel {
	public String customname;
	public String provinceid;
	public String cityid;
	public String address;
}
