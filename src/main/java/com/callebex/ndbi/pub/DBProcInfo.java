/*
 * Carries one procedure or function from the install file to the installer; its SQL is run exactly
 * as stored, and result has only a setter here.
 */
package com.callebex.ndbi.pub;

/**
 * 存储过程或函数:名称、类型(procedure/function)和建立它的SQL
 */
public class DBProcInfo {
	String procname;
	String proctype;
	String sql;
	String result;

	public DBProcInfo(String procname, String proctype, String sql) {
		this.procname = procname;
		this.proctype = proctype;
		this.sql = sql;
	}

	public String getProcname() {
		return procname;
	}

	public String getProctype() {
		return proctype;
	}

	public String getSql() {
		return sql;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
