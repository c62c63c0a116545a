/*
 * Holds the inputs EtWriter needs to provision an ET199 device: six source files and two PINs. The
 * getter and setter names use underscores while the fields use camel case; for example,
 * setC51_0002_file sets c51_0002File.
 */
package com.callebex.tpexp.tpserver.pms.licensedog;

import java.io.File;

public class ET199Bean {
	/**
	 * EtWriter copies idPubFile, comPriFile and the three c51 files into device files 2001, 2002
	 * and 0001 to 0003. idPriFile is never copied; EtencHelper reads it as a PKCS#8 key to build
	 * file 0010.
	 */
	File idPubFile;
	File idPriFile;
	File comPriFile;
	File c51_0001File;
	File c51_0002File;
	File c51_0003File;
	/**
	 * devPin becomes the new level-1 PIN and is the fallback when the built-in one fails.
	 * defaultPin becomes the new level-0 PIN.
	 */
	String devPin;
	String defaultPin;
	
	public File getId_pub_file(){
		return idPubFile;
	}
	public void setId_pub_file(File id_pub_file){
		this.idPubFile = id_pub_file;
	}
	public File getId_pri_file(){
		return idPriFile;
	}
	public void setId_pri_file(File id_pri_file){
		this.idPriFile = id_pri_file;
	}
	public File getCom_pri_file() {
		return comPriFile;
	}
	public void setCom_pri_file(File com_pri_file){
		this.comPriFile = com_pri_file;
	}
	public File getC51_0001_file(){
		return c51_0001File;
	}
	public void setC51_0001_file(File c51_0001_file){
		this.c51_0001File = c51_0001_file;
	}
	public File getC51_0002_file(){
		return c51_0002File;
	}	public void setC51_0002_file(File c51_0002_file){
		this.c51_0002File = c51_0002_file;
	}	public File getC51_0003_file(){
		return c51_0003File;
	}	public void setC51_0003_file(File c51_0003_file){
		this.c51_0003File = c51_0003_file;
	}	public String getDevpin(){
		return devPin;
	}
	public void setDevpin(String devpin){
		this.devPin = devpin;
	}	public String getDefaultpin(){
		return defaultPin;
	}
	public void setDefaultpin(String defaultpin){
		this.defaultPin = defaultpin;
	}
}
