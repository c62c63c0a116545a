/*
 * Builds the identity record: a 128-byte zero-padded block with the device ID in hex plus the
 * customer name, transformed by raw RSA with a PKCS#8 private key. It returns null if
 * Ethelper.init fails.
 */
package com.callebex.tpexp.tpserver.pms.licensedog;

import java.io.File;
import java.io.FileInputStream;
import java.security.interfaces.RSAPrivateCrtKey;

import javax.crypto.Cipher;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

public class EtencHelper {
	public byte[] encodeIdmsg(String customername, File id_pri_file) throws Exception {
		Ethelper ethelper = new Ethelper();
		int rt=ethelper.init();
		if(rt!=0){
			return null;
		}
		String ididentifytext = ethelper.genIdentifytext(customername);
		byte[] idtext = new byte[128];
		for (int i = 0; i < idtext.length; i++) {
			idtext[i]=0;
		}
		byte[] idmsgBytes = ididentifytext.getBytes();
		// Text over 128 bytes in the platform charset makes arraycopy throw. For example, an
		// 8-byte ID uses 16 hex characters, leaving 112 bytes for the name.
		System.arraycopy(idmsgBytes, 0, idtext, 0, idmsgBytes.length);
		byte[] content=new byte[(int) id_pri_file.length()];
		FileInputStream in = new FileInputStream(id_pri_file);
		in.read(content);
		in.close();
		//用身份私钥对128字节的身份数据做RSA运算
		RSAPrivateCrtKey privatekey=(RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(content));
		// With NoPadding the output length equals the key modulus, so 128 bytes for a 1024-bit
		// key.
		Cipher cipher= Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, privatekey);
		byte[] encodeIdmsg = cipher.doFinal(idtext);
		return encodeIdmsg;
	}

}
