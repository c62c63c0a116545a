package com.callebex.tpexp.tpserver.pms.license;

import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpserver.pms.registry.RegistryApi;

import java.io.File;
import java.math.BigInteger;
import java.util.Objects;

import org.apache.log4j.Category;

public class LicenseChecker {
	static Category logger = Category.getInstance(LicenseChecker.class);

	public String checkLicense(String prodcode, String accgrpid)
			throws Exception {
		logger.info("授权服务===================读取授权文件");
		logger.info("授权服务账套组id============" + accgrpid);
		LicenseReader licReader = new LicenseReader();
		File licFile = licReader.readLicenseFile(accgrpid);
		if (!licFile.exists()) {
			return errNoLicenseFile;
		}

		logger.info("授权服务===================解析授权文件");
		LicenseBuilder licBuilder = new LicenseBuilder();
		LicenseBean licenseBean = licBuilder.getLicenseBean(licFile);
		if (licenseBean == null) {
			return errLicenseFile;
		}

		String lic_regcode = licenseBean.getRegcode();

		String reg_regcode = RegistryApi.read(prodcode, "regcode");
		if ((reg_regcode == null) || (reg_regcode.length() == 0)) {
			if (DefaultNPParam.debug == 1)
				return errNoRegInfo;
			LicenseUkey licenseUkey = new LicenseUkey();
			licenseUkey.checkLicenseUkey(licenseBean);
			BigInteger custcust = licenseUkey.getCustomsign();

			if ((custcust == null) || (custcust.intValue() != 0))
				return errLicenseFile;
			// 授权文件没有激活码时向服务端申请生成
			if ((lic_regcode == null) || (lic_regcode.length() == 0)) {
				LicenseHscustomer licHscustomer = new LicenseHscustomer();
				String newCode = licHscustomer.genRegcode(licenseBean, prodcode);
				if ((newCode == null) || (newCode.length() == 0)) {
					return errGenCodeFailed;
				}
				RegistryApi.write(prodcode, "regcode", newCode.toLowerCase());
				RegistryApi.write(prodcode, "customname",
						licenseBean.getCustomername());

				return errUpgrade;
			}
		}

		if ((lic_regcode == null) || (lic_regcode.length() == 0)) {
			return errNoActivationCode;
		}

		if (!lic_regcode.toUpperCase().equals(reg_regcode)) {
			return errRegMismatch;
		}

		String lic_sign = licenseBean.getSignstring();
		String borad_sign = licenseBean.getSignBorad();
		if (((lic_sign == null) || (lic_sign.length() == 0))
				&& ((borad_sign == null) || (borad_sign.length() == 0))) {
			return errLicenseFile;
		}

		String reg_sign = RegistryApi.read(prodcode, "signcode");
		String reg_borad = RegistryApi.read(prodcode, "signborad");
		if (((reg_sign == null) || (reg_sign.length() == 0))
				&& ((reg_borad == null) || (reg_borad.length() == 0))) {
			return errNoRegInfo;
		}

		if ((borad_sign != null) && (borad_sign.length() != 0)) {
			if ((!borad_sign.equals(reg_borad))
					&& (!borad_sign.equals(reg_borad)))
				return errRegMismatch;
		} else if (!lic_sign.equals(reg_sign)) {
			return errRegMismatch;
		}

		return "OK";
	}

	private static String errNoLicenseFile = "ERR:没有授权文件，需要激活产品！";
	private static String errNoRegInfo = "ERR:没有注册信息，需要激活产品！";
	private static String errRegMismatch = "ERR:授权文件和注册信息不匹配，需要重新激活！";
	private static String errLicenseFile = "ERR:授权文件错误，需要重新激活！";
	private static String errNoActivationCode = "ERR:授权文件没有激活码，需要重新激活！";
	private static String errGenCodeFailed = "ERR:授权激活码生成失败，请联系经销商！";
	private static String errUpgrade = "ONLINE:系统升级，需要重新激活授权！";

	public static void onLoginCheck(String prodcode, LicenseBean licenseBean)
			throws Exception {
		String reg_regcode = RegistryApi.read(prodcode, "regcode");
		if ((reg_regcode == null) || (reg_regcode.length() == 0)) {
			throw new Exception("产品没有注册，不能登录！");
		}

		if (!reg_regcode.toUpperCase().equals(licenseBean.getRegcode())) {
			throw new Exception("产品授权激活码无效，不能登录！");
		}

		String reg_sign = RegistryApi.read(prodcode, "signcode");
		String reg_sign_board = RegistryApi.read(prodcode, "signborad");
		logger.info("signcode=" + reg_sign);
		logger.info("signstring=" + licenseBean.getSignstring());
		logger.info("signborad=" + reg_sign_board);
		logger.info("boradstring=" + licenseBean.getSignBorad());
		if ((!Objects.equals(reg_sign, licenseBean.getSignstring()))
				&& (!Objects.equals(reg_sign_board, licenseBean.getSignBorad())))
			throw new Exception("产品授权无效，不能登录！");
	}

	public static void onLoginDateCheck(String login_date, String accgrpid)
			throws Exception {
		if ((login_date == null) || (login_date.length() == 0)) {
			return;
		}

		LicenseReader licReader = new LicenseReader();
		File licFile = licReader.readLicenseFile(accgrpid);

		LicenseBuilder licBuilder = new LicenseBuilder();
		LicenseBean licenseBean = licBuilder.getLicenseBean(licFile);

		if (licenseBean.getProdlicenses().size() > 0) {
			ProdLicenseBean prodlicense = (ProdLicenseBean) licenseBean
					.getProdlicenses().get(0);
			if (login_date.length() > 10) {
				login_date = login_date.substring(0, 10);
			}
			if (DecimalHelper.comparaDecimal(login_date.replaceAll("-", ""),
					prodlicense.enddate.replaceAll("-", "")) > 0)
				throw new Exception("登录日期(" + login_date + ")超出系统授权日期("
						+ prodlicense.enddate + ")，不能登录！");
		} else {
			throw new Exception("授权文件无效，不能登录！");
		}
	}

	public static void onLoginDateCheck(LicenseBean licenseBean, String login_date)
			throws Exception {
		if ((login_date == null) || (login_date.length() == 0)) {
			return;
		}

		if (licenseBean.getProdlicenses().size() > 0) {
			ProdLicenseBean prodlicense = (ProdLicenseBean) licenseBean
					.getProdlicenses().get(0);
			if (login_date.length() > 10) {
				login_date = login_date.substring(0, 10);
			}
			if (DecimalHelper.comparaDecimal(login_date.replaceAll("-", ""),
					prodlicense.enddate.replaceAll("-", "")) > 0)
				throw new Exception("登录日期(" + login_date + ")超出系统授权日期("
						+ prodlicense.enddate + ")，不能登录！");
		} else {
			throw new Exception("授权文件无效，不能登录！");
		}

	}
}
