/*
 * Decodes Base64 text and writes the bytes to a file, replacing any existing content.
 */
package com.callebex.tpexp.tpclient.utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public class FileHelper {
	/**
	 * 将base64字符串解码后写入文件
	 */
	public static void Base64Str2File(String base64, File target) throws Exception {
		// The MIME decoder accepts text broken into lines.
		Files.write(target.toPath(), Base64.getMimeDecoder().decode(base64));
	}
}
