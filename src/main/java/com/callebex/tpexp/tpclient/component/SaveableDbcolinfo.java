/*
 * A Gson-friendly copy of a column definition (name, type, title) that converts to and from
 * DBColumnDisplayInfo.
 */
package com.callebex.tpexp.tpclient.component;

import com.callebex.np.gui.control.DBColumnDisplayInfo;

/**
 * 可用json保存的列定义
 */
public class SaveableDbcolinfo {
	public String colname;
	public String coltype;
	public String title;

	/**
	 * Copies only name, type and title; any other state of the source column is not kept.
	 */
	public static SaveableDbcolinfo createFromdbcolinfo(DBColumnDisplayInfo colinfo) {
		SaveableDbcolinfo info=new SaveableDbcolinfo();
		info.colname=colinfo.getColname();
		info.coltype=colinfo.getColtype();
		info.title=colinfo.getTitle();
		return info;
	}

	public DBColumnDisplayInfo toDbcolinfo() {
		return new DBColumnDisplayInfo(colname, coltype, title);
	}
}
