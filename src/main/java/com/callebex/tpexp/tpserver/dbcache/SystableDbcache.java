/*
 * Defines a built-in cache over sys_table_cn with four varchar columns. tablename, cnname and memo
 * are searchable, and cnname also gets a pinyin field. The cache is never split by account set.
 * main builds its index once over a pooled connection.
 */
package com.callebex.tpexp.tpserver.dbcache;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

/**
 * 用于检索系统表
 */
public class SystableDbcache extends DbcacheBase{

	/**
	 * Used as the cache name and therefore as the index directory name.
	 */
	public static String cachename="系统表定义";

	public static SystableDbcache createCache() {
		String tablename="sys_table_cn";
		Vector<DBColumnDisplayInfo> colinfos=new Vector<DBColumnDisplayInfo>();
		colinfos.add(new DBColumnDisplayInfo("tablename", "varchar", "表名"));
		colinfos.add(new DBColumnDisplayInfo("cnname", "varchar", "中文名"));
		colinfos.add(new DBColumnDisplayInfo("kinds", "varchar", "类型"));
		colinfos.add(new DBColumnDisplayInfo("memo", "varchar", "备注"));
		DBTableModel dbmodel=new DBTableModel(colinfos);
		HashMap<String,String> searchablecols=new HashMap<String, String>();
		HashMap<String,String> chinesecols=new HashMap<String, String>();
		// The keys are lowercase to match the lowercased column names that addRow looks up.
		searchablecols.put("tablename","tablename");
		searchablecols.put("cnname","cnname");
		searchablecols.put("memo","memo");
		chinesecols.put("cnname","cnname");
		//不区分账套
		return new SystableDbcache(cachename, dbmodel, tablename, searchablecols, chinesecols);
	}
	
	public SystableDbcache(String cachename, DBTableModel dbmodel,
			String tablename, HashMap<String, String> searchablecols,
			HashMap<String, String> chinesecols) {
		// The flag is fixed at "0", so every build and search of this cache uses the "账套0"
		// directory.
		super(cachename,"0", dbmodel, tablename, searchablecols, chinesecols);
	}
	
	public static void main(String[] args) {
		Connection con;
		try {
			//按设置(WEB-INF/serverconfig.properties)连接
			con = DBConnectPoolFactory.getInstance().getConnection();
			con.setAutoCommit(false);
			DbcacheBase cache=SystableDbcache.createCache();
			// Passing null as the account set also leads buildIndex to use "0".
			cache.buildIndex(con,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
