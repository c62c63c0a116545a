/*
 * Returns a machine serial number. On Windows it runs wmic and takes the first non-empty output
 * line other than the header. Elsewhere it uses the first readable, non-empty file from the list,
 * in list order. Any exception is logged, and the empty string is returned then and also when
 * nothing is found.
 */
package com.callebex.tpexp.tpserver.pms.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.apache.log4j.Category;

/**
 * 取主板(BIOS)序列号: Windows用 wmic bios get serialnumber; Linux读DMI,没有DMI时用/etc/machine-id
 */
public class WmicHelper {
	static Category logger = Category.getInstance(WmicHelper.class);

	static String[] linuxFiles = { "/sys/class/dmi/id/product_serial", "/sys/class/dmi/id/board_serial",
			"/sys/class/dmi/id/product_uuid", "/etc/machine-id" };

	public static String getBiosSerialNumber() {
		try {
			if (System.getProperty("os.name").startsWith("Windows")) {
				Process ps = Runtime.getRuntime().exec(new String[] { "wmic", "bios", "get", "serialnumber" });
				// Closing the child's input gives wmic an immediate end of input.
				ps.getOutputStream().close();
				BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
				String line, sn = "";
				// 第一行是标题SerialNumber
				while ((line = br.readLine()) != null) {
					line = line.trim();
					// Only the first value is kept, but the loop goes on reading so all of the
					// process output is drained.
					if (line.length() > 0 && !line.equalsIgnoreCase("SerialNumber") && sn.length() == 0)
						sn = line;
				}
				br.close();
				return sn;
			}
			// List order sets the preference: DMI product serial first, machine-id only when no
			// DMI file gives a value.
			for (String name : linuxFiles) {
				File f = new File(name);
				if (f.canRead()) {
					String sn = new String(Files.readAllBytes(f.toPath())).trim();
					if (sn.length() > 0)
						return sn;
				}
			}
		} catch (Exception e) {
			logger.error("取主板序列号失败", e);
		}
		return "";
	}
}
