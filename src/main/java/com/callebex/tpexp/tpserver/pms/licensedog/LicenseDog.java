/*
 * Returns device 0's ID as lowercase hex through Ethelper.byte2string, or the empty string after
 * logging any exception. main prints it to stderr.
 */
package com.callebex.tpexp.tpserver.pms.licensedog;

import com.ET199.ET199;

import org.apache.log4j.Category;

/**
 * 
 * 读取ET199加密狗的ID
 *
 */
public class LicenseDog {
	
	static Category logger = Category.getInstance(LicenseDog.class);

	/**
	 * 获得ET加密狗的ID（十六进制字符串），失败时返回空串
	 */
	public static String getETID() {
		String word = "";
		try {
			ET199.Enum();
			word = Ethelper.byte2string(new ET199(0).GetID());
			
		} catch (final Exception e) {
			logger.error(e);
		}
		return word;
	}

	public static void main(String[] args) {
		String etid = getETID();
		System.err.println(etid);
	}
}
