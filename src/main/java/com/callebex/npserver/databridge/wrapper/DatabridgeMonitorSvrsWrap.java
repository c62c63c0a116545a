/*
 * Holds the list of monitor services; toString gives a fixed label for display.
 */
package com.callebex.npserver.databridge.wrapper;

import java.util.Vector;

/**
 * 数据桥监控服务器清单
 *
 */
public class DatabridgeMonitorSvrsWrap {

	public Vector<DatabridgeMonitorSvrWrap> mservers = new Vector<DatabridgeMonitorSvrWrap>(); 
	
	public String toString(){
		return "数据桥监控服务器";
	}
}
