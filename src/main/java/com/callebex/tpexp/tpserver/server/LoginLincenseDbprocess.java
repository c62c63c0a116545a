/*
 * Checks a login against the product license, but only for requests named
 * "Smart:LoginLincensechecker". The configured license type picks the path. Type "2" reads the
 * account group's license file into a LicenseBean, runs the login check and then a dongle check on
 * it. Type "1" asks SecurityChecker, stores the licensed company name and its MD5 in
 * t_sys_accountset, then runs its dongle check. Success commits, replies "+OK" and returns 0; any
 * exception rolls back and replies with the configured message for the license type.
 */
package com.callebex.tpexp.tpserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.env.comm.MessageHelper;
import com.callebex.np.utils.MD5Helper;
import com.callebex.npserver.server.GetServerConfig;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.SecurityChecker;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpserver.pms.license.LicenseBean;
import com.callebex.tpexp.tpserver.pms.license.LicenseBuilder;
import com.callebex.tpexp.tpserver.pms.license.LicenseChecker;
import com.callebex.tpexp.tpserver.pms.license.LicenseReader;
import com.callebex.tpexp.tpserver.pms.license.LicenseUkey;

import java.io.File;
import java.sql.Connection;

public class LoginLincenseDbprocess extends RequestProcessorAdapter{
	public int process(TUserinfo userinfo,ClientRequest request,ServerResponse response) throws Exception {
		//1.检查command，只处理LoginLincensechecker指令
		if(!request.getCommand().equals("Smart:LoginLincensechecker")){
			// Other commands get -1 and no reply command.
			return -1;
		}
		String accgrpid = userinfo.getAccgrpid();//获取用户账套id
		String productCode = ((StringCommand)request.commandAt(1)).getString();//获取参数 产品编码
		String lictype=GetServerConfig.getLictype();//获取配置 授权方式
		logger.info("加密方式："+lictype);
		// The message pair is fetched before the try so the catch block can build the client's
		// error reply from its first two entries.
		String[] errMsg = GetServerConfig.getInfoMsg(lictype);
		Connection cn = null;
		try{
			cn = getConnection();
			
			if(lictype.equals("2")){
				LicenseReader reader = new LicenseReader();
				File ff = reader.readLicenseFile(userinfo.getAccgrpid());
				LicenseBean bean = new LicenseBuilder().getLicenseBean(ff);
				//1.登录校验
				LicenseChecker.onLoginCheck(productCode,bean);
				//2.加密狗校验(授权码与被授权方信息对应)
				LicenseUkey licenseUkey = new LicenseUkey();
				licenseUkey.checkLicenseUkey(bean);
				// Only a customsign of exactly 0 passes; null or any other value fails the login.
				if(licenseUkey.getCustomsign() == null || licenseUkey.getCustomsign().intValue() !=0 ){
					throw new Exception("error");
				}
			}
			else if(lictype.equals("1")){
				//1.登录校验
				logger.info("账套组ID："+accgrpid);
				logger.info("产品编码："+productCode);
				SecurityChecker checker = SecurityChecker.getInstance(accgrpid,productCode);
				//2.加密狗校验
				if(checker.getCuslicense()==null){
					throw new Exception("error");
				}
				String customName = checker.getCustomname();//客户企业名称
				logger.info("授权企业名称："+customName);
				String md5CustomName = MD5Helper.MD5(customName);
				//3.服务器中存储客户企业名称及MD5(客户企业名称)
				SqlUpdate sqlup = new SqlUpdate();
				sqlup.table("t_sys_accountset");
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("companyname",customName, 1));
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("cipcompanyname",md5CustomName, 1));
				sqlup.where.addSubcond(new SqlWheresubcond("accgrpid","=",accgrpid,0));
				// The company-name update runs before onCheckDog, so a failing dongle check
				// reaches the catch and its rollback undoes the update.
				SqlapiFactory.getDefault().execUpdate(cn, sqlup);
				if(checker.onCheckDog() != 0){
					throw new Exception("error");
				}
				logger.info("检查通过================");
			}			
			// For a license type other than "1" or "2" neither branch runs, so the commit and
			// "+OK" follow with no check.
			cn.commit();
			response.addCommand(new StringCommand("+OK"));
		} catch (Exception e){
			cn.rollback();
			logger.error(e);
			// The exception text is only logged; the client receives the configured message for
			// the license type instead.
			response.addCommand(new StringCommand(MessageHelper.buildMessage(errMsg[0],errMsg[1])));
			return -1;
		}finally{
			if (cn!=null) cn.close();
		}
		return 0;
	}
}
