package com.callebex.npserver.crypt;

import static org.junit.Assert.*;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.crypt.core.CertfileGenerator;
import com.callebex.npserver.crypt.core.Numbercrypter;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * crypttest1: keys in the row; crypttest2: cert file exported from crypttest1; crypttest3: the same
 * file with a wrong md5; crypttest4: cryptflag 0.
 */
public class CryptsystemTest {
	static Numbercrypter keys = new Numbercrypter();
	static File certfile;

	@BeforeClass
	public static void setUp() throws Exception {
		SqlapiFactory.defaultdb = SqlapiFactory.POSTGRESQL;
		keys.generateKeys();
		certfile = File.createTempFile("crypttest", ".cert");
		certfile.deleteOnExit();
		Connection con = Cryptsystem.getDebugConnection();
		try {
			exec(con, "delete from nfn_accountset_crypt where accountsetid like ?", "crypttest%");
			String insert = "insert into nfn_accountset_crypt(accountsetid,cryptflag,keystore,keypath,md5,kg,kns,kl,km,kn) values(?,?,?,?,?,?,?,?,?,?)";
			exec(con, insert, "crypttest1", "1", "0", "", "", keys.getG(), keys.getNs(), keys.getL(), keys.getM(), keys.getN());
			PreparedStatement ps = con.prepareStatement(
					"select accountsetid as id,kg,kns,kl,km,kn from nfn_accountset_crypt where accountsetid=?");
			ps.setString(1, "crypttest1");
			DBTableModel certdm = SqlapiFactory.getDefault().createFromRS(ps.executeQuery());
			ps.close();
			new CertfileGenerator().save(certdm, certfile);
			String path = certfile.getPath();
			exec(con, insert, "crypttest2", "1", "1", path, Cryptsystem.calcCertMD5(certdm, 0), "", "", "", "", "");
			exec(con, insert, "crypttest3", "1", "1", path, "00000000000000000000000000000000", "", "", "", "", "");
			exec(con, insert, "crypttest4", "0", "0", "", "", "", "", "", "", "");
			con.commit();
		} finally {
			con.close();
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Connection con = Cryptsystem.getDebugConnection();
		try {
			exec(con, "delete from nfn_accountset_crypt where accountsetid like ?", "crypttest%");
			con.commit();
		} finally {
			con.close();
		}
	}

	static void exec(Connection con, String sql, String... values) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
		ps.executeUpdate();
		ps.close();
	}

	@Test
	public void getInstanceLoadsKeysFromRowAndCertfile() {
		Cryptsystem cs = Cryptsystem.getInstance();
		assertEquals(keys.getN(), ((CryptkeyIF) cs.numberCryptProviders.get("crypttest1")).getN());
		assertEquals(keys.getL(), ((CryptkeyIF) cs.numberCryptProviders.get("crypttest2")).getL());
		assertNull(cs.numberCryptProviders.get("crypttest3"));
	}

	@Test
	public void systemsstatusRefusesWrongCertMd5() {
		Cryptsystem cs = Cryptsystem.getInstance();
		// the voucher, balance, cash-flow, bank and department providers are not installed
		assertEquals("-ERROR:没有安装数字加密系统", cs.getSystemsstatus("crypttest1"));
		assertEquals("-ERROR:没有安装数字加密系统", cs.getSystemsstatus("crypttest2"));
		assertTrue(cs.getSystemsstatus("crypttest3").contains("校验错误"));
		assertNull(cs.getSystemsstatus("crypttest4"));
	}

	@Test
	public void numbercryptProviderRoundTrips() throws Exception {
		Cryptsystem cs = Cryptsystem.getInstance();
		try {
			cs.getNumbercryptProvider("crypttest2");
			fail("status is an error while the other providers are missing");
		} catch (Exception e) {
			assertEquals("没有安装数字加密系统", e.getMessage());
		}
		NumbercryptIF crypter = cs.numberCryptProviders.get("crypttest2");
		for (String v : new String[] { "123.45", "-0.5", "-12.05", "0", "100.00", NumbercryptIF.cryptzeronumber,
				"-98765432109876543210.123456" }) {
			CipherNumberInfo ci = crypter.encrypt(v, 0);
			assertFalse(ci.getK()[0].equals(crypter.encrypt(v, 0).getK()[0]));
			assertEquals(v, crypter.decrypt(ci));
		}
		assertEquals(9, crypter.encrypt("", 0).getSign());
		assertEquals("", crypter.decrypt(crypter.encrypt("", 0)));
	}
}
