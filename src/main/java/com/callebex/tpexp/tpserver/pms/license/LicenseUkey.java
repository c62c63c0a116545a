/*
 * Checks a license against either a Ukey or signatures held in the license, and records the
 * outcome as a number that is zero on success. checkLicenseUkey passes to verifyLicense, which
 * decrypts the stored PIN and builds two colon-separated texts from the license and product
 * fields. One text includes the Ukey id or server code, the other the board serial; each is hashed
 * with MD5. The expected values come from readUkeySign for type "2", or from decryptSignature
 * otherwise. combineSignatures then XORs hash and expected value into customsign, which
 * getCustomsign exposes afterwards. readUkeySign relies on generateChallenge filling the shared
 * challenge and sessionKey fields first.
 */
package com.callebex.tpexp.tpserver.pms.license;

import com.ET199.ET199;
import com.callebex.np.env.comm.UkeyPinChecker;
import com.callebex.np.env.comm.StringCipher;
import com.callebex.np.utils.MD5Helper;
import com.callebex.npserver.server.GetHardInfo;
import com.callebex.tpexp.tpserver.pms.util.WmicHelper;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

import java.util.Base64;

public class LicenseUkey {
	
	Category logger = Category.getInstance(LicenseUkey.class);
	
	/**
	 * Nothing is returned, so callers read getCustomsign afterwards; decoding and decryption
	 * exceptions propagate to the caller.
	 */
	public void checkLicenseUkey(LicenseBean custlicense) throws Exception{
		//加入对licensefile合法性进行验证通道,并将验证后的值放入customsign
		verifyLicense(custlicense);
	}
	
