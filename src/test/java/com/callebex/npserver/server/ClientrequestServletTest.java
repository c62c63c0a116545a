/*
 * Sends client commands over HTTP to the web app started by Webapptestkit and checks the replies.
 * setUp inserts three operators in account set 990001, clears the current operator, starts the
 * server and logs the first admin in once; most tests share that authstring. A request is a
 * ClientRequest plus an optional ParamCommand built from name/value pairs. A reply carries a
 * status string, +OK or -ERROR:..., and further commands read by index. tearDown removes the
 * operators and their report and online-site rows.
 */
package com.callebex.npserver.server;

import static com.callebex.npserver.server.Webapptestkit.*;
import static org.junit.Assert.*;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.MD5Helper;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.server.largequery.LargequeryInfo;
import com.callebex.npserver.server.largequery.Sql2file;
import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 各命令经HTTP由ClientrequestServlet处理(PostgreSQL按serverconfig.properties,无授权文件即授权无效)
 */
public class ClientrequestServletTest {
	/**
	 * Session of srvtest_admin from setUp; tests needing another operator log in on their own.
	 */
	static String adminauth;

	@BeforeClass
	public static void setUp() throws Exception {
		// Deletes leftovers first so the inserts don't collide with rows left by an earlier run.
		sql("delete from np_op where operatorid like 'srvtest%'");
		// Passwords are stored as MD5 hex; the fourth column is 1 for the admins and 0 for the
		// user, which login returns as isadmin.
		sql("insert into np_op values('srvtest_admin','测试管理员','" + MD5Helper.MD5("a1") + "','1',990001)");
		sql("insert into np_op values('srvtest_user','测试操作员','" + MD5Helper.MD5("u1") + "','0',990001)");
		sql("insert into np_op values('srvtest_admin2','测试管理员2','" + MD5Helper.MD5("a2") + "','1',990001)");
		TUserinfo.setCurrentoperator(null);
		Webapptestkit.start();
		adminauth = login("srvtest_admin", "a1").getValue("authstring");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		sql("delete from np_op where operatorid like 'srvtest%'");
		sql("delete from t_sys_bireport where accountsetid=990001");
		sql("delete from t_sys_online_site where operatorid like 'srvtest%'");
	}

	/**
	 * Each request is stamped with auth; an empty string is used for login and for calls meant to
	 * be refused.
	 */
	static ServerResponse send(String auth, ClientRequest req) throws Exception {
		req.setAuthstring(auth);
		return SendHelper.sendRequest(req);
	}

	/**
	 * nv alternates names and values; with no pairs, no ParamCommand is added.
	 */
	static ClientRequest request(String command, String... nv) {
		ClientRequest req = new ClientRequest(command);
		if (nv.length > 0) {
			ParamCommand p = new ParamCommand();
			for (int i = 0; i < nv.length; i += 2)
				p.addParam(nv[i], nv[i + 1]);
			req.addCommand(p);
		}
		return req;
	}

	static ParamCommand login(String op, String pw) throws Exception {
		// On success element 1 is the ParamCommand holding authstring, loginid, isadmin and
		// accountsetid.
		ServerResponse resp = send("", request("系统管理员登陆", "operatorid", op, "password", pw));
		assertEquals("+OK", resp.getCommand());
		return (ParamCommand) resp.commandAt(1);
	}

	@Test
	public void login() throws Exception {
		ParamCommand p = login("srvtest_user", "u1");
		assertEquals("0", p.getValue("isadmin"));
		assertEquals("990001", p.getValue("accountsetid"));
		// authstring = operatorid.登录毫秒数+随机数, 随机数不能猜
		String auth = p.getValue("authstring");
		// Skips the operator id, the dot and 13 millisecond digits; the random part left must
		// exceed 10^9.
		assertTrue(auth, Long.parseLong(auth.substring("srvtest_user.".length() + 13)) > 1000000000L);
		// loginid is the seqid of the new online-site row.
		assertEquals("srvtest_user", value("select operatorid from t_sys_online_site where seqid=" + p.getValue("loginid")));
		// A wrong password and a call without login must both be refused.
		assertTrue(send("", request("系统管理员登陆", "operatorid", "srvtest_user", "password", "x")).getCommand()
				.startsWith("-ERROR:"));
		assertTrue(send("", request("平台:下载模块插件jar文件")).getCommand().startsWith("-ERROR:没有登录"));
	}

