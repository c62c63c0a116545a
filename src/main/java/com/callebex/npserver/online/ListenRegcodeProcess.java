/*
 * Sends the first non-empty registration code found in the registry, together with its custom id,
 * to a remote listener as a hand-built JSON string.
 */
package com.callebex.npserver.online;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpserver.pms.registry.RegistryApi;
import com.callebex.tpexp.tpserver.pms.ws.PmsWsStub;

import org.apache.log4j.Category;

public class ListenRegcodeProcess {
	static Category logger = Category.getInstance(ListenRegcodeProcess.class);

	/**
	 * 各产品侦听注册码
	 */
	public static void listenRegcode() {
		String[] prods = { DefaultNPParam.PROD_DWS, DefaultNPParam.PROD_GRS,
				DefaultNPParam.PROD_DWS, DefaultNPParam.PROD_MEWS };
		for (int i = 0; i < prods.length; i++) {
			String prod = prods[i];
			String regcode = RegistryApi.read(prod, "regcode");
			logger.info(regcode);
			// Only the first product with a code is reported; the break below stops the loop even
			// when the send failed.
			if (regcode != null && regcode.length() != 0) {
				String customid = RegistryApi.read(prod, "customid");
				String jsondata = "{\"regcode\":\"" + regcode
						+ "\",\"customid\":\"" + customid + "\"}";
				try {
					PmsWsStub.listenRegcode(jsondata);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Runs one reporting pass directly.
	 */
	public static void main(String[] args) {
		listenRegcode();
	}
}
