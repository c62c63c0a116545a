package com.callebex.tpexp.tpserver.pms.license;

import com.callebex.np.env.comm.StringCipher;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.GetServerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenseBuilder {

	public LicenseBean getLicenseBean(File file) throws Exception {
		return parseLicense(file, false);

	}

	public LicenseBean getOfficalLicense(File file) throws Exception {
		return parseLicense(file, true);
	}

	private LicenseBean parseLicense(File file, boolean offical)
			throws Exception {
		BufferedReader reader = null;
		if (!file.exists()) {
			throw new Exception("产品未授权，请通过在线注册，激活授权。");
		}

		LicenseBean licenseBean = new LicenseBean();
		String lictype = GetServerConfig.getLictype();
		licenseBean.setLictype(lictype);

		Date nowDate = null;
		SimpleDateFormat formatter = null;
		if (offical) {
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			nowDate = formatter.parse(formatter.format(new Date()));
		}

		try {
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = reader.readLine()) != null) {
				String customkey = StringCipher.decrypt("",
						"");
				String regcodekey = StringCipher.decrypt("", "");
				String authkey = StringCipher.decrypt("", "");
				String retailkey = StringCipher.decrypt("", "");
				String sitemod = StringCipher.decrypt("", "");
				String pinkey = StringCipher.decrypt("", "");
				String ukeyuidkey = StringCipher.decrypt("", "");
				String prodkey = StringCipher.decrypt("", "");
				String signkey = StringCipher.decrypt("", "");
				
				String signbd = StringCipher.decrypt("", "");
				String signboradkey = StringCipher.decrypt("", "");
				if (line.startsWith(customkey))
					licenseBean.setCustomername(line.substring(customkey
							.length()));
				else if (line.startsWith(regcodekey))
					licenseBean.setRegcode(line.substring(regcodekey.length()));
				else if (line.startsWith(authkey))
					licenseBean
							.setAuthaccnum(line.substring(authkey.length()));
				else if (line.startsWith(retailkey))
					licenseBean
							.setRetailcnt(line.substring(retailkey.length()));
				else if (line.startsWith(sitemod))
					licenseBean.setSitemode(line.substring(sitemod.length()));
				else if (line.startsWith(pinkey))
					licenseBean.setUkeypin(line.substring(pinkey.length()));
				else if (line.startsWith(ukeyuidkey))
					licenseBean.setUkeyuid(line.substring(ukeyuidkey.length()));
				else if (line.startsWith(signbd)) {
					licenseBean.setBaseborad(line.substring(signbd.length()));
				} else if (line.startsWith(prodkey)) {
					String line_temp = line.substring(prodkey.length());
					String product[] = line_temp.split(":");
					ProdLicenseBean prodlicense = new ProdLicenseBean(
							product[0]);
					prodlicense.setClientcount(product[1]);
					prodlicense.setStartdate(product[2]);
					prodlicense.setEnddate(product[3]);
					if (product.length > 4) {
						prodlicense.setBusitype(product[4]);
					}
					// 正式授权时跳过已过期或客户端数不大于0的产品
					if ((offical)
							&& ((nowDate.after(formatter.parse(product[3])))
									|| (DecimalHelper.comparaDecimal(
											product[1], "0") <= 0))) {
					} else {
						licenseBean.addProdlicense(prodlicense);
					}
				} else if (line.startsWith(signkey)) {
					StringBuffer sb = new StringBuffer();
					sb.append(line.substring(signkey.length()));
					sb.append(reader.readLine());
					sb.append(reader.readLine());
					licenseBean.setSignstring(sb.toString());
				} else if (line.startsWith(signboradkey)) {
					StringBuffer sb = new StringBuffer();
					sb.append(line.substring(signboradkey.length()));
					sb.append(reader.readLine());
					sb.append(reader.readLine());
					licenseBean.setSignBorad(sb.toString());
				}
			}
			return licenseBean;
		} finally {
			if (reader != null)
				reader.close();
		}
	}
}
