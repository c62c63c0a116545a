package com.callebex.tpexp.tpserver.pms.json;

public class HscustomProdJsonModel { // 客户电子监管产品输入对象
	public String modelname;
	public String busitype;
	public String clientcount;
	public String startdate;
	public String enddate;
}
