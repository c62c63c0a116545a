/*
 * Holds one product entry of a license: the name is fixed at construction, while client count,
 * start and end dates and business type can be set later, all defaulting to empty strings.
 */
package com.callebex.tpexp.tpserver.pms.license;

public class ProdLicenseBean {
	String prodname = "";
	String clientcount = "";
	String startdate = "";
	String enddate = "";
	String busitype = "";
	/**
	 * LicenseUkey trims this name when hashing, so passing null here makes that check throw.
	 */
	public ProdLicenseBean(String prodname){
		this.prodname = prodname;
	}
	public String getClientcount() {
		return clientcount;
	}
	public void setClientcount(String clientcount) {
		this.clientcount = clientcount;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getProdname() {
		return prodname;
	}
	public String getBusitype() {
		return busitype;
	}
	public void setBusitype(String busitype) {
		this.busitype = busitype;
	}
}
