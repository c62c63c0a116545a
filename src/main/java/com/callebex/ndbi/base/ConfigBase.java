/*
 * Keeps a properties file in memory. The constructor loads it once, and a missing file leaves the
 * set empty while a load error is only logged. get and put work on the in-memory copy, and
 * saveConfigfile writes the whole set back, so changes are lost unless it is called.
 */
package com.callebex.ndbi.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * properties配置文件:构造时读入(文件不存在为空),get/put,saveConfigfile写回
 */
public class ConfigBase {
	static Category logger = Category.getInstance(ConfigBase.class);
	File configfile;
	Properties props = new Properties();

	public ConfigBase(File f) {
		this.configfile = f;
		if (!f.exists())
			return;
		try {
			InputStream in = new FileInputStream(f);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.error("读配置文件" + f + "错误", e);
		}
	}

	public Object get(String key) {
		return props.getProperty(key);
	}

	public void put(String key, String value) {
		props.setProperty(key, value);
	}

	public void saveConfigfile() {
		try {
			File dir = configfile.getParentFile();
			// FileOutputStream cannot create the file when its parent directory is absent, so
			// missing directories are made first.
			if (dir != null && !dir.exists())
				dir.mkdirs();
			OutputStream out = new FileOutputStream(configfile);
			try {
				props.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			logger.error("写配置文件" + configfile + "错误", e);
		}
	}
}
