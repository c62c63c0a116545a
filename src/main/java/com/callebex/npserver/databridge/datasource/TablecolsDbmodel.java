/*
 * Fixed-layout table model that lists the columns of one table, holding name, display name, type,
 * precision and scale as five varchar columns.
 */
package com.callebex.npserver.databridge.datasource;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * show columns of tablename
 *
 */
public class TablecolsDbmodel extends DBTableModel {
	public TablecolsDbmodel() {
		super(buildColumns());
	}
	
	/**
	 * These keys match what DBColumnInfo.createDbtablecols reads, and it parses precision and
	 * scale from this text. Only the first two columns get an explicit width of 100.
	 */
	static Vector<DBColumnDisplayInfo> buildColumns() {
		Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo dbdi= new DBColumnDisplayInfo("colname","varchar","列名");
		dbdi.setTablecolumnwidth(100);
		v.add(dbdi);
		
		dbdi= new DBColumnDisplayInfo("cnname","varchar","中文列名");
		dbdi.setTablecolumnwidth(100);
		v.add(dbdi);
		
		dbdi= new DBColumnDisplayInfo("coltype","varchar","类据类型");
		v.add(dbdi);
		
		dbdi= new DBColumnDisplayInfo("precision","varchar","精度");
		v.add(dbdi);
		
		dbdi= new DBColumnDisplayInfo("scale","varchar","小数位");
		v.add(dbdi);
		return v;
		
	}
	
}
