/*
 * Base class for tp: processor tests. Before the class runs, it turns debug off, sets the dialect
 * from the pool settings, loads actions, triggers and the dbcache list, and snapshots the three
 * servertranscation data files that tests rewrite. After the class, it writes the snapshots back,
 * reloads actions and triggers, and restores debug. Helpers build a user and request commands, run
 * a processor on one request, pull a string or model from the response by index, and add or remove
 * a trigger through ServertranManager.
 */
package com.callebex.tpexp.tpserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.CommandBase;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.server.RequestProcessIF;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpclient.utils.FileUtils;
import com.callebex.tpexp.tpserver.dbcache.DbcacheFactory;
import com.callebex.tpexp.tpserver.transcation.ActionFactory;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * tp:处理器测试的公用部分:按设置连接PostgreSQL,组请求,执行SQL,登记触发
 */
public abstract class TpTestBase {
	/**
	 * Keyed by the resolved file and holding its bytes from before any test ran. Being static, it
	 * is shared by every subclass in the JVM.
	 */
	static HashMap<File,byte[]> datafiles=new HashMap<File,byte[]>();
	static int debug;

	/**
	 * 按发布方式(非调试)使用类路径下servertranscation的数据文件;测试会改写它们,结束后还原
	 */
	@BeforeClass
	public static void keepDatafiles() throws Exception {
		// Saved so restoreDatafiles can put the debug value back.
		debug=DefaultNPParam.debug;
		// Set before the loaders below run, so they read the same classpath files that are
		// snapshotted next.
		DefaultNPParam.debug=0;
		SqlapiFactory.defaultdb=DBConnectPoolFactory.loadSettings().getProperty("defaultdb");
		ActionFactory.loadActions();
		ServertranManager.loadTriggertable();
		DbcacheFactory.loadDbcachelist();
		// If getFileFromJar yields a missing file, readAllBytes throws and the whole class fails
		// in setup.
		for(String name : new String[]{"actions.txt","servertranscation.txt","dbcache.txt"}) {
			File f=FileUtils.getFileFromJar("servertranscation/"+name);
			datafiles.put(f, Files.readAllBytes(f.toPath()));
		}
	}

	@AfterClass
	public static void restoreDatafiles() throws Exception {
		// Files are written back first so the reloads that follow read the original contents.
		for(File f : datafiles.keySet()) Files.write(f.toPath(), datafiles.get(f));
		ActionFactory.loadActions();
		ServertranManager.loadTriggertable();
		DefaultNPParam.debug=debug;
	}

	/**
	 * Operator and account group are fixed to "1". Only the account set varies.
	 */
	protected static TUserinfo user(String accountsetid) {
		TUserinfo ui=new TUserinfo();
		ui.setOperatorid("1");
		ui.setAccountsetid(accountsetid);
		ui.setAccgrpid("1");
		return ui;
	}

	/**
	 * nv alternates name and value. An odd count throws ArrayIndexOutOfBoundsException on the last
	 * name.
	 */
	protected static ParamCommand params(String... nv) {
		ParamCommand pc=new ParamCommand();
		for(int i=0;i<nv.length;i+=2) pc.addParam(nv[i], nv[i+1]);
		return pc;
	}

	protected static DataCommand data(DBTableModel dm) {
		DataCommand dc=new DataCommand();
		dc.setDbmodel(dm);
		return dc;
	}

	/**
	 * The processor's return code is discarded, so callers check the response commands instead,
	 * such as text(resp, 0) being "+OK".
	 */
	protected static ServerResponse run(RequestProcessIF p, TUserinfo ui, String command, CommandBase... cmds) throws Exception {
		ClientRequest req=new ClientRequest(command);
		for(CommandBase c : cmds) req.addCommand(c);
		ServerResponse resp=new ServerResponse();
		p.process(ui, req, resp);
		return resp;
	}

	/**
	 * The cast throws ClassCastException if command i is not a StringCommand, and the same holds
	 * for model with DataCommand.
	 */
	protected static String text(ServerResponse resp, int i) {
		return ((StringCommand) resp.commandAt(i)).getString();
	}

	protected static DBTableModel model(ServerResponse resp, int i) {
		return ((DataCommand) resp.commandAt(i)).getDbmodel();
	}

	/**
	 * 登记一条触发,返回其seqid
	 */
	protected static String addTrigger(String command, String tablename, String eventname,
			String actionname, int execorder, String actionparams) throws Exception {
		// copyStruct gives an empty model with the trigger table's columns, so the appended row is
		// row 0.
		DBTableModel dm=ServertranManager.getTriggerdbmodel().copyStruct();
		dm.appendRow();
		dm.setItemValue(0, "command", command);
		dm.setItemValue(0, "tablename", tablename);
		dm.setItemValue(0, "eventname", eventname);
		dm.setItemValue(0, "actionname", actionname);
		dm.setItemValue(0, "execorder", String.valueOf(execorder));
		dm.setItemValue(0, "actionparams", actionparams);
		ServertranManager.saveModifieddm(dm);
		// seqid is not set here, so the returned value is whatever saveModifieddm left in row 0.
		return dm.getItemValue(0, "seqid");
	}

	protected static void removeTrigger(String seqid) throws Exception {
		DBTableModel dm=ServertranManager.getTriggerdbmodel().copyStruct();
		dm.appendRow();
		dm.setItemValue(0, "seqid", seqid);
		// Status 3 asks for deletion of the row with this seqid. The other columns are left empty.
		dm.setdbStatus(0, 3);
		ServertranManager.saveModifieddm(dm);
	}
}
