/*
 * Keeps a static in-memory table of server actions, with name, description and class name, which
 * is filled at class initialisation from actions.txt, one JSON object per line. In debug mode that
 * file lives in a servertranscation directory under the working directory; otherwise
 * FileUtils.getFileFromJar resolves it. newAction checks the name index for duplicates, appends a
 * row and rewrites the whole file. createActioninstance looks up a name in the same index and
 * instantiates the named class reflectively. All state is static and shared by every caller.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.google.gson.Gson;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 动作管理器
 * 在服务器端
 *
 */
public class ActionFactory {
	/**
	 * The one shared table; getAllactions hands it out and the listing processor copies it before
	 * sending.
	 */
	static DBTableModel actionTable;
	static File dataDir = null;
	/**
	 * The index key: rows are found by actionname alone.
	 */
	static String[] indexColumns = {"actionname"};

	/**
	 * The Gson shape of one line in actions.txt; each field name becomes a JSON key.
	 */
	public static class Saveclass {
		public String actionname;
		public String desc;
		public String classname;
	}
	
	static{
		// The columns must exist before the table is built, and the table must exist before
		// loadActions fills it.
		Vector<DBColumnDisplayInfo> cols =  buildColumns();
		actionTable = new DBTableModel(cols);
		
		dataDir = new File("servertranscation");
		// The directory is only created in debug mode, because only then is the file read from and
		// written to it.
		if(DefaultNPParam.debug==1)
			dataDir.mkdirs();	// 数据目录
		loadActions();
	}
	/**
	 * Rewrites the file from scratch (FileWriter without append), one JSON line per row in table
	 * order. Write errors are logged and swallowed, so callers never see them.
	 */
	public static void saveActions(){
		File saveFile = null;
		if(DefaultNPParam.debug==1){
			saveFile= new File(dataDir,"actions.txt");
	     }else{
	    	 saveFile =  FileUtils.getFileFromJar("servertranscation/actions.txt");
	    	
	     }
		PrintWriter os = null;
		try {
			os = new PrintWriter(new FileWriter(saveFile));
			for(int i=0;i<actionTable.getRowCount();i++){
				Saveclass save = new Saveclass();
				save.actionname = actionTable.getItemValue(i, "actionname");
				save.desc = actionTable.getItemValue(i, "desc");
				save.classname = actionTable.getItemValue(i, "classname");
				// For example {"actionname":"x","desc":"y","classname":"z"}; by default Gson
				// leaves out fields that are null.
				os.println(new Gson().toJson(save));
				
			}
		} catch (Exception e) {
			Category.getInstance(ActionFactory.class).error("Error", e);
			return ;
		}finally{
			if(os!=null)os.close();
		}
	}
	
	/**
	 * 根据动作名称创建实例对象
	 * @param actionname
	 * @return
	 * @throws Exception
	 */
	public static ServerAction createActioninstance(String actionname) throws Exception{
		String[] indexargs = new String[]{actionname};
		int[] rows = actionTable.searchByindex(indexargs);
		// A null result means the name is not indexed. When rows are found, only the first match
		// is used.
		if(rows==null){
			throw new Exception("找不到服务器动作\""+actionname+"\"的定义");
		}
		int row= rows[0];
		String classname = actionTable.getItemValue(row, "classname");
		// Loads without initialising the class (false), so the type check below runs before any of
		// its static initialisers.
		Class<?> loaded = Class.forName(classname, false, ActionFactory.class.getClassLoader());
		if(!ServerAction.class.isAssignableFrom(loaded)){
			throw new Exception("服务器动作\""+actionname+"\"的类\""+classname+"\"不是ServerAction");
		}
		Class<? extends ServerAction> c = loaded.asSubclass(ServerAction.class);
		// Needs a public no-argument constructor. Each call returns a new instance, so parameter
		// values set on one instance are not seen by another.
		return c.newInstance();
	}

	public static void loadActions(){
		// Cleared first so that a reload does not duplicate rows. A missing file leaves the table
		// empty.
		actionTable.clearAll();
		File f = null;
		if(DefaultNPParam.debug==1)
			f = new File(dataDir,"actions.txt");
		else{
			f = FileUtils.getFileFromJar("servertranscation/actions.txt") ;
		}
			
		if(!f.exists()){
			return ;
		}
		
		BufferedReader br= null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			String line=null;
			while((line=br.readLine())!=null){
				// A line that fails to parse or to be applied is printed and skipped; the lines
				// after it still load.
				try {
					Saveclass cls =   new Gson().fromJson(line,Saveclass.class);
					int row = actionTable.getRowCount();
					actionTable.appendRow();
					actionTable.setItemValue(row, "actionname", cls.actionname);
					actionTable.setItemValue(row, "desc", cls.desc);
					actionTable.setItemValue(row, "classname", cls.classname);
					actionTable.getRecordThunk(row).createTmppkid();
//					需要设置状态为清洁状态
					actionTable.setdbStatus(row, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} catch (Exception e) {
			Category.getInstance(ActionFactory.class).error("Error", e);
		}
	
		
		// Indexes every loaded row; createActioninstance and newAction search through this index.
		actionTable.createIndex(indexColumns);
		
	}
	
	/**
	 * 新建一个动作
	 * @param actionname
	 * @param desc
	 * @param classname
	 * @throws Exception 如 果有重复的动作名，抛出异常
	 */
	public static void newAction(String actionname, String desc,
			String classname) throws Exception {
		String[] indexargs = new String[]{actionname};
		int[] rows = actionTable.searchByindex(indexargs);
		// A duplicate name is rejected before any change, so the table and the file stay as they
		// were.
		if(rows!=null&&rows.length>0){
			throw new Exception("已存在动作名称\""+actionname+"\"，动作名不能重复");
		}
		int row = actionTable.getRowCount();
		actionTable.appendRow();
		actionTable.setItemValue(row, "actionname", actionname);
		actionTable.setItemValue(row, "desc", desc);
		actionTable.setItemValue(row, "classname", classname);
		// Only the new row is added to the index, which is enough for a later newAction with the
		// same name to be caught.
		actionTable.createIndex(indexColumns,row);
		// 保存一下
		saveActions();
	}

	static Vector<DBColumnDisplayInfo> buildColumns(){
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo dc = null;
		dc = new DBColumnDisplayInfo("actionname", "varchar", "动作名称");
		cols.add(dc);	
		dc = new DBColumnDisplayInfo("desc", "varchar", "描述");
		cols.add(dc);
		dc = new DBColumnDisplayInfo("classname", "varchar", "类名");
		cols.add(dc);
		return cols;
	}
	
	public static void main(String[] args) {

	}
	
	

	public static DBTableModel getAllactions() {
		return actionTable;
	}

}
