/*
 * Encrypts or decrypts balance figures for a whole account set over a caller's connection, for
 * rows picked by a SqlWhere, or for rows in a table model. Cryptsystem creates one per account set
 * by reflection and sets its keys through CryptkeyIF first.
 */
package com.callebex.npserver.crypt;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlWhere;

import java.sql.Connection;

public interface AccbalancecryptIF {
	/**
	 * DB事务控制:在调用方控制
	 * @throws Exception
	 */
	public void encrypt(Connection con, String accountsetid) throws Exception;
	public void  encrypt(DBTableModel accbalancedm) throws Exception;
	public void decrypt(Connection con, String accountsetid) throws Exception;
	public void decrypt(Connection con, SqlWhere where) throws Exception;
	public void  decrypt(DBTableModel accbalancedm) throws Exception;
}
