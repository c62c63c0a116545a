/*
 * A plain data holder for one cache definition; its public field names become the JSON keys, and
 * cols holds column definitions in saveable form.
 */
package com.callebex.tpexp.tpclient.actionsetup;

import com.callebex.tpexp.tpclient.component.SaveableDbcolinfo;

import java.util.HashMap;
import java.util.Vector;

/**
 * 缓存定义的json保存格式,dbcache.txt每行一个
 */
public class DbcacheSaveclass {
	public String cachename;
	public String tablename;
	public String disaccset;
	/**
	 * Starts as an empty Vector so code building a definition can add columns directly.
	 */
	public Vector<SaveableDbcolinfo> cols=new Vector<SaveableDbcolinfo>();
	public HashMap<String,String> searchablecols;
	public HashMap<String,String> chinesecols;
}
