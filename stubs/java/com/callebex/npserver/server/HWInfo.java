package com.callebex.npserver.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 替身(stand-in): 厂商硬件信息本地库 HWInfo.dll/HWInfo.so (GetHardE) 和 WEB-INF/hardinfo/hardinfo.exe (GetHardP)。
 * 读本机Linux上看得到的真实标识: 网卡MAC, /proc/cpuinfo, /sys/block/*的磁盘序列号,
 * /sys/class/dmi/id/*, 没有DMI时/etc/machine-id。看不到的返回""。
 */
public class HWInfo implements GetHardE.CLibrary {

	/**
	 * In this stub this is always 0 and no disk is queried.
	 */
	public int GetScsiSerialNumber() {
		return 0;
	}

	/** 第iSeqNum块有硬件地址的网卡(按系统序号) */
	public String getMAC(int iSeqNum) {
		List<String> macs = new ArrayList<String>();
		try {
			List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
			nis.sort((a, b) -> a.getIndex() - b.getIndex());
			for (NetworkInterface ni : nis) {
				byte[] hw = ni.getHardwareAddress();
				if (ni.isLoopback() || hw == null || hw.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : hw)
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
				macs.add(sb.toString());
			}
		} catch (Exception e) {
		}
		return iSeqNum < macs.size() ? macs.get(iSeqNum) : "";
	}

	/** /proc/cpuinfo: 有Serial时用它; 否则 厂商-family-model-stepping (ARM: implementer-architecture-part-revision) */
	public String getCPUInfomation(int iSeqNum) {
		// In this stub iSeqNum is ignored: fields come from the first processor block of
		// /proc/cpuinfo, and a Serial line is returned only if it appears before the second
		// processor entry.
		String vendor = "", family = "", model = "", stepping = "";
		for (String line : read("/proc/cpuinfo").split("\n")) {
			int i = line.indexOf(':');
			if (i < 0)
				continue;
			String k = line.substring(0, i).trim(), v = line.substring(i + 1).trim();
			if (k.equals("Serial"))
				return v;
			if (k.equals("processor") && vendor.length() > 0)
				break;
			if (k.equals("vendor_id") || k.equals("CPU implementer"))
				vendor = v;
			else if (k.equals("cpu family") || k.equals("CPU architecture"))
				family = v;
			else if (k.equals("model") || k.equals("CPU part"))
				model = v;
			else if (k.equals("stepping") || k.equals("CPU revision"))
				stepping = v;
		}
		return vendor.length() == 0 ? "" : vendor + "-" + family + "-" + model + "-" + stepping;
	}

	/** 第一块磁盘的序列号 */
	public String getIdeSN() {
		String[] devs = new File("/sys/block").list();
		if (devs == null)
			return "";
		java.util.Arrays.sort(devs);
		for (String dev : devs) {
			if (dev.startsWith("loop") || dev.startsWith("ram") || dev.startsWith("zram"))
				continue;
			for (String f : new String[] { "device/serial", "serial", "device/wwid" }) {
				String sn = read("/sys/block/" + dev + "/" + f);
				if (sn.length() > 0)
					return sn;
			}
		}
		return "";
	}

	public String getBiosSN() {
		for (String f : new String[] { "/sys/class/dmi/id/product_serial", "/sys/class/dmi/id/board_serial",
				"/sys/class/dmi/id/product_uuid", "/etc/machine-id" }) {
			String sn = read(f);
			if (sn.length() > 0)
				return sn;
		}
		return "";
	}

	private static String read(String name) {
		try {
			return new String(Files.readAllBytes(new File(name).toPath())).trim();
		} catch (Exception e) {
			return "";
		}
	}

	/** hardinfo.exe 的输出 */
	public static InputStream hardinfo() {
		HWInfo hw = new HWInfo();
		String out = "MAC Address:" + hw.getMAC(0) + "\r\nCPU Serial Number:" + hw.getCPUInfomation(1)
				+ "\r\nIDE Serial Number:" + hw.getIdeSN() + "\r\nBIOS Serial Number:" + hw.getBiosSN() + "\r\n";
		return new ByteArrayInputStream(out.getBytes());
	}
}
