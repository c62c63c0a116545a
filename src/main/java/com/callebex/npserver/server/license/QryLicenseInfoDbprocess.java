/*
 * Answers the license-info query by reading the license file for the user's account group. It
 * builds one parameter command with the customer name, account-set and retail counts, site mode,
 * registration code and database version, and a second one with one entry per product license. The
 * license step and the database step each catch and log their own errors, so a failure in either
 * still produces a "+OK" reply carrying whatever parameters were gathered. Any other command
 * returns -1 and is left alone.
 */
package com.callebex.npserver.server.license;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpserver.pms.license.LicenseBean;
import com.callebex.tpexp.tpserver.pms.license.LicenseBuilder;
import com.callebex.tpexp.tpserver.pms.license.LicenseReader;
import com.callebex.tpexp.tpserver.pms.license.ProdLicenseBean;

import java.io.File;
import java.sql.Connection;
import java.util.Vector;

import org.apache.log4j.Category;

public class QryLicenseInfoDbprocess extends RequestProcessorAdapter{
	Category log = Category.getInstance(QryLicenseInfoDbprocess.class);
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		String command = req.getCommand();
		if (!command.equals("SYS:查询授权信息")) {
			return -1;
		}
		ParamCommand pmd = new ParamCommand();
		ParamCommand pmd_prod = new ParamCommand();
		try {
			LicenseReader licensereader = new LicenseReader();
			File licensefile = licensereader.readLicenseFile(userinfo.getAccgrpid());
			LicenseBuilder licensebuilder = new LicenseBuilder();
			LicenseBean licensebean = licensebuilder.getLicenseBean(licensefile);
			pmd.addParam("companyname", licensebean.getCustomername());
			pmd.addParam("accsetnum", licensebean.getAuthaccnum());
			pmd.addParam("retailnum", licensebean.getRetailcnt());
			pmd.addParam("sitemode", licensebean.getSitemode());
			pmd.addParam("regcode", licensebean.getRegcode());			
			Vector prodlicenses = licensebean.getProdlicenses();
			Object objkey=null,objvalue=null;  
			for (int i = 0; i < prodlicenses.size(); i++) {
				ProdLicenseBean prodlicense = (ProdLicenseBean) prodlicenses.get(i);
				// Each product becomes one colon-joined value under the key entry_<index>; for
				// example, a second product gives entry_1 =
				// name:clientcount:startdate:enddate:busitype.
				String prodcnt =  prodlicense.getProdname() + ":" + prodlicense.getClientcount()
				+ ":" + prodlicense.getStartdate() + ":" + prodlicense.getEnddate() +":"+prodlicense.getBusitype();
				pmd_prod.addParam("entry_" + i, prodcnt);
			}
		} catch (Exception e) {
			log.error(e);
		}
		Connection conn = null;
		try {
			conn = this.getConnection();
			SqlSelect selobj = new SqlSelect("t_sys_version");
			selobj.addSelectcolumn("curversion");
			DBTableModel model = SqlExecHelper.doSelect(conn, selobj);
			// Only the first row of t_sys_version is used; if the table has no rows, the version
			// parameter is simply left out.
			if (model != null && model.getRowCount() > 0) {
				pmd.addParam("version", model.getItemValue(0, "curversion"));
			}
			conn.commit();
		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}
			log.error(ex);
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
		// These three commands are always added in this order, even after either step above has
		// failed.
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(pmd);
		resp.addCommand(pmd_prod);
		return 0;
	}
}
