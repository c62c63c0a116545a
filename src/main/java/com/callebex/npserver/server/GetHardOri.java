package com.callebex.npserver.server;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.util.Properties;

public class GetHardOri {

	 /**
	  * Loads from getDllPath() when INSTANCE is first used, so the path must resolve before then.
	  */
	 public  interface CLibrary extends Library { 
		 CLibrary INSTANCE = (CLibrary) Native.loadLibrary((getDllPath()), CLibrary.class);; 
		 int GetScsiSerialNumber(); 
		 String getMAC(int iSeqNum);
		 String getCPUInfomation(int iSeqNum);
		 String getIdeSN();
		 String getBiosSN();
	 } 
	 
	 public GetHardObj readHardInfo(){
		 String cpu = CLibrary.INSTANCE.getCPUInfomation(1);
 		 String ide = CLibrary.INSTANCE.getIdeSN();
 		 String  bios = CLibrary.INSTANCE.getBiosSN();
 		 // Trims each value so that padding from the native side does not change the server code
 		 // hash.
 		 cpu = cpu.trim();
 		 ide = ide.trim();
 		 bios = bios.trim();
 		 GetHardObj gho = new GetHardObj();
 		 gho.setBios(bios);
 		 gho.setCpu(cpu);
 		 gho.setIde(ide);
 		 return gho;
 		 
	 }

	 static String dllPath = null;
	 public static String getDllPath(){
		 
		// The path is computed once and cached in dllPath.
		if(dllPath != null)
			return dllPath;
		// Finds the webapp root from the URL of GetHardInfo.class: the part before "/WEB-INF/", or
		// before "build/classes/com/" in a build tree, otherwise empty.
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
		 
		 // jar: is stripped before file: because a jar URL wraps a file URL.
		 if(dirre.startsWith("jar:")){
			 dirre = dirre.substring("jar:".length());//strip jar: prefix
		 }
		 if(dirre.startsWith("file:")){
			 dirre = dirre.substring("file:".length());//strip file: prefix
		 }
		 
		 
		 // An empty dirre resolves against the working directory.
		 File appdir = new File(dirre);
		
		
		 Properties p = System.getProperties();  
		 String os = p.getProperty("os.name");
		 if(os.indexOf("Linux")>=0){
			 dirre =appdir.getAbsolutePath()+ "/WEB-INF/lib/HWInfo.so";
		 }else{
			 dirre =appdir.getAbsolutePath()+ "/WEB-INF/lib/HWInfo.dll";
		 }
		 dllPath = dirre;
		 return dirre;
		 
	 }


}
