/*
 * Holds one monitor plan entry: the bridge it watches, its start condition, the monitored column,
 * the rows per run, an enabled flag and the last computed timestamp.
 */
package com.callebex.npserver.databridge.wrapper;

public class DatabridgeMonitorWrap {

	public int orderno = 0;//处理顺序
	public String planname = "";//计划名称
	public String databridgename = "";//监控数据桥，正在执行的数据桥
	public String startcond = "";//监控期间，满足该条件
	public String monitorcolname = "";
	public String monitorcoltype = "";
	public int maxrowcount = 1;//单个计划最大处理数量
	public int usestatus = 1;//使用状态,0:禁用,1:启用
	public String timestampvalue = "";//从表达式中，计算出来的最大时间
}
