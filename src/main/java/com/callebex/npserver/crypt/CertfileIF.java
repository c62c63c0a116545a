/*
 * Converts between a certificate table model and a file; Cryptsystem reads row 0's kg, kns, kl, km
 * and kn after read.
 */
package com.callebex.npserver.crypt;

import com.callebex.np.gui.control.DBTableModel;

import java.io.File;

/**
 * 证书导入/导出接口
 */
public interface CertfileIF {
	public void save(DBTableModel certfiledm, File exportfile) throws Exception;

	public DBTableModel read(File certfile) throws Exception;
}
