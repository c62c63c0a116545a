/*
 * Carries a batch query result as one shared table model plus a map from Integer keys to lists of
 * row numbers, and serializes the whole object to JSON with Gson.
 */
package com.callebex.npserver.databridge.datasource;

import com.google.gson.Gson;
import com.callebex.np.gui.control.DBTableModel;

import java.util.HashMap;
import java.util.Vector;

/**
 * 批量执行某sql语句，不同参数，返回的记录行
 */
public class Batchparamreturn {
	public DBTableModel dbmodel; //返回的dbmodel

	//sql生成的记录行号，对应每组参数，可能返回多条记录
	public HashMap<Integer, Vector<Integer>> rowmap = new HashMap<Integer, Vector<Integer>>();
	
	public Batchparamreturn() {		
	}
	
	public String toGson() {
		Gson g=new Gson();
		return g.toJson(this);		
	}		
}
