/*
 * Holds an encrypted number as an integer sign plus three string parts, and no constructor ever
 * stores a null part, since nulls become empty strings.
 */
package com.callebex.npserver.crypt;

/**
 * 密文数字信息，供数字加密调用 及最终数字的解密使用
 * 
 */
public class CipherNumberInfo {
	int sign = 0;
	String[] keys = new String[3];

	public CipherNumberInfo() {

		for (int i = 0; i < 3; i++) {
			keys[i] = "";
		}
	}

	public CipherNumberInfo(int sign, String k0, String k1, String k2) {
		this.sign = sign;
		if (k0 == null)
			k0 = "";
		if (k1 == null)
			k1 = "";
		if (k2 == null)
			k2 = "";
		keys[0] = k0;
		keys[1] = k1;
		keys[2] = k2;
	}

	public int getSign() {
		return sign;
	}

	/**
	 * Returns the internal array itself, so changes made by the caller alter this object.
	 */
	public String[] getK() {
		return keys;
	}

	/**
	 * Marks a null value with sign 9 and three empty parts.
	 */
	public static CipherNumberInfo createNull() {
		CipherNumberInfo cni = new CipherNumberInfo();
		cni.sign = 9;
		return cni;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public void print() {
		System.out.print(sign + ",");
		for (int i = 0; i < keys.length; i++) {
			System.out.print(keys[i] + ",");
		}
		System.out.println();
	}

}
