package com.callebex.tpexp.tpserver.pms.json;

public class InactiveReturnJsonModel { // 停用激活码操作
	public String retcode;
	public String message;
}
