/*
 * Key holder contract: Cryptsystem calls each setter with the account set's kg, kl, km, kns and kn
 * values before registering the object.
 */
package com.callebex.npserver.crypt;

/**
 * 加密机密钥信息接口
 */
public interface CryptkeyIF {
	public void generateKeys();

	public String getG();

	public String getNs();

	public String getL();

	public String getM();

	public String getN();

	public void setG(String g);

	public void setNs(String ns);

	public void setL(String l);

	public void setM(String m);

	public void setN(String n);
}
