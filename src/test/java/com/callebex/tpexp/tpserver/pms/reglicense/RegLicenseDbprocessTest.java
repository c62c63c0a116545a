/*
 * Drives RegLicenseDbprocess directly with "Smart:在线授权" requests whose first StringCommand names a
 * subcommand (check, city, custom, init, inactive, regist) and whose later commands are that
 * subcommand's arguments. Each answer is read by position: a status string first, then a
 * ParamCommand or DataCommand with the data. All requests come from one user, operator regtest of
 * account group 990007. After the class the registry files of the three products in prods are
 * deleted, then the registry and classes folders, which only goes through if nothing else is in
 * them.
 */
package com.callebex.tpexp.tpserver.pms.reglicense;

import static org.junit.Assert.*;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.CommandBase;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.Webapptestkit;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.saas.smart.wservice.srv.PmsService;
import com.callebex.tpexp.tpserver.pms.registry.RegistryApi;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * "Smart:在线授权"的子命令, PMS为本机的替身(serverconfig.properties的PMSURL)
 */
public class RegLicenseDbprocessTest {
	static TUserinfo ui = new TUserinfo();
	/**
	 * Each name is written to the registry by only one test (init, inactive, regist), so the tests
	 * share no registry values.
	 */
	static String[] prods = { "LICINIT", "LICINACT", "LICREG" };

	@BeforeClass
	public static void start() throws Exception {
		Webapptestkit.start();
		ui.setOperatorid("regtest");
		ui.setAccgrpid("990007");
	}

	@AfterClass
	public static void clean() {
		File dir = new File(CurrentappHelper.getClassesdir(), "registry");
		for (String p : prods)
			new File(dir, p + ".properties").delete();
		dir.delete();
		CurrentappHelper.getClassesdir().delete();
	}

	/**
	 * The subcommand always goes first, then the arguments in the order given; process fills a
	 * fresh response, which is returned as is.
	 */
	static ServerResponse send(String sub, CommandBase... args) throws Exception {
		ClientRequest req = new ClientRequest("Smart:在线授权");
		req.addCommand(new StringCommand(sub));
		for (CommandBase c : args)
			req.addCommand(c);
		ServerResponse resp = new ServerResponse();
		new RegLicenseDbprocess().process(ui, req, resp);
		return resp;
	}

	static String str(ServerResponse resp, int i) {
		// Throws ClassCastException when command i is not a StringCommand, which fails the calling
		// test.
		return ((StringCommand) resp.commandAt(i)).getString();
	}

	/** 授权文件路径是隐藏的字符串, 不解开: 检查失败 */
	@Test
	public void checkFails() throws Exception {
		// A failed check answers with exactly one command, an "-Error:" string, and no data after
		// it.
		ServerResponse resp = send("check", new StringCommand("DCA"));
		assertEquals(1, resp.getCommandcount());
		assertTrue(str(resp, 0).startsWith("-Error:"));
	}

	@Test
	public void citySortedByProvinceAndCity() throws Exception {
		// Cities are added out of order, the second province first and the higher city id before
		// the lower, so the expected string shows that the answer is sorted by province and then
		// by city.
		PmsService.addCity("990002", "乙省", "9900021", "乙市");
		PmsService.addCity("990001", "甲省", "9900012", "甲二市");
		PmsService.addCity("990001", "甲省", "9900011", "甲一市");
		ServerResponse resp = send("city");
		assertEquals("+OK", str(resp, 0));
		DBTableModel dm = ((DataCommand) resp.commandAt(1)).getDbmodel();
		String order = "";
		for (int r = 0; r < dm.getRowCount(); r++)
			if (dm.getItemValue(r, "provinceid").startsWith("99000"))
				order += dm.getItemValue(r, "cityname") + ",";
		assertEquals("甲一市,甲二市,乙市,", order);
	}

	@Test
	public void customGivesCustomerInfo() throws Exception {
		// The customer is registered under code REG-C1 and asked for by the same code; the
		// answer's ParamCommand carries its name, city id and address.
		PmsService.addCustom("REG-C1", "华东客户", "31", "3101", "上海路2号");
		ServerResponse resp = send("custom", new StringCommand("REG-C1"));
		assertEquals("+OK", str(resp, 0));
		ParamCommand pc = (ParamCommand) resp.commandAt(1);
		assertEquals("华东客户", pc.getValue("customname"));
		assertEquals("3101", pc.getValue("cityid"));
		assertEquals("上海路2号", pc.getValue("address"));
	}

	@Test
	public void initReadsRegistry() throws Exception {
		// The regcode is stored lower case with dashes; the answer splits it at the dashes and
		// upper-cases each part, so regcode1 is "AB12" and regcode4 is "GH78".
		RegistryApi.write("LICINIT", "regcode", "ab12-cd34-ef56-gh78");
		RegistryApi.write("LICINIT", "customname", "华南客户");
		ServerResponse resp = send("init", new StringCommand("LICINIT"));
		assertEquals("+OK", str(resp, 0));
		ParamCommand pc = (ParamCommand) resp.commandAt(1);
		assertEquals("华南客户", pc.getValue("customname"));
		assertEquals("AB12", pc.getValue("regcode1"));
		assertEquals("GH78", pc.getValue("regcode4"));
	}

	@Test
	public void inactiveReleasesTheRegcodeOnce() throws Exception {
		PmsService.addRegcode("IN12-CD34-EF56-GH78", "CU-IN");
		RegistryApi.write("LICINACT", "regcode", "IN12-CD34-EF56-GH78");
		// After inactive the PMS status of the regcode is "0" and the stored signcode is emptied
		// while the regcode stays, so the second inactive sends the same regcode again.
		RegistryApi.write("LICINACT", "signcode", "s1");
		ServerResponse resp = send("inactive", new StringCommand("LICINACT"));
		assertEquals("+OK", str(resp, 0));
		assertEquals("0", PmsService.getRegcode("IN12-CD34-EF56-GH78").getString("status"));
		assertEquals("", RegistryApi.read("LICINACT", "signcode"));
		assertEquals("IN12-CD34-EF56-GH78", RegistryApi.read("LICINACT", "regcode"));
		// 已注销的注册码再注销: PMS拒绝
		resp = send("inactive", new StringCommand("LICINACT"));
		assertTrue(str(resp, 0).startsWith("-Error:注册码已经注销"));
	}

	@Test
	public void registIsRefused() throws Exception {
		// PMS refuses to issue a licence, so the answer holds only the refusal string, the
		// product's registry regcode stays empty and no licence file appears under WEB-INF/license
		// for account group 990007.
		ParamCommand pc = new ParamCommand();
		pc.addParam("regcode", "RG12-CD34-EF56-GH78");
		pc.addParam("customcode", "REG-C1");
		pc.addParam("customname", "华东客户");
		ServerResponse resp = send("regist", new StringCommand("LICREG"), pc);
		assertEquals(1, resp.getCommandcount());
		assertEquals("-Error:授权服务器拒绝:不发放授权", str(resp, 0));
		assertEquals("", RegistryApi.read("LICREG", "regcode"));
		assertFalse(new File(CurrentappHelper.guessAppdir(), "WEB-INF/license/990007/zw.license").exists());
	}
}
