package com.callebex.tpexp.tpserver.pms.ecodes;

import com.alibaba.fastjson.JSONObject;
import com.callebex.tpexp.tpserver.pms.ecodes.domain.UKeyInfo;
import com.callebex.tpexp.tpserver.pms.ws.PmsWsStub;

import org.apache.log4j.Category;

public class DownLoadSkeyService {
	Category logger = Category.getInstance(DownLoadSkeyService.class);

	public String downLoadSkey(String regcode, String ukeyno) throws Exception {
		UKeyInfo uKeyInfo = new UKeyInfo();
		uKeyInfo.setRegcode(regcode);
		uKeyInfo.setUkno(ukeyno);
		logger.info(uKeyInfo.toString());

		String inputjson = JSONObject.toJSONString(uKeyInfo);
		return sendDwonImp(inputjson);
	}

	public String sendDwonImp(final String inputjson) throws Exception {
		return PmsWsStub.getSKAndWEP(inputjson);
	}

}
