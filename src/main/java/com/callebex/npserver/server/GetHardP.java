package com.callebex.npserver.server;

import java.io.BufferedInputStream;
import java.io.File;

public class GetHardP {
	
	/**
	 * Runs hardinfo.exe and reads stdout as "Title:Value" lines. Any field not seen stays "".
	 */
	public GetHardObj cmdHardInfo(){

		 String mac = "";
		 String cpu = "";
		 String ide = "";
		 String bios = "";
		 try{
			 String cmdPath = getHardInfoExePath() ;
			 Runtime rt = Runtime.getRuntime();
			 // Without hardinfo.exe the HWInfo stand-in gives its output.
			 BufferedInputStream  bis = new BufferedInputStream(new File(cmdPath).exists() ? rt.exec(cmdPath).getInputStream() : HWInfo.hardinfo());
			StringBuffer tbuff = new StringBuffer();
			int c;
			boolean macbl = false;
			boolean cpubl = false;
			boolean idebl = false;
			boolean biosbl = false;
			while((c = bis.read()) != -1){
				// 10 is '\n'. A line is parsed only when its newline arrives, so a last line
				// without one is ignored.
				if(c==10){
					int idx2 = tbuff.indexOf(":");
					if(idx2<0){
						// skip lines without a "title:value" pair
						tbuff = new StringBuffer();
						continue;
					}
					String title = tbuff.substring(0,idx2);
					// Splits at the first colon, so values may contain more colons. The trim also
					// drops a trailing carriage return.
					String value = tbuff.substring(idx2+1);
					if(title.startsWith("MAC Address")){
						mac = value.trim();
						macbl = true;
					}
					if(title.startsWith("CPU Serial Number")){
						cpu = value.trim();
						cpubl = true;
					}
					if(title.startsWith("IDE Serial Number")){
						ide = value.trim();
						idebl = true;
					}
					if(title.startsWith("BIOS Serial Number")){
						bios = value.trim();
						biosbl = true;
					}
					// Stops reading once all four fields are found, leaving later output unread.
					if(macbl && cpubl && idebl && biosbl){
						break;
					}
					tbuff = new StringBuffer();
				}
				else{
					// Each byte is cast to a char, so only single-byte output decodes as expected.
					tbuff.append((char)c);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
				GetHardObj gho = new GetHardObj();
		 		 gho.setMac(mac);
		 		 gho.setCpu(cpu);
		 		 gho.setIde(ide);
		 		 gho.setBios(bios);
				 return gho;

	}
	/**
	 * Same webapp-root lookup as GetHardOri.getDllPath, but always points to
	 * WEB-INF/hardinfo/hardinfo.exe whatever the OS.
	 */
	private static String getHardInfoExePath(){
		 String gcc = GetHardInfo.class.getResource("GetHardInfo.class").toString();
		 String dirre = "";
		 int idx1 = gcc.indexOf("/WEB-INF/");
		 if(idx1>=0){
			 dirre = gcc.substring(0,idx1);
		 }else{
			 String classPath = "build/classes/com/";
			 idx1 = gcc.indexOf(classPath);
			 if(idx1>=0){
				 dirre = gcc.substring(0,idx1);
			 }
		 }
		 
		 if(dirre.startsWith("jar:")){
			 dirre = dirre.substring("jar:".length());//strip jar: prefix
		 }
		 if(dirre.startsWith("file:")){
			 dirre = dirre.substring("file:".length());//strip file: prefix
		 }
		 
		 
		 File appdir = new File(dirre);
		 String key = "";
			 dirre =appdir.getAbsolutePath()+ "/WEB-INF/hardinfo/hardinfo.exe";
		 return dirre;
		 
	}


}
