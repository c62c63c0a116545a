/*
 * Runs the generic tp server processors against real tables: single-table and master/detail saves
 * with before- and after-save triggers, sequence numbers, class queries by parent code, tree
 * filling, and system options chosen by account set. All rows the tests create use table names
 * starting with tpt or sysids from 990000 to 990099. clean runs before and after every test,
 * removing those rows and clearing RecordeventAction.fired, so each test starts with an empty
 * event log.
 */
package com.callebex.tpexp.tpserver.server;

import static com.callebex.npserver.server.Webapptestkit.sql;
import static org.junit.Assert.*;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpserver.TpTestBase;
import com.callebex.tpexp.tpserver.dbcache.DbcacheFactory;
import com.callebex.tpexp.tpserver.dbcache.SystableDbcache;
import com.callebex.tpexp.tpserver.transcation.RebuildDbcacheAction;
import com.callebex.tpexp.tpserver.transcation.RecordeventAction;

import java.sql.Connection;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerJobsTest extends TpTestBase {

	@Before
	@After
	public void clean() throws Exception {
		sql("delete from sys_table_cn where tablename like 'tpt%'");
		// Detail rows go first because they point at master rows by sysid.
		sql("delete from t_pub_ddl_dtl where sysid between 990000 and 990099");
		sql("delete from t_pub_ddl where sysid between 990000 and 990099");
		RecordeventAction.fired.clear();
	}

	/**
	 * Builds an empty sys_table_cn model with tablename as key; kinds and memo stay empty in every
	 * test.
	 */
	static DBTableModel systable() {
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		for(String c : new String[]{"tablename","cnname","kinds","memo"}) cols.add(new DBColumnDisplayInfo(c, "varchar"));
		cols.get(0).setIspk(true);
		return new DBTableModel(cols);
	}

	static void addSystable(String tablename, String cnname) throws Exception {
		sql("insert into sys_table_cn(tablename,cnname) values(?,?)", tablename, cnname);
	}

	@Test
	public void saveSingletableWithTriggers() throws Exception {
		RecordeventAction.register();
		// The recorder gets no 回复 value, so it adds no command and the ResultCommand stays second
		// in the answer; the after-save trigger passes the systable cache name to
		// RebuildDbcacheAction.
		String before=addTrigger("", "sys_table_cn", "保存前", RecordeventAction.action_name, 1, "{\"a\":[]}");
		String after=addTrigger("", "sys_table_cn", "保存后", RebuildDbcacheAction.action_name, 1,
				"{\"a\":[{\"paramname\":\""+RebuildDbcacheAction.param_cachename+"\",\"value\":\""+SystableDbcache.cachename+"\"}]}");
		try {
			DBTableModel dm=systable();
			dm.appendRow();
			dm.setItemValue(0, "tablename", "tpt_single");
			dm.setItemValue(0, "cnname", "测试单表保存");
			ServerResponse resp=run(new SavesingtableDbprocessor(), user("1"), "tp:保存单表",
					params("tablename", "sys_table_cn", "viewname", "sys_table_cn"), data(dm));
			assertEquals("+OK", text(resp, 0));
			assertEquals(0, ((ResultCommand) resp.commandAt(1)).getResult());
			// Only the before-save trigger uses the recorder, so one event is logged although two
			// triggers fired.
			assertEquals("[sys_table_cn:保存前]", RecordeventAction.fired.toString());
			//保存后动作重建了缓存
			DBTableModel found=DbcacheFactory.getCache(SystableDbcache.cachename).doSearch("测试单表", 100, null, "0");
			assertEquals("tpt_single", found.getItemValue(0, "tablename"));
		} finally {
			// Triggers are removed even after a failure, or they would keep firing on later saves
			// to the same table.
			removeTrigger(before);
			removeTrigger(after);
		}
	}

	@Test
	public void saveMasterDetailWithTriggers() throws Exception {
		RecordeventAction.register();
		// The before-save trigger is on the master table and the after-save trigger on the detail
		// table, so the log shows the master's event first and the detail's second.
		String before=addTrigger("", "t_pub_ddl", "保存前", RecordeventAction.action_name, 1, "{\"a\":[]}");
		String after=addTrigger("", "t_pub_ddl_dtl", "保存后", RecordeventAction.action_name, 1, "{\"a\":[]}");
		try {
			Vector<DBColumnDisplayInfo> mcols=new Vector<DBColumnDisplayInfo>();
			mcols.add(new DBColumnDisplayInfo("sysid", "number"));
			mcols.add(new DBColumnDisplayInfo("keyword", "varchar"));
			mcols.get(0).setIspk(true);
			DBTableModel master=new DBTableModel(mcols);
			master.appendRow();
			master.setItemValue(0, "sysid", "990001");
			master.setItemValue(0, "keyword", "tp测试");
			Vector<DBColumnDisplayInfo> dcols=new Vector<DBColumnDisplayInfo>();
			dcols.add(new DBColumnDisplayInfo("sysdtlid", "number"));
			dcols.add(new DBColumnDisplayInfo("sysid", "number"));
			dcols.add(new DBColumnDisplayInfo("ddlvalue", "varchar"));
			dcols.get(0).setIspk(true);
			// sysdtlid is never set; the column names t_pub_ddl_dtl_seq as its sequence, from
			// which the save fills the key.
			dcols.get(0).setSeqname("t_pub_ddl_dtl_seq");
			DBTableModel detail=new DBTableModel(dcols);
			detail.appendRow();
			detail.setItemValue(0, "sysid", "990001");
			detail.setItemValue(0, "ddlvalue", "细单");
			ServerResponse resp=run(new SaveMdDbprocessor(), user("1"), "tp:保存总单细单",
					params("mastertablename", "t_pub_ddl", "detailtablename", "t_pub_ddl_dtl"), data(master), data(detail));
			assertEquals("+OK", text(resp, 0));
			assertEquals(0, ((ResultCommand) resp.commandAt(1)).getResult());
			// The save answers one ResultCommand per data command, master first, then detail.
			assertEquals(0, ((ResultCommand) resp.commandAt(2)).getResult());
			assertEquals("[t_pub_ddl:保存前, t_pub_ddl_dtl:保存后]", RecordeventAction.fired.toString());
			// Reading the detail value back by the master keyword through t_ddl_all_v shows that
			// both rows were stored and linked by sysid.
			resp=run(new QueryclassDbprocessor(), user("1"), "tp:由上级分类代码查询",
					params("viewname", "t_ddl_all_v", "parentcode", "tp测试", "codecolname", "keyword"));
			assertEquals("细单", model(resp, 1).getItemValue(0, "ddlvalue"));
		} finally {
			removeTrigger(before);
			removeTrigger(after);
		}
	}

	@Test
	public void genSequence() throws Exception {
		GensequenceDbprocessor p=new GensequenceDbprocessor();
		// The second call with the same parameters must give a larger seqid; the step size is not
		// checked.
		ServerResponse resp=run(p, user("1"), "tp:通用取序号", params("seqname", "t_pub_ddl_seq", "tablename", "t_pub_ddl", "pkcolumn", "sysid"));
		assertEquals("+OK", text(resp, 0));
		long first=Long.parseLong(((ParamCommand) resp.commandAt(1)).getValue("seqid"));
		resp=run(p, user("1"), "tp:通用取序号", params("seqname", "t_pub_ddl_seq", "tablename", "t_pub_ddl", "pkcolumn", "sysid"));
		assertTrue(Long.parseLong(((ParamCommand) resp.commandAt(1)).getValue("seqid"))>first);
	}

	@Test
	public void queryClassByParentcode() throws Exception {
		// Of the three seeded rows, parent code tpt_a must match two, tpt_a01 among them.
		addSystable("tpt_a", "甲");
		addSystable("tpt_a01", "甲一");
		addSystable("tpt_b", "乙");
		ServerResponse resp=run(new QueryclassDbprocessor(), user("1"), "tp:由上级分类代码查询",
				params("viewname", "sys_table_cn", "parentcode", "tpt_a", "codecolname", "tablename"));
		assertEquals("+OK", text(resp, 0));
		DBTableModel dm=model(resp, 1);
		assertEquals(2, dm.getRowCount());
		assertTrue(dm.searchColumnvalue("tablename", "tpt_a01")>=0);
	}

	@Test
	public void fillTree() throws Exception {
		addSystable("tpt_a", "甲");
		addSystable("tpt_a01", "甲一");
		addSystable("tpt_a0101", "甲一一");
		addSystable("tpt_b", "乙");
		DBTableModel tree=systable();
		tree.appendRow();
		// Only tpt_a01 is sent; the answer must also hold its parent tpt_a and its child
		// tpt_a0101, three rows in all, with pkcol and codecol both on tablename.
		tree.setItemValue(0, "tablename", "tpt_a01");
		ServerResponse resp=run(new FilltreeDbprocessor(), user("1"), "tp:填写完整树",
				params("tablename", "sys_table_cn", "pkcol", "tablename", "codecol", "tablename"), data(tree));
		assertEquals("+OK", text(resp, 0));
		DBTableModel dm=model(resp, 1);
		assertEquals(3, dm.getRowCount());
		assertTrue(dm.searchColumnvalue("tablename", "tpt_a")>=0);
		assertTrue(dm.searchColumnvalue("tablename", "tpt_a0101")>=0);
	}

	@Test
	public void systemOptionsOfAccountsetOrDefault() throws Exception {
		// The same keyword has a row with a null account set and a row for set 7, so user 7 gets
		// its own value and user 8 gets the row with the null set.
		sql("insert into t_pub_ddl(sysid,keyword,accountsetid) values(990011,'tp选项',null)");
		sql("insert into t_pub_ddl_dtl(sysdtlid,sysid,ddlvalue) values(990011,990011,'全部')");
		sql("insert into t_pub_ddl(sysid,keyword,accountsetid) values(990012,'tp选项',7)");
		sql("insert into t_pub_ddl_dtl(sysdtlid,sysid,ddlvalue) values(990012,990012,'账套7')");
		SysddlDbprocess p=new SysddlDbprocess();
		ServerResponse resp=run(p, user("7"), "Smart:查询系统选项", new StringCommand("tp选项"));
		assertEquals("+OK", text(resp, 0));
		assertEquals("账套7", model(resp, 1).getItemValue(0, "ddlvalue"));
		resp=run(p, user("8"), "Smart:查询系统选项", new StringCommand("tp选项"));
		assertEquals("全部", model(resp, 1).getItemValue(0, "ddlvalue"));
		//取不到连接时答错误
		resp=run(new SysddlDbprocess() {
			protected Connection getConnection() throws Exception {
				throw new Exception("无连接");
			}
		}, user("7"), "Smart:查询系统选项", new StringCommand("tp选项"));
		assertEquals("-Error:无连接", text(resp, 0));
	}
}
