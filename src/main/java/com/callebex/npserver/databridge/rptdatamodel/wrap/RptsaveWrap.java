/*
 * Holds the name of the table a report saves into; it is empty by default.
 */
package com.callebex.npserver.databridge.rptdatamodel.wrap;

/**
 * 保存表
 */
public class RptsaveWrap {
		
	public String tablename="";
	public RptsaveWrap(){
		
	}
}
