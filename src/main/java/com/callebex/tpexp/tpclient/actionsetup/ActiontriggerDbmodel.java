/*
 * Holds the server action trigger table and finds which rows fire for a command, table and event.
 * buildIndex groups row numbers by lower-cased event name, and searchRows uses that index to
 * narrow rows before it checks command and table. The index is built lazily on the first search
 * and is then kept as is. addrowbyGson and row2gsonstr turn one row into a JSON object keyed by
 * the column names, and back.
 */
package com.callebex.tpexp.tpclient.actionsetup;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * 服务器动作触发表:命令/表/事件 -> 动作,动作参数(json),执行顺序
 * 命令为空的行对任何命令都触发(非精确匹配时)
 */
public class ActiontriggerDbmodel extends DBTableModel {
	/**
	 * Order matters: buildColumns makes positions 0 (seqid) and 5 (execorder) numeric and the rest
	 * varchar, and titles must line up index for index.
	 */
	static String[] colnames={"seqid","command","tablename","eventname","actionname","execorder","actionparams"};
	static String[] titles={"序号","命令","表名","事件","动作名称","执行顺序","动作参数"};

	//事件名(小写)->行号
	HashMap<String,Vector<Integer>> eventindex=null;

	public ActiontriggerDbmodel() {
		super(buildColumns());
	}

	static Vector<DBColumnDisplayInfo> buildColumns(){
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		for(int i=0;i<colnames.length;i++){
			cols.add(new DBColumnDisplayInfo(colnames[i], i==0 || i==5 ? "number" : "varchar", titles[i]));
		}
		return cols;
	}

	/**
	 * 按事件名重建索引
	 */
	public synchronized void buildIndex() {
		// Builds into a local map and assigns it only at the end, so a search never sees a
		// half-filled index.
		HashMap<String,Vector<Integer>> idx=new HashMap<String,Vector<Integer>>();
		for(int row=0;row<getRowCount();row++){
			// Keys are lower-cased here and in searchRows, so event names match regardless of
			// case.
			String key=getItemValue(row, "eventname").toLowerCase();
			Vector<Integer> rows=idx.get(key);
			if(rows==null){
				rows=new Vector<Integer>();
				idx.put(key, rows);
			}
			rows.add(row);
		}
		eventindex=idx;
	}

	/**
	 * 查找触发行
	 * @param exact true:命令必须相同;false:命令为空或相同
	 * @return 行号,没有时为空数组
	 */
	public synchronized int[] searchRows(String command,boolean exact,String tablename,String eventname) {
		// The index is only built when absent; rows appended later by addrowbyGson are not indexed
		// until buildIndex runs again.
		if(eventindex==null) buildIndex();
		Vector<Integer> rows=eventindex.get(eventname.toLowerCase());
		if(rows==null) return new int[0];
		Vector<Integer> found=new Vector<Integer>();
		for(Integer row : rows){
			String rcommand=getItemValue(row, "command");
			// With exact=false a row with an empty command matches any command: row "" with
			// command "save" is kept, row "load" with command "save" is skipped.
			if(exact ? !rcommand.equals(command) : rcommand.length()>0 && !rcommand.equals(command)) continue;
			// Table names compare ignoring case.
			if(!getItemValue(row, "tablename").equalsIgnoreCase(tablename)) continue;
			found.add(row);
		}
		int[] result=new int[found.size()];
		for(int i=0;i<result.length;i++) result[i]=found.get(i);
		return result;
	}

	/**
	 * 按一行json增加一行,返回行号
	 */
	public int addrowbyGson(String json) {
		// Keys not in colnames are ignored, and missing keys leave that cell unset.
		HashMap<String,String> values=new Gson().fromJson(json, new TypeToken<HashMap<String,String>>(){}.getType());
		int row=getRowCount();
		appendRow();
		for(String colname : colnames){
			String v=values.get(colname);
			if(v!=null) setItemValue(row, colname, v);
		}
		return row;
	}

	public String row2gsonstr(int row) {
		LinkedHashMap<String,String> values=new LinkedHashMap<String,String>();
		for(String colname : colnames){
			values.put(colname, getItemValue(row, colname));
		}
		return new Gson().toJson(values);
	}
}
