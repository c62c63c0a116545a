/*
 * Runs configured server actions around each client request and keeps their configuration in a
 * text file. The static initializer registers a filter with the server and loads the trigger
 * table, which stores one serialized row per line. For each request the filter looks up matching
 * rows by command, table name and event name, builds one action per row, sorts the actions by
 * execution order and runs them in turn, stopping at the first nonzero return code. Client edits
 * are merged into the same table, then reindexed and written back to the file.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.dbcp.DBDebugHelper;
import com.callebex.npserver.server.IServertreateFilter;
import com.callebex.npserver.server.JdbcConnectWraper;
import com.callebex.npserver.server.Server;
import com.callebex.npserver.server.ServerContext;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpclient.actionsetup.ActiontriggerDbmodel;
import com.callebex.tpexp.tpclient.actionsetup.AftertreateEvent;
import com.callebex.tpexp.tpclient.actionsetup.BeforetreateEvent;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpclient.actionsetup.TreateEvent;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

public class ServertranManager {
	/**
	 * Sorts actions by execorder, lowest first. Ties return 0, and Collections.sort is stable, so
	 * equal orders keep the order in which the table search returned them.
	 */
	static class ServerActionComparator implements Comparator {
		public int compareByExecorder(ServerAction o1, ServerAction o2) {
			if (o1.getExecorder() < o2.getExecorder()) {
				return -1;
			} else if (o1.getExecorder() > o2.getExecorder()) {
				return 1;
			} else {
				return 0;
			}
		}

		public int compare(Object o1, Object o2) {
			ServerAction m1 = (ServerAction) o1;
			ServerAction m2 = (ServerAction) o2;
			return compareByExecorder(m1, m2);
		}

	}
	 
	static Category logger=Category.getInstance(ServertranManager.class);
	static ServertranManager instance=null; 
	static ActiontriggerDbmodel triggerTable=null;
	/**
	 * The path is relative to the working directory, and the directory is created only when debug
	 * is 1.
	 */
	static File storeDir=new File("servertranscation" );
	static Server server=null;
	static ServerActionComparator actionComparator;
	static{
		server=Server.getInstance();
		// Registering the filter here means the first use of this class installs the hooks on the
		// server singleton.
		server.addTreatefilter(new ServertranFilter());
		triggerTable=new ActiontriggerDbmodel();
		if (DefaultNPParam.debug==1){
			storeDir.mkdirs();
		}
		// A load failure is only logged, so the class still initializes, with an empty or partly
		// loaded table.
		try {
			loadTriggertable();
		} catch (Exception e) {
			logger.error("error", e);
		}
		actionComparator=new ServerActionComparator();
	}
	/**
	 * The first call forces class initialization, which runs the static block that registers the
	 * filter and loads the table.
	 */
	public static void loadServertranse() { 
		if (instance==null){
			instance=new ServertranManager();
		}
	}
	static class ServertranFilter implements IServertreateFilter{

		/**
		 * Before-event actions receive a null connection, so any database work they do must open
		 * its own connection.
		 */
		public int beforeTreate(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
			BeforetreateEvent evt=new BeforetreateEvent();
			String tablename="";
			int ret=process(null,userinfo, req, resp, tablename, evt);
			if (ret!=0){
				return ret;
			}
			return 0;
		}

		/**
		 * Command handling uses exact command matching, unlike the before and after events, which
		 * match loosely through process.
		 */
		public int treate(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
			String tablename="";
			String command=req.getCommand();
			Vector<ServerAction> actions=findActions(command, true, tablename, "命令处理");//查找匹配指定的命令
			if (actions.size()==0){
				// Returning -1 tells the caller that no configured action handled this command.
				return -1;//表示没有要处理的处理器
			}
			Connection con=null;
			try{
				con=openConnection();
				TreateEvent treateEvt=new TreateEvent();
				for (Iterator<ServerAction> ita=actions.iterator();ita.hasNext();){
					ServerAction action=ita.next();
					int ret= action.process(con, userinfo, req, resp,tablename, treateEvt);
					if (ret==0){
						//什么都不做，处理正常
					}else{
						// The finally block still closes the connection when a chain stops early.
						return ret;//中途停止
					}
				}
				return 0;	//表示正常结束	
			}finally{
				if (con!=null){
					con.close();
				}
			}
			 
			 
		}
		 
		public int afterTreate(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
			AftertreateEvent evt=new AftertreateEvent();
			String tablename="";
			Connection con=null;
			try{
				con=openConnection();
				int ret=process(con,userinfo, req, resp, tablename, evt);
				if (ret==0){
					//正常结束即可
				}else{
					return ret;
				}
				return 0;//正常结束
			}finally {
				if (con!=null){
					con.close();
				}
			}
		}
		
	}
	/**
	 * Runs every action that matches loosely for the event, in execorder. It returns the first
	 * nonzero code and skips the actions after it, or returns 0 when all succeed or none match.
	 */
	public static int process(Connection con,TUserinfo userinfo, ClientRequest req, ServerResponse resp,String tablename,ServerEvent svrevent) throws Exception{
		String command=req.getCommand();
		// Lowercasing only rebinds the parameter, so callers' strings are unchanged. Matching
		// assumes the stored names are lowercase too.
		tablename=tablename.toLowerCase();
		Iterator<ServerAction> ita=null;
		for (ita=findActions(command, false,tablename,svrevent.getEventname().toLowerCase()).iterator();ita.hasNext();){
			ServerAction action=ita.next();
			int ret=action.process(con,userinfo, req, resp,tablename, svrevent);
			if (ret==0){
				//继续
			}else{
				return ret;//指定了一个错处代码
			}
		}
		return 0; 
	}
	public static class Paramclass {
		 /**
		  * actionparams JSON such as {"a":[...]} fills params.
		  */
		 @SerializedName("a")//与ServerAction.param2gson相同
		 public Vector<ActionParam> params;
	}
	
	/**
	 * Each matching row gets a fresh action instance from ActionFactory, so actions do not share
	 * state across requests.
	 */
	static Vector <ServerAction>findActions(String command,boolean exact,String tableName,String eventName ) throws Exception{
		Vector<ServerAction> actions=new Vector<ServerAction>();
		int rows[];
		rows=triggerTable.searchRows(command,exact,tableName,eventName);
		if (rows==null || rows.length==0){
			return actions;
		}
		for (int i=0;i<rows.length;i++){
			String actionname=triggerTable.getItemValue(rows[i], "actionname");
			String execorder=triggerTable.getItemValue(rows[i], "execorder");
			String actionparams=triggerTable.getItemValue(rows[i], "actionparams");
			// A row whose execorder is missing or not numeric runs at order 0. For example, orders
			// "5", "x" and "2" sort as 0, 2, 5.
			int iexecorder=0;
			try {
				iexecorder=Integer.parseInt(execorder);
			}catch (Exception e){}
			ServerAction action=ActionFactory.createActioninstance(actionname);
			
			Paramclass pc;
			Gson gson=new Gson();
			// actionparams is JSON whose "a" field fills Paramclass.params; when it is empty the
			// action keeps the parameters it declares.
			pc=gson.fromJson(actionparams, Paramclass.class);
			
			if (pc!=null){
				action.setParams(pc.params);
			}
			actions.add(action);
			// The order must be set before the sort at the end, which reads it.
			action.setExecorder(iexecorder);
		}
		Collections.sort(actions, actionComparator);
		return actions;
	}
	
	/**
	 * Rewrites the whole file, one row per line, in the same format that loadTriggertable reads
	 * back.
	 */
	public static synchronized void saveTriggertable()throws Exception{
		File f=getTriggerFile();
		PrintWriter pw=null;
		try {
			pw=new PrintWriter(new FileWriter(f));
			for (int i=0;i<triggerTable.getRowCount();i++){
				String rowsg=triggerTable.row2gsonstr(i);
				pw.println(rowsg);
			}
		}finally{
			if (pw!=null){
				pw.close();
			}
		}
	}
	
	/**
	 * Debug mode reads and writes the working-directory copy. Otherwise the file comes from the
	 * jar, and a null result makes loading a no-op.
	 */
	static File getTriggerFile(){
		File  f=null;
		if (DefaultNPParam.debug==1){
			f=new File(storeDir,"servertranscation.txt");
		}else{
			f=FileUtils.getFileFromJar("servertranscation/servertranscation.txt");
		}
		return f;
	}
	
	public static synchronized void loadTriggertable()throws Exception{
		if (triggerTable==null){
			triggerTable=new ActiontriggerDbmodel();  
		}
		
		File f=getTriggerFile();
		if (f==null){
			return;
		}
		BufferedReader br=null;
		try{
			br=new BufferedReader(new FileReader(f));
			String line;
			// Clearing happens only after the file has opened, so a missing file leaves the rows
			// already loaded in place.
			triggerTable.clearAll();
			while ((line=br.readLine())!=null){
				int row=triggerTable.addrowbyGson(line);
				// Status 0 marks loaded rows as unchanged.
				triggerTable.setdbStatus(row,0);				 
			}
		}finally {
			if (br!=null){
				br.close();
			}
			// Running in finally rebuilds the index even when reading fails partway.
			triggerTable.buildIndex();
		}
	}
	
	public static DBTableModel getTriggerdbmodel(){
		return triggerTable;
	}
	

	/**
	 * Linear scan that returns the first row with an equal seqid, or -1.
	 */
	static int findRowBySeqId(String seqId){
		for (int i=0;i<triggerTable.getRowCount();i++){
			String rowseqid=triggerTable.getItemValue(i, "seqid");
			if (rowseqid.equals(seqId)){
				return i;
			}
		}
		return -1;
	} 
	/**
	 * Applies client edits by row status: 1 appends a new row, 2 copies the values into the row
	 * with the same seqid, and 3 removes that row. Rows of status 2 or 3 whose seqid is not found
	 * are skipped and left out of the result. The result lists each applied row, and the table is
	 * then reindexed and saved to the file.
	 */
	public static  synchronized ResultCommand saveModifieddm(DBTableModel modifieddm)throws Exception{
		ResultCommand cmd=new ResultCommand();
		for(int i=0;i<modifieddm.getRowCount();i++){
			int status=modifieddm.getdbStatus(i);
			if (status==1){
				// The seqid is assigned before appending so the stored copy carries it. Because
				// nextSeqId rescans the table, several new rows in one call get increasing ids.
				modifieddm.setItemValue(i, "seqid", nextSeqId());
				int	targetrow=triggerTable.getRowCount();
				triggerTable.appendRecord(modifieddm.getRecordThunk(i));
				triggerTable.setdbStatus(targetrow, 0);
				cmd.addLineResult(triggerTable.getRecordThunk(targetrow));
			}else if (status==2){
				int targetRow=findRowBySeqId(modifieddm.getItemValue(i, "seqid"));
				if (targetRow>=0){
					triggerTable.bindDbmodel(modifieddm,i,targetRow);
					triggerTable.setdbStatus(targetRow, 0);
					cmd.addLineResult(triggerTable.getRecordThunk(targetRow));
				}
			}else if (status==3){
				int targetRow=findRowBySeqId(modifieddm.getItemValue(i, "seqid"));
				if (targetRow>=0){
					triggerTable.removeRow(targetRow);
					// The record is flagged as deleted so the client can drop it from its copy.
					modifieddm.getRecordThunk(i).setDbdeleted(1);
					cmd.addLineResult(modifieddm.getRecordThunk(i));
				}
			}
			 
		}
		triggerTable.buildIndex();
		saveTriggertable();
		return cmd;
	}
	/**
	 * Returns the largest numeric seqid plus one, treating non-numeric ids as 0. For example,
	 * seqids "3", "7" and "abc" give "8", and an empty table gives "1".
	 */
	private static synchronized String nextSeqId() {
		int maxSeq=0;
		for (int i=0;i<triggerTable.getRowCount();i++){
			String item_seqid=triggerTable.getItemValue(i, "seqid");
			int seqid=0;
			try {
				seqid=Integer.parseInt(item_seqid);
			}catch (Exception e1){}
			if (seqid>maxSeq){
				maxSeq=seqid;
			}
		}
		maxSeq++;
		return String.valueOf(maxSeq);
	}
	public static void main(String []v){

	}
	/**
	 * Pooled connections are wrapped with the server context. Actions share one connection per
	 * filter call, and the caller closes it.
	 */
	static Connection openConnection()throws Exception{
		Connection	con=null;
		if (DefaultNPParam.debug==1){
			con=openDebugConnection();
		}else{
			con=DBConnectPoolFactory.getInstance().getConnection();
			con.setAutoCommit(false);//需要手动提交
			ServerContext ctx=ServerContext.getServercontext();
			con=new JdbcConnectWraper(ctx,con);
		}
		return con;
	}
	static Connection openDebugConnection()throws Exception{
		Connection con=null;
		// The SQL Server and PostgreSQL branches return helper connections unchanged, while the
		// Oracle branch below turns off autocommit and wraps the connection.
		if (SqlapiFactory.defaultdb.equals("sqlserver")){
			con=DBDebugHelper.getSqlServerConnection();
		}else if (SqlapiFactory.isPostgreSQL()) {
			con=DBDebugHelper.getNewConFromDriver();
		} else{ 
			String ip=DefaultNPParam.debugdbip;
			String sid=DefaultNPParam.debugdbsid;
			String usrname=DefaultNPParam.debugdbusrname;
			String password=DefaultNPParam.debugdbpasswd;
			// The Oracle branch always uses port 1521 and builds a thin URL from the debug host
			// and SID settings.
			String port="1521";
			String url="jdbc:oracle:thin:@"+ip+":"+port+":"+sid;
			Class.forName("oracle.jdbc.driver.OracleDriver");
			con=DriverManager.getConnection(url,usrname,password);
			con.setAutoCommit(false);//需要手动提交
			ServerContext ctx=ServerContext.getServercontext();
			con=new JdbcConnectWraper(ctx,con);
		}
		 
		return con;
	}
}
