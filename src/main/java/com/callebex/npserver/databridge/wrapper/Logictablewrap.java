/*
 * Groups the database tables that make up one named logical table and looks up tables and column
 * types by table name.
 */
package com.callebex.npserver.databridge.wrapper;

import java.util.Vector;

/**
 * 逻辑表包装
 * 
 */
public class Logictablewrap{
	public String sourcetarget = "";//有源/目标之分
	public String logictablename = "";//逻辑表名称
	public Vector<Dbtablewrap> dbtables = new Vector<Dbtablewrap>();
	
	/**
	 * Matches the table name exactly, while getTable and getColumntype ignore case.
	 */
	public boolean isMembertable(String tablename) {
		for(Dbtablewrap t:dbtables) {
			if(tablename.equals(t.tablename))return true;
		}
		return false;
	}
	
	/** 从逻辑表中找到该列的类型，
	 * @param tablenamecolname 表名.列名
	 * @return 列类型,找不到表时返回null*/
	public String getColumntype(String tablenamecolname) {
		// Splits at the last dot, so "S.ORDERS.ID" gives table "S.ORDERS" and column "ID"; input
		// without a dot makes substring throw.
		int idx = tablenamecolname.lastIndexOf(".");
		String tablename = tablenamecolname.substring(0,idx);
		String colname = tablenamecolname.substring(idx+1);

		for(Dbtablewrap t:dbtables) {
			if(tablename.equalsIgnoreCase(t.tablename)) {
				return t.getColumntype(colname);
			}
		}
		return null;
	}


	public Dbtablewrap getTable(String tablename) {
		for(Dbtablewrap t:dbtables) {
			if(tablename.equalsIgnoreCase(t.tablename)){
				return t;
			}
		}
		return null;
	}
	
	
	public String toString(){
		return "逻辑表:"+logictablename;
	}
}
