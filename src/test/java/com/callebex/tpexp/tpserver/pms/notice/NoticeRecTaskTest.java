/*
 * Checks that one run of NoticeRecTask for PROD_GRS takes the notice PMS holds for the registered
 * regcode and stores it in three places: a pub_notice row, a pub_notice_rec row for account set
 * 990301, and decoded html and attachment files under the app's notice folder. setUp seeds the
 * account set, the regcode and the notice before any test runs. clean runs once at the start of
 * setUp and again after the class, so rows left by an aborted earlier run are removed before
 * seeding. A second run must leave a single pub_notice row.
 */
package com.callebex.tpexp.tpserver.pms.notice;

import static com.callebex.npserver.server.Webapptestkit.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.callebex.np.gui.pinyin.PinyinHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.server.Webapptestkit;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.saas.smart.wservice.srv.PmsService;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpserver.pms.registry.RegistryApi;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Comparator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NoticeRecTask从PMS(本机替身)取通知存入pub_notice/pub_notice_rec和notice目录
 */
public class NoticeRecTaskTest {
	static String regcode = "NT12-CD34-EF56-GH78";
	static String title = "测试升级通知990301";
	static File noticedir = new File(CurrentappHelper.guessAppdir(), "notice");
	/**
	 * Read when the class loads, before any task run, so clean deletes the notice tree only when
	 * this class created it and leaves an existing folder alone.
	 */
	static boolean hadNoticedir = noticedir.exists();

	/**
	 * The html, css and attachment go to PMS in this form, yet the assertions expect plain UTF-8
	 * text on disk, so the task has to decode them before writing.
	 */
	static String b64(String s) throws Exception {
		return Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Points SqlapiFactory at the database named defaultdb in the pool settings before the kit
		// starts and before any sql call.
		SqlapiFactory.defaultdb = DBConnectPoolFactory.loadSettings().getProperty("defaultdb");
		Webapptestkit.start();
		clean();
		// Usestatus '1' makes this account set the receiver whose pub_notice_rec row the test
		// looks up.
		sql("insert into t_sys_accountset(accountsetid, usestatus) values(990301, '1')");
		PmsService.addRegcode(regcode, "CU-NT");
		// The task only knows its product name, so the regcode written under PROD_GRS is what
		// links it to the notice added below for the same regcode.
		RegistryApi.write(DefaultNPParam.PROD_GRS, "regcode", regcode);
		JSONObject n = new JSONObject();
		n.put("title", title);
		n.put("senddate", "2024-05-17");
		n.put("importance", "1");
		n.put("sender", "运维中心");
		// This id becomes the attachment subfolder, giving attach/990302/.
		n.put("filegroupid", "990302");
		n.put("summary", "周末升级");
		n.put("html", b64("<html>升级</html>"));
		n.put("css", b64("body{}"));
		JSONObject att = new JSONObject();
		att.put("attachname", "说明.txt");
		att.put("attachfile", b64("附件内容"));
		n.put("imgs", new JSONArray());
		n.put("files", new JSONArray().fluentAdd(att));
		PmsService.addNotice(n, regcode);
	}

	@AfterClass
	public static void clean() throws Exception {
		// The rec rows go first because they are found through the pub_notice noticeid, which is
		// gone once the pub_notice rows are deleted.
		sql("delete from pub_notice_rec where noticeid in (select noticeid from pub_notice where title='" + title + "')");
		sql("delete from pub_notice where title='" + title + "'");
		sql("delete from t_sys_accountset where accountsetid=990301");
		// The registry file holds the regcode written in setUp; the folder deletes only succeed
		// when the folders are empty.
		File dir = new File(CurrentappHelper.getClassesdir(), "registry");
		new File(dir, DefaultNPParam.PROD_GRS + ".properties").delete();
		dir.delete();
		CurrentappHelper.getClassesdir().delete();
		if (!hadNoticedir && noticedir.exists())
			Files.walk(noticedir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	@Test
	public void taskStoresNoticesOnce() throws Exception {
		new NoticeRecTask(DefaultNPParam.PROD_GRS).run();
		String noticeid = value("select noticeid from pub_notice where title='" + title + "'");
		assertNotNull(noticeid);
		assertEquals("运维中心", value("select sender from pub_notice where noticeid=" + noticeid));
		// The fresh notice is stored as not yet received ("0") for the account set seeded above.
		assertEquals("0", value("select receiveflag from pub_notice_rec where noticeid=" + noticeid + " and receiverid=990301"));
		// The html path is html/ plus the senddate with its dashes removed, then the lower-cased
		// first-letter pinyin of the title with .html.
		File html = new File(noticedir, "html/20240517/" + PinyinHelper.tranFirstpinyin(title).toLowerCase() + ".html");
		assertEquals("<html>升级</html>", new String(Files.readAllBytes(html.toPath()), "UTF-8"));
		// Attachments are named by the first-letter pinyin of attachname without lower-casing, in
		// the folder of the filegroupid.
		File att = new File(noticedir, "attach/990302/" + PinyinHelper.tranFirstpinyin("说明.txt"));
		assertEquals("附件内容", new String(Files.readAllBytes(att.toPath()), "UTF-8"));
		// PMS每条通知只发一次
		new NoticeRecTask(DefaultNPParam.PROD_GRS).run();
		assertEquals("1", value("select count(*) from pub_notice where title='" + title + "'"));
	}
}
