/*
 * Covers the release jobs: the admin online-upgrade command asks PMS for a newer release, fetches
 * its zip from a local FTP server and installs it; UploadReleaseProc refuses a zip of another base
 * version; UploadReleaseHelper.resetSeqvalue lifts a sequence to the largest key; and the restart
 * command runs tomcat's scripts. setUp saves the t_sys_version row, seeds one row with equal
 * current and last version, copies the bundled zip into ftp/release/<version>/ under a temp folder
 * and starts FTP there. tearDown stops FTP, drops the demo objects, restores the saved version
 * row, and removes installed files, registry entries, the temp folder, and the lib and install
 * folders when this class created them.
 */
package com.callebex.tpexp.tpserver.pms.release;

import static com.callebex.npserver.server.Webapptestkit.*;
import static org.junit.Assert.*;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.server.Server;
import com.callebex.npserver.server.Webapptestkit;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.npserver.server.sysproc.UploadReleaseHelper;
import com.callebex.npserver.server.sysproc.UploadReleaseProc;
import com.callebex.saas.smart.wservice.srv.PmsService;
import com.callebex.tpexp.tpserver.TpTestBase;
import com.callebex.tpexp.tpserver.pms.registry.RegistryApi;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 在线升级(PMS替身+本机FTP服务器)、升级包安装、序列重置、重启应用服务器
 */
public class ReleaseJobsTest extends TpTestBase {
	static final String prod = DefaultNPParam.PROD_MEWS;
	static final String regcode = "RL12-CD34-EF56-GH78";
	static File libdir = CurrentappHelper.getLibrarydir();
	static File installdir = new File(CurrentappHelper.getWebinfodir(), "install");
	/**
	 * Both flags are taken at class load, before setUp creates libdir, so tearDown deletes only
	 * folders this class made.
	 */
	static boolean hadLib = libdir.exists(), hadInstall = installdir.exists();
	static Path tmp;
	static FtpServer ftp;
	static String[] version;

	/**
	 * Runs before setUp so objects left by an earlier install do not exist when the upgrade test
	 * reads them; the view is dropped before its table, since PostgreSQL refuses to drop a table a
	 * view still depends on unless CASCADE is given.
	 */
	static void dropDemo() throws Exception {
		sql("drop view if exists t_release_demo_v");
		sql("drop table if exists t_release_demo");
		sql("drop sequence if exists t_release_demo_seq");
	}

