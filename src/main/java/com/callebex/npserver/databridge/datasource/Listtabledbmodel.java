/*
 * Fixed-layout table model for listing tables, with two varchar columns (tablename and cnname),
 * each 200 wide.
 */
package com.callebex.npserver.databridge.datasource;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class Listtabledbmodel extends DBTableModel {

	public Listtabledbmodel() {
		super(buildColumns());
	}
	
	/**
	 * This is static because its result is passed to super(...), which runs before any instance
	 * state exists.
	 */
	static Vector<DBColumnDisplayInfo> buildColumns() {
		Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo dbdi= new DBColumnDisplayInfo("tablename","varchar","表名");
		dbdi.setTablecolumnwidth(200);
		v.add(dbdi);
		
		dbdi= new DBColumnDisplayInfo("cnname","varchar","中文表名");
		dbdi.setTablecolumnwidth(200);
		v.add(dbdi);
		return v;
	}
}