	@Test
	public void ping() throws Exception {
		ServerResponse resp = send(adminauth, request(Server.PING_COMMAND));
		assertEquals("+OK", resp.getCommand());
		// Ping answers with a StringCommand "0" at index 1.
		assertEquals("0", ((StringCommand) resp.commandAt(1)).getString());
	}

	@Test
	public void largequery() throws Exception {
		// startrow 0, maxrowcount 0 and an empty pool name; element 1 of the reply carries the
		// jobid.
		ServerResponse resp = send(adminauth, request("np:大数据量查询", "sql",
				"select operatorid,operatorname from np_op where operatorid like 'srvtest%' order by operatorid",
				"mdehideinfo", "", "startrow", "0", "maxrowcount", "0", "connectpoolname", ""));
		assertEquals("+OK", resp.getCommand());
		String jobid = ((ParamCommand) resp.commandAt(1)).getValue("jobid");
		// 别的操作员不能查看或结束这个查询
		String otherauth = login("srvtest_admin2", "a2").getValue("authstring");
		assertTrue(send(otherauth, request("np:大数据量查询状态", "jobid", jobid, "startpos", "0")).getCommand().startsWith("-ERROR:"));
		assertTrue(send(otherauth, request("np:大数据量查询结束", "jobid", jobid)).getCommand().startsWith("-ERROR:"));
		// Polls with startpos set to the bytes received so far; a chunk comes as a BinfileCommand
		// at index 2, and the loop ends once finished is "true".
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int pos = 0;
		for (boolean finished = false; !finished;) {
			if (resp.getCommandcount() > 2) {
				byte[] b = ((BinfileCommand) resp.commandAt(2)).getBindata();
				data.write(b);
				pos += b.length;
			}
			finished = "true".equals(((ParamCommand) resp.commandAt(1)).getValue("finished"));
			if (!finished)
				resp = send(adminauth, request("np:大数据量查询状态", "jobid", jobid, "startpos", String.valueOf(pos)));
			assertEquals("+OK", resp.getCommand());
		}
		// The joined bytes are a compressed stream read with InflaterInputStream: a DBTableModel
		// header, then RecordTrunk rows until EOF, with operatorid in column 0.
		InputStream in = new InflaterInputStream(new ByteArrayInputStream(data.toByteArray()));
		new DBTableModel(new Vector()).readData(in);
		Vector<String> ops = new Vector<String>();
		try {
			while (true) {
				RecordTrunk r = new RecordTrunk(0);
				r.readData(in);
				ops.add((String) r.get(0));
			}
		} catch (EOFException e) {
		}
		// Sorted by id, srvtest_admin2 comes before srvtest_user.
		assertEquals("[srvtest_admin, srvtest_admin2, srvtest_user]", ops.toString());
		assertEquals("+OK", send(adminauth, request("np:大数据量查询结束", "jobid", jobid)).getCommand());
		// Ending an unknown jobid is an error.
		assertTrue(send(adminauth, request("np:大数据量查询结束", "jobid", "x")).getCommand().startsWith("-ERROR:"));
	}

	/** 查询结束时结果文件已写完(压缩流已关闭),此后文件不再变长 */
	@Test
	public void largequeryFileCompleteWhenFinished() throws Exception {
		// Runs Sql2file on a pooled connection and records the file length in the finish callback;
		// if the stream were still open at that point, the two lengths would differ.
		final File f = File.createTempFile("sql2file", ".dat");
		final long[] lenAtFinish = { -1 };
		try (Connection con = DBConnectPoolFactory.getInstance().getConnection()) {
			Sql2file.sql2file(con, "select generate_series(1,6000) n", 0, 0, f, new LargequeryInfo() {
				public void sql2fileFinished() {
					lenAtFinish[0] = f.length();
				}
			});
		}
		assertEquals(f.length(), lenAtFinish[0]);
		f.delete();
	}

	@Test
	public void licenseinfo() throws Exception {
		ServerResponse resp = send(adminauth, request("SYS:查询授权信息"));
		assertEquals("+OK", resp.getCommand());
		// +OK followed by two more commands.
		assertEquals(3, resp.getCommandcount());
	}

