/*
 * Plain data holder that pairs a SQL statement and its parameter sets with the returned table
 * model and a row limit; it has no behaviour.
 */
package com.callebex.npserver.databridge.datasource;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 同batchparams，返回的dbmodel和batchparams一一对应
 */
public class Batchparamreturnpair {
	public Vector<RecordTrunk> params; //每组参数是一个RecordTrunk
	public String sql; //批量执行的sql语句，多个参数
	public DBTableModel dbmodel; //返回的dbmodel
	public int maxrow; //记录返回数	
}
