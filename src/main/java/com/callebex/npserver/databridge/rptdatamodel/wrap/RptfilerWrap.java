/*
 * Holds filter settings: a row limit, off by default with a count of 100, and an expression.
 */
package com.callebex.npserver.databridge.rptdatamodel.wrap;

/**
 * 过滤处理，比如保留多少行等规则
 */
public class RptfilerWrap {

	public boolean usekeeprow = false;
	public int keeprowcount=100;
	public String filterexpr = "";
	public RptfilerWrap() {
	}

}
