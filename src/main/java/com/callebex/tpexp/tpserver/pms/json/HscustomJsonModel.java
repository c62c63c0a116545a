package com.callebex.tpexp.tpserver.pms.json;

import java.util.Vector;

public class HscustomJsonModel { // 客户生成激活码输入
	public String prodcode;
	public String customname;
	public String accsetcnt;
	public String retailcnt;
	public String sitemode;
	public String ukeypine;
	public String keycode;
	public String begindate;
	public String enddate;
	public String ecodeenddate;
	public String authcnt;
	public String basebord;
	public Vector<HscustomProdJsonModel> prodjsonmodel; // 电子监管产品
}
