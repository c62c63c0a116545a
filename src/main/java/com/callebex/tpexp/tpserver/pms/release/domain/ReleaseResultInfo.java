/*
 * Carries the outcome of a release: success flag, version number, new version, customer id and
 * registration code. All five are strings with plain getters and setters and no checks, so each
 * stays null until it is set.
 */
package com.callebex.tpexp.tpserver.pms.release.domain;

/**
 * 升级结果(PMS resultRelease)
 */
public class ReleaseResultInfo {
	private String issuccess;
	private String versionnum;
	private String newversion;
	private String customid;
	private String regcode;

	public String getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(String issuccess) {
		this.issuccess = issuccess;
	}

	public String getVersionnum() {
		return versionnum;
	}

	public void setVersionnum(String versionnum) {
		this.versionnum = versionnum;
	}

	public String getNewversion() {
		return newversion;
	}

	public void setNewversion(String newversion) {
		this.newversion = newversion;
	}

	public String getCustomid() {
		return customid;
	}

	public void setCustomid(String customid) {
		this.customid = customid;
	}

	public String getRegcode() {
		return regcode;
	}

	public void setRegcode(String regcode) {
		this.regcode = regcode;
	}
}