	@Test
	public void querytransaction() throws Exception {
		ClientRequest req = request("SYS:查询授权信息");
		// An empty transactionid context value makes the server answer at once with a transaction
		// id and finished=false.
		req.setContextvalue("transactionid", "");
		ParamCommand p = (ParamCommand) send(adminauth, req).commandAt(1);
		String id = p.getValue("transactionid");
		assertEquals("false", p.getValue("finished"));
		ServerResponse resp;
		String messages = "";
		// Polls every 100 ms, collecting messages, until finished; the last reply has the
		// command's own +OK at index 2 and five commands in all.
		do {
			Thread.sleep(100);
			resp = send(adminauth, request("npserver:querytransaction", "transactionid", id));
			p = (ParamCommand) resp.commandAt(1);
			messages += p.getValue("messages");
		} while (!"true".equals(p.getValue("finished")));
		assertTrue(messages, messages.contains("处理结束"));
		assertEquals("+OK", ((StringCommand) resp.commandAt(2)).getString());
		assertEquals(5, resp.getCommandcount());
	}

	@Test
	public void moduledownload() throws Exception {
		File lib = CurrentappHelper.getLibrarydir();
		// Removes the library directory afterwards only if this test created it.
		boolean made = lib.mkdirs();
		File jar = new File(lib, "srvtest.jar");
		byte[] content = "srvtest jar content".getBytes();
		Files.write(jar.toPath(), content);
		try {
			// An empty md5 returns the whole jar in one chunk; sending the jar's current MD5 gives
			// finished=1 instead.
			ServerResponse resp = send(adminauth, request("平台:下载模块插件jar文件", "modulename", "test", "jarfilename",
					"srvtest.jar", "md5", "", "startpos", "0"));
			assertEquals("+OK", resp.getCommand());
			assertEquals("true", ((ParamCommand) resp.commandAt(1)).getValue("finished"));
			assertArrayEquals(content, ((BinfileCommand) resp.commandAt(2)).getBindata());
			resp = send(adminauth, request("平台:下载模块插件jar文件", "modulename", "test", "jarfilename", "srvtest.jar",
					"md5", MD5Helper.MD5(jar), "startpos", "0"));
			assertEquals("1", ((ParamCommand) resp.commandAt(1)).getValue("finished"));
		} finally {
			jar.delete();
			if (made)
				lib.delete();
		}
	}

	@Test
	public void uploadbireport() throws Exception {
		File dir = new File(CurrentappHelper.getClassesdir(), "reportbi/990001");
		// length is 3 and the BinfileCommand covers offset 0, length 3 of "abcdef", so only "abc"
		// is stored.
		ClientRequest req = request("npclient:上传bi报表", "opname", "srvtest", "accountsetid", "990001", "length", "3",
				"startpos", "0", "finished", "true");
		req.addCommand(new BinfileCommand("abcdef".getBytes(), 0, 3));
		try {
			assertEquals("+OK", send(adminauth, req).getCommand());
			assertEquals("abc", new String(Files.readAllBytes(new File(dir, "srvtest.npbi").toPath())));
			assertEquals("srvtest", value("select rptname from t_sys_bireport where accountsetid=990001"));
		} finally {
			new File(dir, "srvtest.npbi").delete();
			// Deletes the created folders upward until getWebinfodir; any folder that isn't empty
			// stays, because delete fails on it.
			for (File f = dir; !f.equals(CurrentappHelper.getWebinfodir()); f = f.getParentFile())
				f.delete();
		}
	}

	@Test
	public void removeonlinesite() throws Exception {
		// A second login of the same admin yields a new loginid, which the removal targets.
		String loginid = login("srvtest_admin", "a1").getValue("loginid");
		assertEquals("+OK", send(adminauth, request("SYS:移除在线站点", "seq_0", loginid)).getCommand());
		assertNull(value("select seqid from t_sys_online_site where seqid=" + loginid));
	}

	@Test
	public void refusedWhileLicenseInvalid() throws Exception {
		// With no licence file the user's licence query gets an error and no further commands,
		// while the admin's succeeds.
		String auth = login("srvtest_user", "u1").getValue("authstring");
		ServerResponse resp = send(auth, request("SYS:查询授权信息"));
		assertNotEquals("+OK", resp.getCommand());
		assertEquals(1, resp.getCommandcount());
	}

	@Test
	public void unknowncommand() throws Exception {
		// An unknown command name must be answered with -ERROR:.
		assertTrue(send(adminauth, request("srvtest:没有的命令")).getCommand().startsWith("-ERROR:"));
	}
}
