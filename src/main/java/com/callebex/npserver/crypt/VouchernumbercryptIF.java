/*
 * Encrypts or decrypts voucher numbers and voucher entries, either loading a voucher by id over a
 * caller's connection or working on a table model. Cryptsystem creates one per account set by
 * reflection with keys set through CryptkeyIF.
 */
package com.callebex.npserver.crypt;

import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;

public interface VouchernumbercryptIF {

	public void voucherencrypt(Connection dbCon, String vocherid,
			boolean updatevouchernumber) throws Exception;

	public void voucherentryencrypt(Connection dbCon, String vocherid)
			throws Exception;

	public void voucherdecrypt(Connection dbCon, String vocherid,
			boolean iscrasseddate) throws Exception;

	public void voucherentrydecrypt(Connection dbCon, String vocherid)
			throws Exception;

	public void voucherdecrypt(DBTableModel voucherDm) throws Exception;

	public void voucherentrydecrypt(DBTableModel voucherentryDm)
			throws Exception;

}
