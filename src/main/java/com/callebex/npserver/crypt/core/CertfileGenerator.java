/*
 * Saves and loads a certificate table as a file through DBTableModel's own writeData and readData,
 * and closes the stream even when the copy fails.
 */
package com.callebex.npserver.crypt.core;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.crypt.CertfileIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * 证书文件：证书DBTableModel(id,kg,kns,kl,km,kn)按DBTableModel.writeData格式存取
 */
public class CertfileGenerator implements CertfileIF {

	public void save(DBTableModel certfiledm, File exportfile) throws Exception {
		FileOutputStream out = new FileOutputStream(exportfile);
		try {
			certfiledm.writeData(out);
		} finally {
			out.close();
		}
	}

	public DBTableModel read(File certfile) throws Exception {
		// The model is created with no columns, and its contents come wholly from readData.
		DBTableModel dm = new DBTableModel(new Vector<DBColumnDisplayInfo>());
		FileInputStream in = new FileInputStream(certfile);
		try {
			dm.readData(in);
		} finally {
			in.close();
		}
		return dm;
	}
}
