/*
 * The outcome of one batch transaction: its name, run and error messages, the table models it
 * returned, and a separate pkdm model.
 */
package com.callebex.npserver.databridge.executor;

import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 执行批事务的结果
 *
 */
public class Ltranresult {
	public String ltranname=""; //事务名称
	public String runmessage=""; //执行信息
	public String errormessage=""; //错误信息，如果成功，则为空
	public Vector<DBTableModel> dbmodels=new Vector<DBTableModel>(); //执行结果返回
	public DBTableModel pkdm;
}
