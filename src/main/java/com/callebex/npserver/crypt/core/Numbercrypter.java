/*
 * Holds one Paillier key set as decimal strings and encrypts decimal numbers part by part.
 * generateKeys or the five setters must fill n, ns, g, l and m before encrypt or decrypt is used,
 * because both rebuild BigIntegers from those strings on every call. The public encrypt splits a
 * value into integer digits, fraction digits and scale, with each part in its own ciphertext.
 * decrypt reverses this and applies the scale.
 */
package com.callebex.npserver.crypt.core;

import com.callebex.npserver.crypt.CipherNumberInfo;
import com.callebex.npserver.crypt.CryptkeyIF;
import com.callebex.npserver.crypt.NumbercryptIF;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 数字加密(Paillier)：公钥 n、g=n+1、ns=n*n；私钥 l=lambda=lcm(p-1,q-1)、m=mu=L(g^l mod ns)^-1 mod n。
 * 数字拆成整数部分、小数部分、小数位数，分别加密放在CipherNumberInfo的三个密文中；负数按模n表示，
 * sign记录调用方给的negativestate(9为空值)。
 */
public class Numbercrypter implements NumbercryptIF, CryptkeyIF {
	static final int KEYBITS = 1024;
	static SecureRandom random = new SecureRandom();
	String g = "", ns = "", l = "", m = "", n = "";

	public void generateKeys() {
		BigInteger one = BigInteger.ONE, p, q;
		do {
			p = BigInteger.probablePrime(KEYBITS / 2, random);
			q = BigInteger.probablePrime(KEYBITS / 2, random);
		} while (p.equals(q));
		BigInteger bn = p.multiply(q);
		BigInteger bns = bn.multiply(bn);
		BigInteger bg = bn.add(one);
		BigInteger p1 = p.subtract(one), q1 = q.subtract(one);
		BigInteger lambda = p1.multiply(q1).divide(p1.gcd(q1));
		BigInteger mu = bg.modPow(lambda, bns).subtract(one).divide(bn).modInverse(bn);
		n = bn.toString();
		ns = bns.toString();
		g = bg.toString();
		l = lambda.toString();
		m = mu.toString();
	}

	public CipherNumberInfo encrypt(String v, int negativestate) throws Exception {
		if (v == null || v.trim().length() == 0)
			return CipherNumberInfo.createNull();
		BigDecimal d = new BigDecimal(v.trim());
		// A negative scale, as in 1E+3, is raised to 0, giving 1000, so the stored scale is not
		// negative.
		if (d.scale() < 0)
			d = d.setScale(0);
		BigInteger intpart = d.toBigInteger();
		// Example: -12.34 gives intpart -12 and fraction -0.34, which is shifted by scale 2 to
		// -34, with a stored scale of 2.
		BigInteger decpart = d.subtract(new BigDecimal(intpart)).movePointRight(d.scale()).toBigIntegerExact();
		return new CipherNumberInfo(negativestate, encrypt(intpart), encrypt(decpart),
				encrypt(BigInteger.valueOf(d.scale())));
	}

	public String decrypt(CipherNumberInfo ob) throws Exception {
		if (ob.getSign() == 9)
			return "";
		String[] k = ob.getK();
		int scale = decrypt(k[2]).intValue();
		BigDecimal d = new BigDecimal(decrypt(k[0])).add(new BigDecimal(decrypt(k[1]), scale));
		return d.setScale(scale).toPlainString();
	}

	String encrypt(BigInteger x) {
		BigInteger bn = new BigInteger(n), bns = new BigInteger(ns), r;
		do {
			r = new BigInteger(bn.bitLength(), random);
		} while (r.signum() == 0 || r.compareTo(bn) >= 0 || !r.gcd(bn).equals(BigInteger.ONE));
		// x.mod(n) maps a negative part into 0..n-1, which is how a sign travels through the
		// ciphertext.
		return new BigInteger(g).modPow(x.mod(bn), bns).multiply(r.modPow(bn, bns)).mod(bns).toString();
	}

	BigInteger decrypt(String c) {
		BigInteger bn = new BigInteger(n), bns = new BigInteger(ns);
		BigInteger x = new BigInteger(c).modPow(new BigInteger(l), bns).subtract(BigInteger.ONE).divide(bn)
				.multiply(new BigInteger(m)).mod(bn);
		// Results above n/2 are read back as negative, which undoes the mod n done in encrypt.
		return x.compareTo(bn.shiftRight(1)) > 0 ? x.subtract(bn) : x;
	}

	public String getG() {
		return g;
	}

	public String getNs() {
		return ns;
	}

	public String getL() {
		return l;
	}

	public String getM() {
		return m;
	}

	public String getN() {
		return n;
	}

	public void setG(String g) {
		this.g = g;
	}

	public void setNs(String ns) {
		this.ns = ns;
	}

	public void setL(String l) {
		this.l = l;
	}

	public void setM(String m) {
		this.m = m;
	}

	public void setN(String n) {
		this.n = n;
	}
}
