package com.callebex.tpexp.tpserver.pms.license;

import java.util.Vector;

public class LicenseBean {
	String customername = "";
	String ukeyuid = "";
	String ukeypin = "";
	String signstring = "";
	String authaccnum = "";
	String sitemode = "";
	String retailcnt = "";
	String regcode = "";
	String lictype = "1";
	Vector<ProdLicenseBean> prodlicenses = new Vector<ProdLicenseBean>();

	public LicenseBean() {
	}

	public String getAuthaccnum() {
		return authaccnum;
	}

	public void setAuthaccnum(String authaccnum) {
		this.authaccnum = authaccnum;
	}

	public String getSitemode() {
		return sitemode;
	}

	public void setSitemode(String sitemode) {
		this.sitemode = sitemode;
	}

	public LicenseBean(String customername) {
		this.customername = customername;
	}

	public String getCustomername() {
		return customername;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getUkeyuid() {
		return ukeyuid;
	}

	public void setUkeyuid(String ukeyuid) {
		this.ukeyuid = ukeyuid;
	}

	public String getUkeypin() {
		return ukeypin;
	}

	public void setUkeypin(String ukeypin) {
		this.ukeypin = ukeypin;
	}

	public Vector<ProdLicenseBean> getProdlicenses() {
		return prodlicenses;
	}

	public void addProdlicense(ProdLicenseBean prodlicense) {
		prodlicenses.add(prodlicense);
	}

	public String getSignstring() {
		return signstring;
	}

	public void setSignstring(String signstring) {
		this.signstring = signstring;
	}

	public String getRetailcnt() {
		return retailcnt;
	}

	public void setRetailcnt(String retailcnt) {
		this.retailcnt = retailcnt;
	}

	public String getRegcode() {
		return regcode;
	}

	public void setRegcode(String regcode) {
		this.regcode = regcode;
	}

	public String getLictype() {
		return lictype;
	}

	public void setLictype(String lictype) {
		this.lictype = lictype;
	}

	String signBorad = "";

	public String getSignBorad() {
		return signBorad;
	}

	public void setSignBorad(String signBorad) {
		this.signBorad = signBorad;
	}

	String baseborad = "";

	public String getBaseborad() {
		return baseborad;
	}

	public void setBaseborad(String baseborad) {
		this.baseborad = baseborad;
	}

}
