/*
 * Computes the MD5 digest of a string's UTF-8 bytes, or of a file's contents read in 8 KB blocks,
 * and formats it as hex.
 */
package com.callebex.np.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5,结果为32位小写十六进制
 */
public class MD5Helper {

	public static String MD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return hex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Wraps checked exceptions so the string variant needs no throws clause.
			throw new RuntimeException(e);
		}
	}

	public static String MD5(File f) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(f);
		try {
			byte[] b = new byte[8192];
			int rd;
			while ((rd = in.read(b)) > 0)
				md.update(b, 0, rd);
		} finally {
			in.close();
		}
		return hex(md.digest());
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
