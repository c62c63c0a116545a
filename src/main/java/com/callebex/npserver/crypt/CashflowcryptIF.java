/*
 * Encrypts or decrypts cash flow figures for one account set over a connection, or in a voucher
 * table model. Cryptsystem creates it by reflection and keys it through CryptkeyIF.
 */
package com.callebex.npserver.crypt;

import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;

public interface CashflowcryptIF {
	public void cashflowencrypt(Connection dbCon, String faccountsetid)
			throws Exception;

	public void cashflowencrypt(DBTableModel voucherDm) throws Exception;

	public void cashflowdecrypt(Connection dbCon, String faccountsetid)
			throws Exception;

	public void cashflowdecrypt(DBTableModel voucherDm) throws Exception;

}
