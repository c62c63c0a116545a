/*
 * Starts the local app, registers a regcode with PMS and writes it to the registry, then runs
 * ListenRegcodeThread and polls until PMS records a listentime for that code. The finally block
 * stops the thread and removes the registry entry and the files the write created, so later tests
 * see no leftover registration.
 */
package com.callebex.npserver.online;

import static org.junit.Assert.*;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.server.Webapptestkit;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.saas.smart.wservice.srv.PmsService;
import com.callebex.tpexp.tpserver.pms.registry.RegistryApi;

import java.io.File;

import org.junit.Test;

/**
 * ListenRegcodeThread向PMS(本机替身)登记注册码
 */
public class ListenRegcodeTest {

	@Test
	public void threadPhonesHome() throws Exception {
		Webapptestkit.start();
		String regcode = "LR12-CD34-EF56-GH78";
		PmsService.addRegcode(regcode, "CU-LR");
		RegistryApi.write(DefaultNPParam.PROD_DWS, "regcode", regcode);
		RegistryApi.write(DefaultNPParam.PROD_DWS, "customid", "CU-LR");
		ListenRegcodeThread t = new ListenRegcodeThread();
		// A daemon thread cannot keep the JVM alive if it ignores the interrupt.
		t.setDaemon(true);
		try {
			t.start();
			// The loop polls up to 100 times at 100 ms, which is about 10 seconds.
			for (int i = 0; i < 100 && PmsService.getRegcode(regcode).getString("listentime") == null; i++)
				Thread.sleep(100);
			assertNotNull(PmsService.getRegcode(regcode).getString("listentime"));
		} finally {
			t.interrupt();
			RegistryApi.delete(DefaultNPParam.PROD_DWS, "regcode");
			// The properties file is deleted before its folder, and the folder before the classes
			// dir, because File.delete only returns false on a non-empty directory.
			File dir = new File(CurrentappHelper.getClassesdir(), "registry");
			new File(dir, DefaultNPParam.PROD_DWS + ".properties").delete();
			dir.delete();
			CurrentappHelper.getClassesdir().delete();
		}
	}
}
