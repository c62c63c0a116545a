package com.callebex.tpexp.tpserver.pms.license;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.GetHardInfo;
import com.callebex.npserver.server.GetServerConfig;
import com.callebex.tpexp.tpserver.pms.json.HscustomJsonModel;
import com.callebex.tpexp.tpserver.pms.json.HscustomProdJsonModel;
import com.callebex.tpexp.tpserver.pms.licensedog.LicenseDog;
import com.callebex.tpexp.tpserver.pms.util.WmicHelper;
import com.callebex.tpexp.tpserver.pms.ws.PmsWsStub;

import java.util.Vector;

public class LicenseHscustomer {
	public String genRegcode(LicenseBean licenseBean, String prodcode)
			throws Exception {
		String lictype = GetServerConfig.getLictype();
		HscustomJsonModel hscustom = new HscustomJsonModel();
		Vector pls = licenseBean.getProdlicenses();

		String maxcnt = "";
		String begin = "";
		String end = "";
		String ecode_end = "";
		JSONObject jar = null;
		Vector ps = new Vector();
		for (int i = 0; i < pls.size(); i++) {
			if (DecimalHelper.comparaDecimal(
					((ProdLicenseBean) pls.get(i)).clientcount, maxcnt) > 0) {
				maxcnt = ((ProdLicenseBean) pls.get(i)).clientcount;
			}
			if (begin.length() == 0) {
				begin = ((ProdLicenseBean) pls.get(i)).startdate;
			}
			if (DecimalHelper.comparaDecimal(
					((ProdLicenseBean) pls.get(i)).startdate.replaceAll("-",
							""), begin.replaceAll("-", "")) < 0) {
				begin = ((ProdLicenseBean) pls.get(i)).startdate;
			}
			if (((ProdLicenseBean) pls.get(i)).busitype
					.equals(LicensePIN.BUSITYPE_ECODE)) {
				ecode_end = ((ProdLicenseBean) pls.get(i)).enddate;
			} else if (DecimalHelper.comparaDecimal(
					((ProdLicenseBean) pls.get(i)).enddate.replaceAll("-", ""),
					end.replaceAll("-", "")) > 0) {
				end = ((ProdLicenseBean) pls.get(i)).enddate;
			}
			HscustomProdJsonModel prod = new HscustomProdJsonModel();
			prod.busitype = ((ProdLicenseBean) pls.get(i)).busitype;
			prod.modelname = ((ProdLicenseBean) pls.get(i)).prodname;
			prod.clientcount = ((ProdLicenseBean) pls.get(i)).clientcount;
			prod.startdate = ((ProdLicenseBean) pls.get(i)).startdate;
			prod.enddate = ((ProdLicenseBean) pls.get(i)).enddate;
			ps.add(prod);
		}
		hscustom.prodjsonmodel = ps;
		hscustom.customname = licenseBean.getCustomername();
		hscustom.accsetcnt = licenseBean.getAuthaccnum();
		if (lictype.equals("1"))
			hscustom.keycode = GetHardInfo.genAllCodeInfo();
		else {
			hscustom.keycode = LicenseDog.getETID();
		}
		hscustom.prodcode = prodcode;
		hscustom.retailcnt = licenseBean.getRetailcnt();
		hscustom.sitemode = LicensePIN.SITEMODE;
		hscustom.ukeypine = LicensePIN.PIN;
		hscustom.begindate = begin;
		hscustom.enddate = end;
		hscustom.ecodeenddate = ecode_end;
		hscustom.authcnt = maxcnt;

		hscustom.basebord = WmicHelper.getBiosSerialNumber();

		String returnJson = PmsWsStub.genHscustomRegcode(new Gson().toJson(
				hscustom, HscustomJsonModel.class));
		jar = null;
		try {
			jar = JSONObject.parseObject(returnJson);
		} catch (Exception e) {
			throw new Exception("返回JSON格式异常：" + e);
		}
		if (jar.getString("retcode").equals("1")) {
			return jar.getString("regcode");
		}
		throw new Exception("生成激活码失败，请联系经销商！");
	}
}
