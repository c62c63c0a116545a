package com.callebex.npserver.server;

/**
 * Holder for hardware strings. Fields stay null until set, and readHardInfo never sets mac.
 */
public class GetHardObj {
	String mac = null;
	String cpu = null;
	String ide = null;
	String bios = null;
	
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getCpu() {
		return cpu;
	}
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	public String getIde() {
		return ide;
	}
	public void setIde(String ide) {
		this.ide = ide;
	}
	public String getBios() {
		return bios;
	}
	public void setBios(String bios) {
		this.bios = bios;
	}
	
	
}
