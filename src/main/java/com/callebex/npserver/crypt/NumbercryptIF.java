/*
 * Turns a numeric string into a CipherNumberInfo and back again.
 */
package com.callebex.npserver.crypt;

public interface NumbercryptIF {
	public final static String cryptzeronumber = "0.0001";
	public CipherNumberInfo encrypt(String v,int negativestate)throws Exception;
    public String decrypt(CipherNumberInfo ob)throws Exception;
}
