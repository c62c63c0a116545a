/*
 * A table model listing server caches, with four varchar columns: cache name, table name, the
 * cache definition as JSON, and the per-account-set flag.
 */
package com.callebex.tpexp.tpclient.actionsetup;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 服务器缓存列表,params为缓存定义的json
 */
public class DbcachelistDbmodel extends DBTableModel {
	public DbcachelistDbmodel() {
		super(buildColumns());
	}

	static Vector<DBColumnDisplayInfo> buildColumns(){
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("cachename", "varchar", "缓存名称"));
		cols.add(new DBColumnDisplayInfo("tablename", "varchar", "表名"));
		// Holds the whole cache definition as JSON text in one cell.
		cols.add(new DBColumnDisplayInfo("params", "varchar", "参数"));
		cols.add(new DBColumnDisplayInfo("disaccset", "varchar", "区分账套"));
		return cols;
	}
}
