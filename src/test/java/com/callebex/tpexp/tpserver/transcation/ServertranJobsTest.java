/*
 * Tests the server-action admin processors and ServertranManager: listing registered actions,
 * registering a new one that ActionFactory can still create after a reload, reading an action's
 * parameters as JSON, saving and listing trigger rows, and a command trigger answering during
 * Server.treate. ServertranManager works from loaded tables, so after trigger rows change the
 * tests reload them before looking.
 */
package com.callebex.tpexp.tpserver.transcation;

import static org.junit.Assert.*;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.Server;
import com.callebex.tpexp.tpclient.actionsetup.BeforesaveEvent;
import com.callebex.tpexp.tpserver.TpTestBase;
import com.google.gson.Gson;

import org.junit.Test;

public class ServertranJobsTest extends TpTestBase {

	@Test
	public void listActions() throws Exception {
		ServerResponse resp=run(new ListactionDbprocessor(), user("1"), "tp:查询所有服务器动作");
		assertEquals("+OK", text(resp, 0));
		DBTableModel dm=model(resp, 1);
		int row=dm.searchColumnvalue("actionname", RebuildDbcacheAction.action_name);
		assertTrue(row>=0);
		assertEquals(RebuildDbcacheAction.class.getName(), dm.getItemValue(row, "classname"));
	}

	@Test
	public void newActionSurvivesReload() throws Exception {
		// Registered actions stay after the test, so the name carries the current time to be new
		// on every run; registering the same name twice answers -ERROR.
		String name="测试动作"+System.currentTimeMillis();
		NewactionDbprocessor p=new NewactionDbprocessor();
		ServerResponse resp=run(p, user("1"), "tp:登记新的服务器动作",
				params("actionname", name, "desc", "测试", "classname", RecordeventAction.class.getName()));
		assertEquals("+OK", text(resp, 0));
		resp=run(p, user("1"), "tp:登记新的服务器动作",
				params("actionname", name, "desc", "测试", "classname", RecordeventAction.class.getName()));
		assertTrue(text(resp, 0).startsWith("-ERROR:"));
		ActionFactory.loadActions();
		// After a reload, creating the action by name gives a RecordeventAction, which shows its
		// class name was stored.
		assertTrue(ActionFactory.createActioninstance(name) instanceof RecordeventAction);
	}

	@Test
	public void actionParamsAreReadableAsTriggerParams() throws Exception {
		ServerResponse resp=run(new GetactionparamDbprocessor(), user("1"), "tp:查询服务器动作参数表",
				params("actionname", RebuildDbcacheAction.action_name));
		assertEquals("+OK", text(resp, 0));
		// The second command is JSON that Gson maps onto Paramclass; its first parameter must be
		// the cache-name parameter.
		ServertranManager.Paramclass pc=new Gson().fromJson(text(resp, 1), ServertranManager.Paramclass.class);
		assertEquals(RebuildDbcacheAction.param_cachename, pc.params.get(0).getParamname());
	}

	@Test
	public void saveAndListTriggers() throws Exception {
		// copyStruct gives an empty model with the trigger table's columns; seqid is left empty
		// and read back after the save, so the save writes the new seqid into this model.
		DBTableModel dm=ServertranManager.getTriggerdbmodel().copyStruct();
		dm.appendRow();
		dm.setItemValue(0, "tablename", "tp_t_none");
		dm.setItemValue(0, "eventname", "保存前");
		dm.setItemValue(0, "actionname", RebuildDbcacheAction.action_name);
		dm.setItemValue(0, "execorder", "1");
		ServerResponse resp=run(new SavetriggertableDbprocessor(), user("1"), "tp:保存服务器动作触发表", data(dm));
		assertEquals("+OK", text(resp, 0));
		assertEquals(1, ((ResultCommand) resp.commandAt(1)).getLineresults().size());
		String seqid=dm.getItemValue(0, "seqid");

		// The listing reads the loaded table, so it is reloaded first to include the new row.
		ServertranManager.loadTriggertable();
		resp=run(new ListactiontriggerDbprocessor(), user("1"), "tp:查询所有服务器动作触发表");
		assertEquals("+OK", text(resp, 0));
		int row=model(resp, 1).searchColumnvalue("seqid", seqid);
		assertEquals("tp_t_none", model(resp, 1).getItemValue(row, "tablename"));

		removeTrigger(seqid);
		ServertranManager.loadTriggertable();
		assertEquals(-1, ServertranManager.findRowBySeqId(seqid));
	}

	@Test
	public void commandTriggerRunsInTreateFilter() throws Exception {
		RecordeventAction.register();
		ServertranManager.loadServertranse();
		// An empty table name with command name tp:测试命令 and event 命令处理 makes a command trigger;
		// its 回复 "+OK" becomes the answer, and once the trigger is gone the same command answers
		// -ERROR.
		String seqid=addTrigger("tp:测试命令", "", "命令处理", RecordeventAction.action_name, 1,
				"{\"a\":[{\"paramname\":\"回复\",\"value\":\"+OK\"}]}");
		try {
			ServerResponse resp=Server.getInstance().treate(user("1"), new ClientRequest("tp:测试命令"));
			assertEquals("+OK", text(resp, 0));
		} finally {
			removeTrigger(seqid);
		}
		//没有参数的触发照常执行
		RecordeventAction.fired.clear();
		seqid=addTrigger("", "tp_t_noparams", "保存前", RecordeventAction.action_name, 1, "");
		try {
			// process is called directly with a null connection and must return 0 and log the
			// event even though the trigger's parameter string is empty.
			assertEquals(0, ServertranManager.process(null, user("1"), new ClientRequest("tp:保存单表"), new ServerResponse(),
					"tp_t_noparams", new BeforesaveEvent()));
			assertEquals("[tp_t_noparams:保存前]", RecordeventAction.fired.toString());
		} finally {
			removeTrigger(seqid);
		}
		ServerResponse resp=Server.getInstance().treate(user("1"), new ClientRequest("tp:测试命令"));
		assertTrue(text(resp, 0).startsWith("-ERROR:"));
	}
}
