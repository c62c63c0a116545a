package com.callebex.tpexp.tpserver.pms.release;

/**
 * 在线升级的状态
 */
public class ReleaseConfig {
	/** 客户端是否需要重启:"0"不需要 */
	public static String restart_flag = "0";
}
