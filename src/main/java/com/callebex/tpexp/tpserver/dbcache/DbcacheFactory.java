/*
 * Keeps an in-memory registry of cache configurations keyed by name, loaded at class
 * initialisation from dbcache.txt, which holds one JSON line per cache. Request processors look
 * caches up through getCache. getDbcachelistmodel exports the configurations sorted by name into a
 * table model, and saveDbcacheList applies edited rows back to the map before saveDbcache rewrites
 * the whole file. Every method that reads or changes the shared map is synchronized on the class.
 */
package com.callebex.tpexp.tpserver.dbcache;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.actionsetup.DbcachelistDbmodel;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * <p>
 * 对本地缓存的管理
 * 所有的缓存配置在启动时加载
 * vector都只是配置
 * </p>
 */
public class DbcacheFactory {
	/**
	 * Orders by String.compareTo on cachename, which compares UTF-16 code units, not pinyin or
	 * locale order.
	 */
	static class CachenameComparator implements Comparator {
		public int compareCachenames(DbcacheBase left, DbcacheBase right) {
			return left.getCachename().compareTo(right.getCachename());
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareCachenames((DbcacheBase) o1,
					(DbcacheBase) o2);
		}
	};
    static Category logger=Category.getInstance(DbcacheFactory.class);
    //缓存配置文件目录，与服务器项目运行目录相关
    static File transactionDir=new File("servertranscation");
    //缓存表
    static HashMap<String,DbcacheBase> caches=new HashMap<String,DbcacheBase>();
    static {
    	// A load failure during class initialisation is only printed; the registry is then empty
    	// or partly filled, and getCache returns null for the missing names.
    	try {
			loadDbcachelist();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * 从文件中加载缓存配置,并不实际建立缓存
     * @throws Exception
     */
	public synchronized static void loadDbcachelist()
			throws Exception {
		File cacheinfofile=getDbcacheFile();
		BufferedReader reader=null;
		try{
			reader=new BufferedReader(new FileReader(cacheinfofile));
			String line;
			while((line=reader.readLine()) != null){
				DbcacheBase dbcache=DbcacheBase.createFromgson(line);
				// If two lines share a name, the later one wins.
				caches.put(dbcache.getCachename(), dbcache);
			}
		}finally{
			if(reader != null)reader.close();
		}
	}

	/**
	 * Rewrites the entire file from the map, sorted by name so the output order is stable.
	 * FileWriter truncates the file before writing.
	 */
	public synchronized static void saveDbcache() throws Exception{
		File cacheinfofile=getDbcacheFile();
		PrintWriter writer=null;
		try {
			writer=new PrintWriter(new FileWriter(cacheinfofile));
			Vector<DbcacheBase> scaches=new Vector<DbcacheBase>();
			for(DbcacheBase cache : caches.values()) {
				scaches.add(cache);
			}
			Collections.sort(scaches, new CachenameComparator());
			for(DbcacheBase cache : scaches) {
				writer.println(cache.togson());
			}
		} finally {
			if(writer != null)writer.close();
		}
	}
    
	static File getDbcacheFile(){
    	File cacheinfofile=null;
    	// In debug mode the file is read relative to the working directory; otherwise it is taken
    	// from the classpath, where a copy out of the jar is kept under the working directory.
    	if(DefaultNPParam.debug == 1){
    		cacheinfofile=new File(transactionDir,"dbcache.txt");
    	}else {
    		//jar运行
    		cacheinfofile=FileUtils.getFileFromJar("servertranscation/dbcache.txt");
    	}
    	return cacheinfofile;
	}
    
	/**
	 * 按名称取得cache,不存在时返回null
	 * @param cachename
	 * @return
	 */
	public synchronized static DbcacheBase getCache(String cachename){
		// Returns null for an unknown name; both processors check for this.
		return caches.get(cachename);
	}
	/**
	 * 返回所有的缓存配置,按cachename排序
	 */
	public synchronized static DbcachelistDbmodel getDbcachelistmodel() {
		DbcachelistDbmodel result=new DbcachelistDbmodel();
		Vector<DbcacheBase> scaches=new Vector<DbcacheBase>();
		for(DbcacheBase cache : caches.values()) {
			scaches.add(cache);
		}
		Collections.sort(scaches, new CachenameComparator());
		int rowid;
		for(DbcacheBase cache : scaches) {
			// The row count before appendRow is the new row's index; with 2 existing rows, rowid
			// is 2.
			rowid=result.getRowCount();
			result.appendRow();
			result.setItemValue(rowid, "cachename", cache.getCachename());
			result.setItemValue(rowid, "tablename", cache.getTablename());
			result.setItemValue(rowid, "params", cache.togson());
			result.setItemValue(rowid, "disaccset", cache.getDisaccset());
			// Status 0 marks each exported row as unchanged, so only rows the client edits come
			// back with status 1, 2 or 3.
			result.setdbStatus(rowid, 0);
		}
		return result;
	}

	/**
	 * 根据传回来的model修改缓存表配置,然后保存
	 * 配置取自每行的params项
	 * @param savedm
	 */
	public synchronized static void saveDbcacheList(DBTableModel savedm) throws Exception {
		DbcacheBase cache;
		for(int rpt=0; rpt < savedm.getRowCount(); rpt++) {
			// Every row's params are parsed whatever its status. Status 1 or 2 puts the
			// configuration under its name, replacing any entry of that name; 3 removes it; any
			// other status is ignored.
			cache=DbcacheBase.createFromgson(savedm.getItemValue(rpt, "params"));
			if(savedm.getdbStatus(rpt) == 1
					|| savedm.getdbStatus(rpt) == 2) {
				caches.put(cache.getCachename(), cache);
			}
			else if(savedm.getdbStatus(rpt) == 3) {
				caches.remove(cache.getCachename());
			}
		}
		// The file is rewritten even when no row changed the map.
		saveDbcache();
	}
	
	public static void main(String[] args) {
		try {
			loadDbcachelist();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
