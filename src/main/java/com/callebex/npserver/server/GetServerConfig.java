package com.callebex.npserver.server;

import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Category;

public class GetServerConfig {
	static Category logger = Category.getInstance(GetServerConfig.class);
	/**
	 * Resolved once at class load from the guessed app directory.
	 */
	static File configFile = new File(CurrentappHelper.guessAppdir(),"WEB-INF/serverconfig.properties");
	/**
	 * Returns "1" when the file is missing or unreadable, or when lictype is absent or empty.
	 */
	public static String getLictype(){
		if(!configFile.exists())
			return "1";
		FileInputStream fis = null;
		Properties props = null;
		String type = "";
		try{
			if(configFile.exists()){
				fis = new FileInputStream(configFile);
				props = new Properties();
				props.load(fis);
				type =props.getProperty("lictype");
			}
			
		}catch (Exception e) {
			logger.error(e.getMessage());
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		if(type == null || type.length() == 0){
			type = "1";
		}
		
		return type;
	}
	
	public static String[] getInfoMsg(String type){
		String copyright = "";
		String subCopyright = "";
		copyright="9iakbK0/ytC4h0VtDzCgr8NfudYBkkM6YIxJSgN3oI4=";
		subCopyright = "ODIwMTUyMDg=";
		if(type.equals("2")){
			copyright = "vSxDTJsWZvsjm9zkD4Pz/mHbmb02RrLMudfqpdEnLsL1VaRFRXcyTnWyqKVXLl9w";
			 subCopyright = "ODIwMTUyMDg=";
		}
		return new String[]{copyright,subCopyright};
	}
}
