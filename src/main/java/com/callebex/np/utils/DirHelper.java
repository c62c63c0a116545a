/*
 * Splits a jar path into a base name and a version by finding the version dash, and deletes file
 * trees depth first.
 */
package com.callebex.np.utils;

import java.io.File;

/**
 * jar文件名和文件的处理。jar名形如 name-1.2.3.jar:name为纯名,1.2.3为版本。
 */
public class DirHelper {

	static String basename(String jarname) {
		String s = jarname.replace('\\', '/');
		s = s.substring(s.lastIndexOf('/') + 1);
		if (s.toLowerCase().endsWith(".jar"))
			s = s.substring(0, s.length() - 4);
		return s;
	}

	/** 版本前的'-'的位置:其后紧跟数字的最后一个'-',没有为-1 */
	static int versionpos(String s) {
		// Scans backwards, so "lib/my-tool-2.0.1.jar" splits at the second dash into the pure name
		// "my-tool" and the version "2.0.1".
		for (int i = s.length() - 2; i >= 0; i--) {
			if (s.charAt(i) == '-' && Character.isDigit(s.charAt(i + 1)))
				return i;
		}
		return -1;
	}

	public static String getPurename(String jarname) {
		String s = basename(jarname);
		int p = versionpos(s);
		return p < 0 ? s : s.substring(0, p);
	}

	public static String getVersion(String jarname) {
		String s = basename(jarname);
		int p = versionpos(s);
		return p < 0 ? "" : s.substring(p + 1);
	}

	/**
	 * 删除文件或整个目录;删不掉的在退出时删
	 */
	public static void clearFile(File f) {
		// Children are deleted first because a directory can only be deleted when it is empty;
		// listFiles returns null for a plain file.
		File[] subs = f.listFiles();
		for (int i = 0; subs != null && i < subs.length; i++)
			clearFile(subs[i]);
		if (!f.delete() && f.exists())
			f.deleteOnExit();
	}
}
