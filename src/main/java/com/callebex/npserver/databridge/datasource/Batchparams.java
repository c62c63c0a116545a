/*
 * The request side of a batch query: one SQL statement, a list of parameter sets that starts
 * empty, and a row limit that defaults to one, serialized with Gson.
 */
package com.callebex.npserver.databridge.datasource;

import com.google.gson.Gson;
import com.callebex.np.communicate.RecordTrunk;

import java.util.Vector;

/**
 * sql:批量执行的sql语句，多个参数
 * params：每组参数是一个RecordTrunk
 * 
 */
public class Batchparams {	
	public String sql;
	public Vector<RecordTrunk> params=new Vector<RecordTrunk>();
	public int maxrow=1;
	
	public String toGson() {
		Gson g=new Gson();
		return g.toJson(this);		
	}		
}
