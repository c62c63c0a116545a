/*
 * Resolves a classpath resource to a real file and copies it out of a jar when needed.
 */
package com.callebex.tpexp.tpclient.utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Category;

public class FileUtils {
	static Category logger=Category.getInstance(FileUtils.class);

	/**
	 * 取类路径中的资源文件;在目录中时返回该文件本身,
	 * 在jar中时复制到运行目录下的同一路径(已有时直接用它,保存的改动重启后仍在)。找不到返回null
	 */
	public static File getFileFromJar(String path) {
		URL url=FileUtils.class.getClassLoader().getResource(path);
		if(url==null) return null;
		try {
			// Resources in a plain directory are returned in place, so writes change the classpath
			// copy.
			if("file".equals(url.getProtocol())) return new File(url.toURI());
			File f=new File(path);
			// An existing copy is reused, so local edits to it survive restarts.
			if(f.exists()) return f;
			// Creates the relative parent directories under the working directory first.
			if(f.getParentFile()!=null) f.getParentFile().mkdirs();
			InputStream in=url.openStream();
			try {
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			return f;
		} catch (Exception e) {
			logger.error("error", e);
			return null;
		}
	}
}
