/*
 * setUp generates one key set, stores it inline in one account-set row, exports that row to a
 * temporary cert file and registers further rows that point to the file. tearDown removes every
 * crypttest row, both before the inserts and after the class. The tests then check which providers
 * Cryptsystem loads, the status each account set gets, and that numbers encrypt and decrypt back.
 */
package com.callebex.npserver.crypt;

import static com.callebex.npserver.server.Webapptestkit.sql;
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
		// The default database is set before any SQL or Cryptsystem call.
		SqlapiFactory.defaultdb = SqlapiFactory.POSTGRESQL;
		keys.generateKeys();
		certfile = File.createTempFile("crypttest", ".cert");
		certfile.deleteOnExit();
		// Rows left from an earlier run are deleted first, so the inserts cannot collide.
		tearDown();
		String insert = "insert into nfn_accountset_crypt(accountsetid,cryptflag,keystore,keypath,md5,kg,kns,kl,km,kn) values(?,?,?,?,?,?,?,?,?,?)";
		sql(insert, "crypttest1", "1", "0", "", "", keys.getG(), keys.getNs(), keys.getL(), keys.getM(), keys.getN());
		DBTableModel certdm;
		// accountsetid is read back as id to form the model saved to the cert file; the second
		// row's md5 is computed from the same model.
		try (Connection con = Cryptsystem.getDebugConnection(); PreparedStatement ps = con.prepareStatement(
				"select accountsetid as id,kg,kns,kl,km,kn from nfn_accountset_crypt where accountsetid=?")) {
			ps.setString(1, "crypttest1");
			certdm = SqlapiFactory.getDefault().createFromRS(ps.executeQuery());
		}
		new CertfileGenerator().save(certdm, certfile);
		String path = certfile.getPath();
		sql(insert, "crypttest2", "1", "1", path, Cryptsystem.calcCertMD5(certdm, 0), "", "", "", "", "");
		sql(insert, "crypttest3", "1", "1", path, "00000000000000000000000000000000", "", "", "", "", "");
		sql(insert, "crypttest4", "0", "0", "", "", "", "", "", "", "");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		sql("delete from nfn_accountset_crypt where accountsetid like ?", "crypttest%");
	}

	@Test
	public void getInstanceLoadsKeysFromRowAndCertfile() {
		Cryptsystem cs = Cryptsystem.getInstance();
		// Providers are keyed by account-set id; the row with the wrong md5 gets none.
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
		// cryptflag 0 gives no status at all.
		assertNull(cs.getSystemsstatus("crypttest4"));
	}

	@Test
	public void numbercryptProviderRoundTrips() throws Exception {
		Cryptsystem cs = Cryptsystem.getInstance();
		try {
			// getNumbercryptProvider throws the status message while the status is an error, so
			// the provider is taken straight from the map.
			cs.getNumbercryptProvider("crypttest2");
			fail("status is an error while the other providers are missing");
		} catch (Exception e) {
			assertEquals("没有安装数字加密系统", e.getMessage());
		}
		NumbercryptIF crypter = cs.numberCryptProviders.get("crypttest2");
		for (String v : new String[] { "123.45", "-0.5", "-12.05", "0", "100.00", NumbercryptIF.cryptzeronumber,
				"-98765432109876543210.123456" }) {
			CipherNumberInfo ci = crypter.encrypt(v, 0);
			// Two encryptions of the same value differ in their first K element, yet each decrypts
			// back exactly, keeping sign, trailing zeros and long digit strings.
			assertFalse(ci.getK()[0].equals(crypter.encrypt(v, 0).getK()[0]));
			assertEquals(v, crypter.decrypt(ci));
		}
		// An empty string encrypts with sign 9 and decrypts back to empty.
		assertEquals(9, crypter.encrypt("", 0).getSign());
		assertEquals("", crypter.decrypt(crypter.encrypt("", 0)));
	}
}
