/*
 * Loads a properties file when it is built and writes it back on request. A missing file just
 * leaves the settings empty. Read and write errors are logged and never thrown, so callers cannot
 * tell a failed load from an empty file.
 */
package com.callebex.np.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * properties配置文件,构造时读入,saveConfigfile写回
 */
public class Configer {
	Category logger = Category.getInstance(Configer.class);
	File configfile;
	Properties props = new Properties();

	public Configer(File configfile) {
		this.configfile = configfile;
		if (!configfile.exists())
			return;
		try (InputStream in = new FileInputStream(configfile)) {
			props.load(in);
		} catch (Exception e) {
			logger.error("读配置文件失败:" + configfile.getPath(), e);
		}
	}

	public Object get(String key) {
		return props.get(key);
	}

	public void put(String key, String value) {
		props.put(key, value);
	}

	public void saveConfigfile() {
		// The absolute path is used so that a bare relative file name still has a parent directory
		// to create.
		File dir = configfile.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		// The whole properties set replaces the file's contents.
		try (OutputStream out = new FileOutputStream(configfile)) {
			props.store(out, null);
		} catch (Exception e) {
			logger.error("写配置文件失败:" + configfile.getPath(), e);
		}
	}
}