	private void verifyLicense(LicenseBean custlicense) throws Exception{
		String ukeypin = custlicense.getUkeypin();
		//取得ukeypin（非明文）
		byte[] codebytes=Base64.getMimeDecoder().decode(ukeypin);  
		byte[] keybyte = StringCipher.decrypt("","").getBytes("GBK");
		SecretKeySpec key = new SecretKeySpec(keybyte,"DES");  
		Cipher cp=Cipher.getInstance(StringCipher.decrypt("",""));  
		cp.init(Cipher.DECRYPT_MODE, key);  
		byte[] encryptByte = cp.doFinal(codebytes);
		//取得ukeypin明文
		int size = encryptByte.length;
		// The decrypted PIN may carry zero padding, so the text is cut at the first zero byte, or
		// all bytes are kept if none is zero.
		for(int ic=0; ic<encryptByte.length;ic++){
			if(encryptByte[ic]==0){
				size = ic;
				break;
			}
		}
		custlicense.setUkeypin(new String(encryptByte,0,size));
		
		String lictype = custlicense.getLictype();
		// For license type "2" the PIN and registration code go to UkeyPinChecker before any
		// hashing; a null lictype throws here.
		if(lictype.equals("2")){
			String[] args = new String[2];
			args[0] = custlicense.getUkeypin();
			args[1] = custlicense.getRegcode();
			UkeyPinChecker.main(args);
		}
		/*****************************************************
		 * 生成待签名的明文信息，各字段以":"分隔后取MD5
		 */
		StringBuffer signcurrent = new StringBuffer();
		// Both buffers get the same fields except one slot: signcurrent takes the Ukey id or
		// server code, boradSigncurrent the board serial.
		StringBuffer boradSigncurrent = new StringBuffer();
		signcurrent.append(custlicense.getCustomername()).append(":");
		boradSigncurrent.append(custlicense.getCustomername()).append(":");
		// Optional fields add text and separator only when non-empty; with customer A, regcode R,
		// the next three empty and PIN P, both buffers start as A:R:P:.
		if(custlicense.getRegcode()!=null && custlicense.getRegcode().length()>0)	
			signcurrent.append(custlicense.getRegcode()).append(":");
		if(custlicense.getRegcode()!=null && custlicense.getRegcode().length()>0)
			boradSigncurrent.append(custlicense.getRegcode()).append(":");
		if(custlicense.getAuthaccnum()!=null && custlicense.getAuthaccnum().length()>0)	
			signcurrent.append(custlicense.getAuthaccnum()).append(":");
		if(custlicense.getAuthaccnum()!=null && custlicense.getAuthaccnum().length()>0)
			boradSigncurrent.append(custlicense.getAuthaccnum()).append(":");
		if(custlicense.getRetailcnt()!=null && custlicense.getRetailcnt().length()>0)	
			signcurrent.append(custlicense.getRetailcnt()).append(":");
		if(custlicense.getRetailcnt()!=null && custlicense.getRetailcnt().length()>0)
			boradSigncurrent.append(custlicense.getRetailcnt()).append(":");
		if(custlicense.getSitemode()!=null && custlicense.getSitemode().length()>0)	
			signcurrent.append(custlicense.getSitemode()).append(":");
		if(custlicense.getSitemode()!=null && custlicense.getSitemode().length()>0)
			boradSigncurrent.append(custlicense.getSitemode()).append(":");
		signcurrent.append(custlicense.getUkeypin()).append(":");
		boradSigncurrent.append(custlicense.getUkeypin()).append(":");
		// Type "2" takes the id and board values from the license itself; other types read the
		// running machine, so different hardware changes the hash.
		if(lictype.equals("2")){
			signcurrent.append(custlicense.getUkeyuid()).append(":");
			boradSigncurrent.append(custlicense.getBaseborad()).append(":");
		}else{
			String ukeyuid = GetHardInfo.genServerCode();
			signcurrent.append(ukeyuid).append(":");
			String baseborad = WmicHelper.getBiosSerialNumber();
			boradSigncurrent.append(baseborad).append(":");			
			logger.info("==============================================="+"授权文件UKeyuid:"+custlicense.getUkeyuid());
			logger.info("==============================================="+"实际硬件UKeyuid:"+ukeyuid);
			logger.info("==============================================="+"授权文件BASEBORAD:"+custlicense.getBaseborad());
			logger.info("==============================================="+"实际硬件BASEBORAD:"+baseborad);
		}
		ProdLicenseBean prodlicense = null;
		Iterator itprod = custlicense.getProdlicenses().iterator();
		while(itprod.hasNext()){
			prodlicense = (ProdLicenseBean)itprod.next();
			String prodname = prodlicense.getProdname();
			//跳过产品名为空的项
			if(prodname.trim().length()==0){
				continue;
			}
			String clientcount = prodlicense.getClientcount();
			String startdate = prodlicense.getStartdate();
			String enddate = prodlicense.getEnddate();
			String busitype = prodlicense.getBusitype();
			signcurrent.append(prodname).append(":");
			// Count and dates are appended even when empty, giving an empty slot such as name::.
			signcurrent.append(clientcount).append(":");
			signcurrent.append(startdate).append(":");
			signcurrent.append(enddate).append(":");
			boradSigncurrent.append(prodname).append(":");
			boradSigncurrent.append(clientcount).append(":");
			boradSigncurrent.append(startdate).append(":");
			boradSigncurrent.append(enddate).append(":");
			if(busitype!=null && busitype.length()>0){
				signcurrent.append(busitype).append(":");
				boradSigncurrent.append(busitype).append(":");
			}
		}
		// These hashes are compared by XOR in combineSignatures, so they must match the signed
		// text byte for byte.
		String currentsign = MD5Helper.MD5(signcurrent.toString());
		String boradCurrentSign = MD5Helper.MD5(boradSigncurrent.toString());
		/*****************************************************
		 * 待验证的UK签名
		 */
		String ukeysign = null;
		if(lictype.equals("2")){
			// When no Ukey is present or the exchange fails, readUkeySign returns ok, so the hash
			// is compared with that text and the result is non-zero.
			ukeysign = readUkeySign(custlicense.getUkeypin(), custlicense.getSignstring());
			logger.info("=======================currentsign:"+currentsign);
			logger.info("=======================ukeysign:"+ukeysign);
			custlicense.setSignstring(ukeysign);
			//验证成功或者失败对currentsign的值不会有任何影响
			combineSignatures(currentsign, ukeysign);
		}else{
			String boradSign = custlicense.getSignBorad();
			String boradUkeysign ="";
			// With no board signature the empty string reaches combineSignatures, whose loop then
			// runs zero times, so customsign becomes the hash bytes read as a number and the main
			// signature is checked next.
			if (boradSign!=null&&boradSign.length()>0){
				boradUkeysign = decryptSignature(custlicense.getSignBorad());
				logger.info("=======================boradcurrentsign:"+boradCurrentSign);
				logger.info("=======================boradsign:"+boradUkeysign);
			}
			custlicense.setSignBorad(boradUkeysign);
			ukeysign = decryptSignature(custlicense.getSignstring());
			logger.info("=======================currentsign:"+currentsign);
			logger.info("=======================ukeysign:"+ukeysign);
			custlicense.setSignstring(ukeysign);			
			combineSignatures(boradCurrentSign, boradUkeysign);
			//主板签名未校验通过时，再校验主签名
			if(customsign==null || customsign.intValue()!=0)
			combineSignatures(currentsign, ukeysign);
		}
		/*****************************************************
		 * 验证UKEY签名在combineSignatures中最后设定
		 */
	}
	/**
	 * Returns the signed text held by the Ukey after dropping its first 16 characters; it returns
	 * ok when no key is found, the handshake answer is wrong, or any exception occurs.
	 */
	private String readUkeySign(String ukeypin,String servercertsign){
		/**
		 * 返回ok，表示验证通过
		 * 否则存在验证问题，需要进行提示
		 */
		final String OK = "ok";
		/**
		 * 未插入UKEY时直接返回
		 */
		int Enum = 0;
		try{
			Enum = ET199.Enum();
			if(Enum < 1) return OK;
		} catch (Exception e){
			return OK;
		}		
		ET199 ukey = null;
		try {
			ukey = new ET199(0);
			// This call must come first because it fills challenge and sessionKey, which the two
			// Execute calls below depend on.
			generateChallenge();
			ukey.VerifyPin(ukeypin.getBytes(), 0);		
			// step 1. get session key
			byte[] sessionkey = this.sessionKey;
			// E(PubKey, sessionkey)
			byte[] challengb = this.challenge;
			int[] olen = new int[1];
			byte[] pin = new byte[1];
			ukey.Execute("0002", challengb, challengb.length, pin, olen);
			// The device must answer with exactly one byte equal to zero, otherwise the exchange
			// stops with ok.
			if (olen[0] != 1 || pin[0] != 0)
				return OK;

			// step 2. extract sign data from the Ukey
			byte[] signdata = new byte[128];
			byte[] signbyte=Base64.getMimeDecoder().decode(servercertsign);
		    ukey.Execute("0003", signbyte , 128, signdata, olen);
		    byte[] realsessionkey = new byte[8]; //取得真实的密钥串
			// Only the first 8 of the 24 random session bytes form the key that decrypts the
			// device's answer.
			System.arraycopy(sessionkey, 0, realsessionkey, 0, 8);
			SecretKeySpec key=new SecretKeySpec(realsessionkey,StringCipher.decrypt("",""));
			Cipher cp=Cipher.getInstance(StringCipher.decrypt("",""));
		  	cp.init(Cipher.DECRYPT_MODE, key); 
		  	byte[] newsign = cp.doFinal(signdata); //signdata为UKEY返回的认证信息
		  	int size2=0;
		  	for(size2=0; size2<newsign.length; size2++){
		  		if(newsign[size2]==0)
		  			break;
		  	}
			String ukeysign = new String(newsign,0,size2);
			//截取16之后的所有字符为message
			return ukeysign.substring(16);
		}catch(Exception e){
			logger.error(e);
			customsign = null;
			return OK;
		}
	}
    /**
     * Rebuilds an RSA public key from the 128 bytes at offset 4 of keydata, applies the raw
     * public-key operation to the decoded signature, reads up to the first zero byte and drops the
     * first 32 characters.
     */
    private String decryptSignature(String certsign) throws Exception{
    	//公钥数据：偏移4起的128字节为RSA模数（需填入实际公钥）
    	byte[] keydata = new byte[140];
    	byte[] privateExponent=new byte[128];
    	System.arraycopy(keydata, 4, privateExponent, 0, 128);
    	byte[] newb= new byte[129];
    	// The leading zero byte keeps the 129-byte array from being read as a negative modulus.
    	newb[0]=0x00;
    	System.arraycopy(privateExponent, 0, newb, 1, 128);
    	BigInteger n = new BigInteger(newb);
    	BigInteger e= new BigInteger(StringCipher.decrypt("",""));
    	RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(n, e);
    	PublicKey pubKey= KeyFactory.getInstance(StringCipher.decrypt("","")).generatePublic(rsaPublicKeySpec);
    	Cipher cp=Cipher.getInstance("RSA/ECB/NoPadding");  
    	cp.init(Cipher.ENCRYPT_MODE, pubKey);  
    	byte[] encryptByte = cp.doFinal(Base64.getMimeDecoder().decode(certsign));
		int size2=0;
		while(encryptByte[size2++]!=0x00);
		return new String(encryptByte, 0, size2).substring(32);
    }
	/**
	 * XORs the two strings byte by byte over the shorter length; bytes of currentsign beyond that
	 * are left as they are. The result read as a number is zero only when every compared byte
	 * matches and no extra bytes remain; for example ab against ac gives bytes 0x00 0x01, which is
	 * 1.
	 */
	void combineSignatures(String currentsign, String ukeysign){
		int bytett0 = 0;
		int bytett1 = 0;
		byte signbytes0[] = currentsign.getBytes();
		byte signbytes1[] = ukeysign.getBytes();
		for(int ic=0; ic<signbytes0.length && ic<signbytes1.length; ic++){
			bytett0 = signbytes0[ic];
			if(bytett0<0)
				bytett0=256+bytett0;
			bytett1 = signbytes1[ic];
			if(bytett1<0)
				bytett1=256+bytett1;			
			//	异或运算
			bytett0 = bytett0^bytett1;
			signbytes0[ic]=(byte)bytett0;
		}
		//验证成功后customsign的值为0，失败是具体的比较值
		//设置一下新生成的customsign值
		customsign = new BigInteger(signbytes0);
	}
	/**
	 * Holds the session key padded with zeros up to 128 bytes, then is overwritten with its
	 * RSA-encrypted form, which is sent to the Ukey.
	 */
	private byte[] challenge = new byte[128];
	private byte[] sessionKey = new byte[24];	//	前8字节用作DES密钥
	/**
	 * 生成随机会话密钥，并用公钥加密后放入challenge
	 */
	private byte[] generateChallenge() throws Exception{
		//公钥数据：偏移4起的128字节为RSA模数（需填入实际公钥）
		byte[] keydata = new byte[140];
		
		byte[] privateExponent=new byte[128];
		System.arraycopy(keydata, 4, privateExponent, 0, 128);
		
		byte[] newb= new byte[129];
		newb[0]=0x00;
		System.arraycopy(privateExponent, 0, newb, 1, 128);
		
		BigInteger n = new BigInteger(newb);			
		
		/**
		 * 生成首字节小于模数首字节的随机会话密钥
		 */
		int bt0;
		// Draws again until the first key byte is below the modulus's first byte, so the padded
		// challenge is smaller than the modulus; with a modulus starting 0xC0, a draw starting
		// 0xD5 is rejected and one starting 0x3A is kept.
		while(true)
		{
			// The generator is created once and reused on later calls.
			if(random==null)
				this.random = SecureRandom.getInstance(StringCipher.decrypt("",""));
			random.nextBytes(sessionKey);					
			bt0= sessionKey[0]&0x000000FF;
			if(bt0<(privateExponent[0]&0x000000FF))
				break;
		};
		// Clearing first ensures bytes left from an earlier encrypted challenge do not remain
		// after the 24 new key bytes.
		for(int ic=0; ic<challenge.length; ic++)
			challenge[ic]=0x00;
		System.arraycopy(sessionKey, 0, challenge, 0, sessionKey.length);
		
		//	public key part
			BigInteger e= new BigInteger(StringCipher.decrypt("",""));
			/**
			 * 构建公钥信息
			 */
			//	  the following code is how to decode a RSA public key from an binary data array
			RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(n, e);
			
			PublicKey pubKey= KeyFactory.getInstance(StringCipher.decrypt("","")).generatePublic(rsaPublicKeySpec);
			
			//	the following code is how to encrypt data with public key
		    Cipher cp=Cipher.getInstance(StringCipher.decrypt("",""));
		   
		    cp.init(Cipher.ENCRYPT_MODE, pubKey);
		    //  加密明文
		    byte[] encryptByte = cp.doFinal(challenge);
		    //  加密密文
		    System.arraycopy(encryptByte, 0, challenge, 0, 128);
		    return encryptByte;
	}
	
	private SecureRandom random = null;

	/**
	 * 授权文件验证后的客户签名，为0表示校验通过
	 */
	private BigInteger customsign = null;
	/**
	 * Null before any check or after an exception during the Ukey exchange; zero means the license
	 * matched.
	 */
	public BigInteger getCustomsign(){
		return customsign;
	}

	
}