	@BeforeClass
	public static void setUp() throws Exception {
		Webapptestkit.start();
		dropDemo();
		// Either value can be null when the table was empty; tearDown puts a row back only if at
		// least one was set.
		version = new String[] { value("select curversion from t_sys_version"), value("select lastversion from t_sys_version") };
		sql("delete from t_sys_version");
		sql("insert into t_sys_version(curversion, lastversion) values('3.2.00', '3.2.00')");
		libdir.mkdirs();
		tmp = Files.createTempDirectory("release");
		File dir = new File(tmp.toFile(), "ftp/release/3.2.01");
		dir.mkdirs();
		Files.copy(ReleaseJobsTest.class.getResourceAsStream("/release/3.2.01_ALL.zip"), new File(dir, "3.2.01_ALL.zip").toPath());
		ftp = FtpHost.start(new File(tmp.toFile(), "ftp"));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		if (ftp != null)
			ftp.stop();
		dropDemo();
		sql("delete from t_sys_version");
		if (version[0] != null || version[1] != null)
			sql("insert into t_sys_version(curversion, lastversion) values(?, ?)", version[0], version[1]);
		// The flag is static and stays set in the JVM after the upgrade test, so it is put back to
		// "0".
		ReleaseConfig.restart_flag = "0";
		// The restart test sets catalina.home as a system property, which would otherwise stay for
		// later classes.
		System.clearProperty("catalina.home");
		new File(libdir, "tprelease-1.0.jar").delete();
		new File(libdir, "startRestartService.sh").delete();
		new File(installdir, "3.2.01_ALL.zip").delete();
		if (!hadLib)
			libdir.delete();
		if (!hadInstall)
			installdir.delete();
		File regdir = new File(CurrentappHelper.getClassesdir(), "registry");
		new File(regdir, prod + ".properties").delete();
		regdir.delete();
		CurrentappHelper.getClassesdir().delete();
		Files.walk(tmp).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	@Test
	public void onlineUpgradeInstallsRelease() throws Exception {
		// PMS learns the regcode and a release above the seeded version; the registry's regcode,
		// customid and version tie the product to them.
		PmsService.addRegcode(regcode, "CU-RL");
		PmsService.addRelease("3.2.01", "1");
		RegistryApi.write(prod, "regcode", regcode);
		RegistryApi.write(prod, "customid", "CU-RL");
		RegistryApi.write(prod, "version", "3.2.00");
		TUserinfo ui = user("1");
		ClientRequest req = new ClientRequest("ADMIN:在线升级");
		req.addCommand(new StringCommand(prod));
		// Goes through Server.treate, so the command is dispatched like a client request rather
		// than by calling a processor.
		ServerResponse resp = Server.getInstance().treate(ui, req);
		assertEquals("+OK", text(resp, 0));
		assertEquals("3.2.01", value("select curversion from t_sys_version"));
		// dropDemo removed the view and sequence before the class, so these values can only come
		// from the installed release; the sequence's first nextval is 1000.
		assertEquals("演示二", value("select demoname from t_release_demo_v where demoid=2"));
		assertEquals("1000", value("select nextval('t_release_demo_seq')"));
		assertTrue(new File(libdir, "tprelease-1.0.jar").isFile());
		// PMS records the install result "1", and the product's registry version becomes the zip's
		// base name.
		assertEquals("1", PmsService.getRegcode(regcode).getString("releaseresult"));
		assertEquals("3.2.01_ALL", RegistryApi.read(prod, "version"));
		ServerResponse ping = Server.getInstance().treate(ui, new ClientRequest(Server.PING_COMMAND));
		assertEquals("+OK", text(ping, 0));
		// After the install the ping answers "1" as its second command.
		assertEquals("1", text(ping, 1));
		// 已是最新版本
		resp = Server.getInstance().treate(ui, req);
		assertTrue(text(resp, 0).startsWith("-ERROR:"));
	}

	@Test
	public void releaseOfOtherBaseVersionRefused() throws Exception {
		// A hand-made zip whose version entry, GBK with CRLF, names a different base version, plus
		// one jar entry; installRelease must throw a 不同产品线 message, the version row must stay
		// unchanged and the jar must not reach lib.
		File zip = new File(tmp.toFile(), "9.9.01_ALL.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("version"));
			out.write("9.9.01\r\n".getBytes("GBK"));
			out.putNextEntry(new ZipEntry("tpother-1.0.jar"));
			out.write(new byte[] { 1 });
		}
		String cur = value("select curversion from t_sys_version");
		try (Connection con = DBConnectPoolFactory.getInstance().getConnection()) {
			// Autocommit is off and nothing is committed, so any partial work is not kept when the
			// connection closes.
			con.setAutoCommit(false);
			new UploadReleaseProc(con).installRelease(zip, "1", prod);
			// fail() throws AssertionError, an Error, which the catch below for Exception does not
			// catch, so a missing refusal still fails the test.
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("不同产品线"));
		}
		assertEquals(cur, value("select curversion from t_sys_version"));
		assertFalse(new File(libdir, "tpother-1.0.jar").exists());
	}

	@Test
	public void sequenceRealignedToLargestKey() throws Exception {
		// The key lies 1000 above anything the sequence has handed out; for example last_value 57
		// gives key 1057, and after the reset the next nextval must be 1058.
		long key = Long.parseLong(value("select last_value from t_sys_printtopage_seq")) + 1000;
		sql("insert into t_sys_printtopage(seqid) values(" + key + ")");
		try (Connection con = DBConnectPoolFactory.getInstance().getConnection()) {
			UploadReleaseHelper.resetSeqvalue(con);
			con.commit();
		} finally {
			// The row is deleted even when the reset throws; the sequence stays where the reset
			// put it.
			sql("delete from t_sys_printtopage where seqid=" + key);
		}
		assertEquals(String.valueOf(key + 1), value("select nextval('t_sys_printtopage_seq')"));
	}

	@Test
	public void restartCommandStartsRestart() throws Exception {
		// Builds a tomcat bin folder whose catalina.sh and startup.sh each only touch a marker
		// file (stopped, started) next to themselves.
		File bin = new File(tmp.toFile(), "tomcat/bin");
		bin.mkdirs();
		for (String s : new String[] { "catalina.sh:stopped", "startup.sh:started" }) {
			File f = new File(bin, s.split(":")[0]);
			Files.write(f.toPath(), ("#!/bin/sh\ntouch \"$(dirname \"$0\")/" + s.split(":")[1] + "\"\n").getBytes());
			f.setExecutable(true);
		}
		// catalina.home is the folder above bin, where the restart looks for the scripts.
		System.setProperty("catalina.home", bin.getParent());
		int port;
		// Binding port 0 gets a port that was free a moment ago; the socket is closed again, so
		// nothing listens on it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ClientRequest req = new ClientRequest("tfn:重启应用服务器");
		req.setContextvalue("tomcatport", String.valueOf(port));
		assertEquals("+OK", text(Server.getInstance().treate(user("1"), req), 0));
		File started = new File(bin, "started");
		// The command answers before the scripts finish, so this waits up to 300 × 100 ms, 30
		// seconds, for the started marker.
		for (int i = 0; i < 300 && !started.exists(); i++)
			Thread.sleep(100);
		assertTrue(new File(bin, "stopped").exists());
		assertTrue(started.exists());
	}
}
