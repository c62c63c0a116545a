/*
 * Holds the customer id, version and registration code of a release check; all three are set once
 * by the constructor and only read through getters.
 */
package com.callebex.tpexp.tpserver.pms.release.domain;

/**
 * 升级检查请求(PMS checkRelease)
 */
public class CheckRelease {
	private String customid;
	private String version;
	private String regcode;

	public CheckRelease(String customid, String version, String regcode) {
		this.customid = customid;
		this.version = version;
		this.regcode = regcode;
	}

	public String getCustomid() {
		return customid;
	}

	public String getVersion() {
		return version;
	}

	public String getRegcode() {
		return regcode;
	}
}
