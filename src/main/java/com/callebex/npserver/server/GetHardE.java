package com.callebex.npserver.server;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.File;
import java.util.Properties;

/**
 * Standalone check that prints hardware identifiers read through JNA from a native library in the
 * working directory.
 */
public class GetHardE {
	 public interface CLibrary extends Library { 
		 /**
		  * The library loads when INSTANCE is first used; without the file the HWInfo stand-in
		  * answers.
		  */
		 CLibrary INSTANCE = new File(getLibPath()).exists() ? (CLibrary) Native.loadLibrary((getLibPath()), CLibrary.class) : new HWInfo(); 
		 int GetScsiSerialNumber(); 
		 String getMAC(int iSeqNum);
		 String getCPUInfomation(int iSeqNum);
		 String getIdeSN();
		 String getBiosSN();
	 } 
	 
	 
	 public static void main(String[] args) {
		 String macAddress = CLibrary.INSTANCE.getMAC(0);
		 String cpuSN = CLibrary.INSTANCE.getCPUInfomation(1);
		 String ideSN = CLibrary.INSTANCE.getIdeSN();
		 String biosSN = CLibrary.INSTANCE.getBiosSN();
		 System.out.println("MAC Address:"+macAddress.trim());
		 System.out.println("CPU Serial Number:"+cpuSN.trim());
		 System.out.println("IDE Serial Number:"+ideSN.trim());
		 System.out.println("BIOS Serial Number:"+biosSN.trim());
	 }
	 
	
	 /**
	  * Uses HWInfo.so when os.name contains "Linux" and HWInfo.dll otherwise, both under user.dir.
	  */
	 private static String getLibPath(){
		 String libPath ="";
		 String userdir = System.getProperty("user.dir");
		 Properties p = System.getProperties();  
		 String os = p.getProperty("os.name");//获取操作系统的值
		 if(os.indexOf("Linux")>=0){
			 libPath = userdir+"/HWInfo.so";
		 }else{
			 libPath = userdir+"/HWInfo.dll";
		 }
		 return libPath;
	 }

}
