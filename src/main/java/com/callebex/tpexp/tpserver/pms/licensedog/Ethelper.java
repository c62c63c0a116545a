/*
 * Reads identity values from the first ET199 and turns byte arrays into text. init must return 0
 * before genIdentifytext, because etids stays null until then.
 */
package com.callebex.tpexp.tpserver.pms.licensedog;

import com.ET199.ET199;
import com.ET199.ET_EXCEPTION;

public class Ethelper {
	byte[] atr=null;//dog原始atr号
	byte[] etids=null;//dog原始id号
	int customerId=0;
	
	/**
	 * Returns 0 on success and 1 when no device is found or a device call throws. A throw midway
	 * leaves fields partly set.
	 */
	public int  init(){
		try {
			if(ET199.Enum()<1){
				return 1;
			}
			ET199 et=new ET199(0);
			et.ChangeDir("\\");
			atr=et.GetAtr();
			customerId=et.GetCustomer();
			etids = et.GetID();
		} catch (final ET_EXCEPTION e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}
	
	public byte[] getAtr(){
		return atr;
	}
	
	public int getCustomerid() {
		return customerId;
	}
	/**
	 * For example, ID bytes 0x1A 0x05 and the name "abc" give "1a05abc".
	 */
	public String genIdentifytext(String customername){
		StringBuffer sb = new StringBuffer();
		sb.append(Ethelper.byte2string(this.getEtids()));
		sb.append(customername);
		return sb.toString();
	}

	public byte[] getEtids(){
		return etids;
	}
	
	/**
	 * Each byte is written as unsigned octal, and only single digits are padded: 5 gives "05", 15
	 * gives "17", 255 gives "377".
	 */
	public static String ss(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int k = bytes[i];
			if (k < 0)
				k = 256 + k;
			String temp = Integer.toOctalString(k);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			sb.append(temp);
		}
		return sb.toString();
	}

	/**
	 * Negative bytes get 256 added, and each byte becomes two lowercase hex digits: -1 gives "ff",
	 * 10 gives "0a", so n bytes give 2n characters.
	 */
	public static String byte2string(byte[] bytes){
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int k = bytes[i];
			if (k < 0)
				k = 256 + k;
			String temp = Integer.toHexString(k);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			md5StrBuff.append(temp);
		}
		return md5StrBuff.toString();
	}
}
