/*
 * Encrypts or decrypts bank balances for one account set over a connection, or in a table model.
 * Cryptsystem creates it by reflection and keys it through CryptkeyIF.
 */
package com.callebex.npserver.crypt;

import com.callebex.np.gui.control.DBTableModel;

import java.sql.Connection;

public interface BankAccCryptIF {
	/**
	 * DB事务控制:在调用方控制
	 * @throws Exception
	 */
	public void encrypt(Connection con, String accountsetid) throws Exception;
	public void  encrypt(DBTableModel accbalancedm) throws Exception;
	public void decrypt(Connection con, String accountsetid) throws Exception;
	public void  decrypt(DBTableModel banksumdm) throws Exception;
}
