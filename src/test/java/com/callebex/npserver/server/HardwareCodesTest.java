/*
 * Runs the hardware-code command-line mains and checks their console output against values read
 * through the library calls. capture swaps System.out or System.err for an in-memory stream while
 * the runnable runs and restores it in finally, so a throwing main still leaves the console in
 * place.
 */
package com.callebex.npserver.server;

import static org.junit.Assert.*;

import com.callebex.np.utils.MD5Helper;
import com.callebex.tpexp.tpserver.pms.licensedog.LicenseDog;
import com.callebex.tpexp.tpserver.pms.util.WmicHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * 本机没有加密狗, 硬件码是本机的标识(没有HWInfo本地库和hardinfo.exe时由替身读出)
 */
public class HardwareCodesTest {

	static String capture(boolean err, Runnable r) {
		PrintStream old = err ? System.err : System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(buf, true);
		if (err) System.setErr(ps); else System.setOut(ps);
		try {
			r.run();
		} finally {
			if (err) System.setErr(old); else System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	public void licenseDogMainReportsNoDongle() {
		// With no dongle, LicenseDog.main prints nothing but whitespace to stderr and getETID is
		// empty.
		assertEquals("", capture(true, () -> LicenseDog.main(new String[0])).trim());
		assertEquals("", LicenseDog.getETID());
	}

	@Test
	public void getHardInfoMainPrintsThisMachinesCodes() {
		String out = capture(false, () -> GetHardInfo.main(new String[0]));
		GetHardObj hw = GetHardInfo.getHardO();
		assertTrue(hw.getCpu().length() > 0);
		assertTrue(out.contains("bios========" + WmicHelper.getBiosSerialNumber() + "\n"));
		String all = GetHardInfo.genAllCodeInfo();
		assertTrue(out.contains("md5===========" + all));
		// genAllCodeInfo is colon-separated: part 0 is the MD5 of the CPU code and part 3 equals
		// genServerCode.
		String[] parts = all.split(":");
		assertEquals(MD5Helper.MD5(hw.getCpu()), parts[0]);
		assertEquals(GetHardInfo.genServerCode(), parts[3]);
	}

	@Test
	public void getHardEMainPrintsTheSameCodes() {
		String out = capture(false, () -> GetHardE.main(new String[0]));
		GetHardObj hw = GetHardInfo.getHardO();
		// Each labelled value must be followed directly by a newline.
		assertTrue(out.contains("CPU Serial Number:" + hw.getCpu() + "\n"));
		assertTrue(out.contains("IDE Serial Number:" + hw.getIde() + "\n"));
		assertTrue(out.contains("BIOS Serial Number:" + hw.getBios() + "\n"));
		assertTrue(out.contains("MAC Address:" + hw.getMac() + "\n"));
	}
}
