/*
 * Keeps the module list read from the module table. Each entry gets the MD5 of its client jar in
 * the library directory, or an empty string when that jar file is absent. loadModulefromDB builds
 * a new list and replaces modules only after every row has been read, so a failed load leaves the
 * previous list in place.
 */
package com.callebex.npserver.modulemanager;

import com.callebex.np.utils.MD5Helper;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * 模块插件清单:从t_sys_module读入,clientjarmd5为库目录中该jar的md5
 */
public class ModuleManager {
	private static ModuleManager inst = null;

	public Vector<Moduleinfo> modules = new Vector<Moduleinfo>();

	public static synchronized ModuleManager getInst() {
		if (inst == null) {
			inst = new ModuleManager();
		}
		return inst;
	}

	public void loadModulefromDB() throws Exception {
		Vector<Moduleinfo> v = new Vector<Moduleinfo>();
		Connection con = DBConnectPoolFactory.getInstance().getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(
					"select prodname,modulename,version,moduleengname,clientjar from t_sys_module order by prodname,modulename");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Moduleinfo mi = new Moduleinfo();
				mi.prodname = rs.getString(1);
				mi.modulename = rs.getString(2);
				mi.version = rs.getString(3);
				mi.moduleengname = rs.getString(4);
				mi.clientjar = rs.getString(5);
				File jar = new File(CurrentappHelper.getLibrarydir(), mi.clientjar);
				mi.clientjarmd5 = jar.isFile() ? MD5Helper.MD5(jar) : "";
				v.add(mi);
			}
			rs.close();
			ps.close();
		} finally {
			con.close();
		}
		// The whole vector is swapped in one assignment, so readers see either the old list or the
		// new one.
		modules = v;
	}
}
