/*
 * Gson wrapper for a list of index descriptions; createIndexfromgson parses JSON into the wrapper
 * and returns its list, which is null when the JSON has no indexes field.
 */
package com.callebex.npserver.databridge.ltran;

import com.google.gson.Gson;

import java.util.Vector;

/**
 * 解析远程返回的json字符串
 *
 */
public class Dbindexwrap {
	public Vector<DBIndexinfo> indexes=null;
	public String toGson(){
		Gson g=new Gson(); 
		return g.toJson(this);
	}
	
	public static Vector<DBIndexinfo> createIndexfromgson(String s) {
		Gson g=new Gson(); 
		Dbindexwrap dbi=g.fromJson(s, Dbindexwrap.class);
		return dbi.indexes;
	}
	
}
