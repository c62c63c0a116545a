/*
 * Reads and writes per-product key/value settings in registry/<prodcode>.properties under the
 * application's classes directory. Each product's ConfigBase is loaded on the first read or write
 * and then cached in a static map, which later calls reuse. write saves the file after every put.
 * delete blanks a key only when that product is already cached. Values under the key regcode are
 * upper-cased on both read and write.
 */
package com.callebex.tpexp.tpserver.pms.registry;

import com.callebex.ndbi.base.ConfigBase;
import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class RegistryApi {
	
	/**
	 * Loaded once per prodcode and then shared.
	 */
	private static HashMap<String,ConfigBase> configs=new HashMap<String,ConfigBase>();
	
	public static String read(String prodcode,String key){
		ConfigBase config=configs.get(prodcode);
		if (config==null){
			File dir=new File(CurrentappHelper.getClassesdir(),"registry");
			File file=registryFile(dir,prodcode+".properties");
			// A missing file returns an empty string and caches nothing, so the next read checks
			// the disk again.
			if (!file.exists()) return "";
			config=new ConfigBase(file);
			configs.put(prodcode, config);
		}
		String cfg=(String)config.get(key);
		if (key.equals("regcode") && cfg!=null) cfg=cfg.toUpperCase();
		return cfg;
	}
	
	public static void write(String prodcode,String key,String value){
		ConfigBase config=configs.get(prodcode);
		if (config==null){
			File dir=new File(CurrentappHelper.getClassesdir(),"registry");
			if (!dir.exists()) dir.mkdir();
			File f=registryFile(dir,prodcode+".properties");
			config=new ConfigBase(f);
			configs.put(prodcode, config);
		}
		if (key.equals("regcode")) value=value.toUpperCase();
		config.put(key, value);
		config.saveConfigfile();
	}
	
	private static File registryFile(File dir,String name){
		File file=new File(dir,name);
		try {
			String base=dir.getCanonicalPath();
			String prefix=base.endsWith(File.separator)?base:base+File.separator;
			// Comparing canonical paths against the directory path plus a trailing separator
			// rejects a prodcode whose file would resolve outside the registry directory, such as
			// one containing "..".
			if (!file.getCanonicalPath().startsWith(prefix)) {
				throw new IllegalArgumentException("无效的产品标识");
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("无效的产品标识", e);
		}
		return file;
	}
	
	public static void delete(String prodcode,String key){
		ConfigBase config=configs.get(prodcode);
		if (config==null) return;
		config.put(key, "");
		config.saveConfigfile();
	}

}
