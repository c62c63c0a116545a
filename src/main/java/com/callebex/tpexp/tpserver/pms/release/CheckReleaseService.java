/*
 * Performs a release upgrade for one product code. sendCheckRelease asks the cloud platform
 * through PmsWsStub whether a newer version exists and downloads the package by FTP into
 * WEB-INF/install. It installs the package on a worker thread, writes the new version to the
 * registry and reports the outcome back through PmsWsStub. The customId and regCode fields are
 * filled by queryReleaseInfo and read later by the report calls, so an instance carries state for
 * one check at a time. Each stopping condition is signalled by throwing Exception with a message,
 * which callers log or send to the client.
 */
package com.callebex.tpexp.tpserver.pms.release;

import com.alibaba.fastjson.JSONObject;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.tpexp.tpserver.pms.registry.RegistryApi;
import com.callebex.tpexp.tpserver.pms.release.domain.CheckRelease;
import com.callebex.tpexp.tpserver.pms.release.domain.ReleaseResultInfo;
import com.callebex.tpexp.tpserver.pms.ws.PmsWsStub;

import java.io.File;
import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 检查升级service
 * 
 *
 */
public class CheckReleaseService {

	Category logger = Category.getInstance(CheckReleaseService.class);
	
	/**
	 * Set from the registry in queryReleaseInfo and reused by both the failure and success
	 * reports, so they are blank until a query has run.
	 */
	String customId = "";
	String regCode = "";
	
	
	public void doRelease(Connection con, String prodcode) throws Exception {
		sendCheckRelease(con, prodcode);
	}
	
	
	public void sendCheckRelease(Connection con,String prodcode) throws Exception {
		logger.info("检查是否需要升级====");
		JSONObject respjson = JSONObject.parseObject(queryReleaseInfo(prodcode));
		logger.info("retcode====" + respjson.getString("retcode"));
		// A retcode of -1 from the platform aborts the check and carries the platform's message.
		if(respjson.getString("retcode").equals("-1")){
			String message = respjson.getString("message");
			logger.info("接口调用失败！" + message);
			throw new Exception("接口调用失败！" + message);
		}
		String isRelease = respjson.getString("isrelease");
		logger.info("isrelease====" + isRelease);
		// An isrelease of 0 means the installed version is current; this is reported by throwing,
		// so callers see it as an error message.
		if(isRelease.equals("0")){
			logger.info("您所使用升级包已是最新版本,不用升级！");
			throw new Exception("您所使用升级包已是最新版本,不用升级！");
		}
		String versionnum = respjson.getString("versionnum");
		String isfullrelease = respjson.getString("isfullrelease");
		logger.info("isfullrelease===" + isfullrelease + ",versionnum==" + versionnum);
		// The remote directory uses the raw versionnum while the file name is rebuilt from it,
		// e.g. versionnum V2_INC with isfullrelease 1 gives path release/V2_INC (with the platform
		// separator) and file V2_ALL.zip.
		String path = buildReleasePath(versionnum);
		logger.info("path=" + path);
		String filename = buildFileName(versionnum, isfullrelease);
		logger.info("filename=" + filename);
		String localPath = getLocalInstallPath();//本地安装包路径
		logger.info("localPath=====" + localPath);
		
		//开始下载升级包到本地服务器安装目录
		boolean downflag = downloadReleasePackage(localPath, path, filename);
		logger.info("downflag===" + downflag);
		if(!downflag){
			logger.info("取升级包失败！！！");
			throw new Exception("取升级包失败！！！");
		}
		
		//开启线程升级
		InstallTaskThread installTask =  new InstallTaskThread(prodcode,localPath,filename);
		Thread thread = new Thread(installTask);
		thread.start();
		// join blocks until the install task ends, so isSuccess and getErrormsg are read only
		// after it has finished.
		thread.join();
		if(!installTask.isSuccess()){
			// A null file name makes the report say issuccess 0 with empty version fields.
			reportReleaseResult(null, customId, regCode, versionnum);
			throw new Exception("安装升级包失败！" + installTask.getErrormsg());
		}
		
		/*注册表写更新版本信息*/
		new CheckReleaseService().regVersion(prodcode,filename);

		logger.info("sendReleaseResult======");
		//升级返回结果（成功）给云平台
		reportReleaseResult(filename, customId, regCode, versionnum);
		// Reached only when download, install and report have all completed without an exception.
		con.commit();//提交事务
	}


	/**
	 * Stores the version as the file name without its .zip suffix, e.g. V2_ALL.zip becomes V2_ALL;
	 * a name without .zip is stored unchanged, and any exception is printed rather than thrown.
	 */
	public void regVersion(String prodcode,String filename)
			throws Exception {
		try {
			logger.info("regVersion===>>>" + filename);
			String version = filename;
			if(filename.indexOf(".zip") !=-1){
				logger.info("regVersion===>>>");
				version = filename.substring(0, filename.indexOf(".zip"));
			}
			logger.info("version" + version);
			RegistryApi.write(prodcode,"version",version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @Description:拼接升级包名称
	 */
	private String buildFileName(String versionnum, String isfullrelease) {
		// Cuts versionnum before any .zip and then before the first underscore, then appends
		// _ALL.zip when isfullrelease is exactly 1, otherwise _INC.zip; e.g. V2_INC.zip with 0
		// gives V2_INC.zip, and with 1 gives V2_ALL.zip.
		String filename = "";
		if(versionnum.contains(".zip")){
			versionnum = versionnum.substring(0, versionnum.indexOf(".zip"));
		}
		if(versionnum.contains("_")){
			versionnum = versionnum.substring(0, versionnum.indexOf("_"));
		}
		if("1".equals(isfullrelease)){
			filename = versionnum + "_ALL" + ".zip";
		}else{
			filename = versionnum + "_INC" + ".zip";
		}
		return filename;
	}
	
	/**
	 * 返回升级结果
	 * @param filename
	 * @param customId
	 * @param regCode
	 * @param versionnum 
	 * @throws Exception 
	 */
	private void reportReleaseResult(String filename,String customId,String regCode, String versionnum) throws Exception{
		// The platform's reply is only logged; an exception from the stub propagates to
		// sendCheckRelease.
		String inputJson = buildReleaseResultJson(filename, customId, regCode, versionnum);
		String result = PmsWsStub.resultRelease(inputJson);
		logger.info("获取升级检查返回接口参数===" + result );
	}



	/**
	 * 组装升级请求结果的json信息
	 * @param filename
	 * @return
	 */
	private String buildReleaseResultJson(String filename,String customId,String regCode, String versionnum) {

		logger.info("当前版本号curVersion="+filename);
		//创建ReleaseResultInfo实例，并赋值
		ReleaseResultInfo releaseResultInfo = new ReleaseResultInfo();
		if(filename == null){
			releaseResultInfo.setIssuccess("0");//判断升级是否成功（1：是；0：否） 升级失败
			releaseResultInfo.setVersionnum("");
			releaseResultInfo.setNewversion("");
			
		}else{
			releaseResultInfo.setIssuccess("1");//判断升级是否成功（1：是；0：否） 升级成功
			releaseResultInfo.setVersionnum(versionnum);
			// The new version is the file name up to .zip, matching what regVersion writes to the
			// registry.
			releaseResultInfo.setNewversion(filename.substring(0, filename.indexOf(".zip")));//把当前版本更新成最新版本
		}
		releaseResultInfo.setCustomid(customId);//客户编码
		releaseResultInfo.setRegcode(regCode);//服务器编码
		String checkParams = JSONObject.toJSONString(releaseResultInfo);
		logger.info("getCheckParams发生升级结果===" + checkParams);
		return checkParams;
	}
	
	/**
	 * 拼接下载升级包路径
	 * 
	 * @param versionnum
	 * @return
	 */
	private String buildReleasePath(String versionnum) {
		// A null or empty versionnum yields a null path, which is still handed to the FTP download
		// as the remote directory.
		if(versionnum !=null && !"".equals(versionnum)){
			return "release"+File.separator+versionnum;
		}
		return null;
	}
	

	private boolean downloadReleasePackage(String localPath,String remotepath, String filename) {
		logger.info("取升级包信息:remotePath=" + remotepath +",fileName =" + filename + ",localPath=" + localPath);
		FtpUtilService ftpUtilService =new FtpUtilService();
		boolean downFile = ftpUtilService.downFile(remotepath, filename, localPath);
		if(downFile){
			System.out.println("下载成功!" + localPath);
		}
		return downFile;
	}
	
	/**
	 * 获取升级包本地安装目录
	 * @return
	 */
	private String getLocalInstallPath(){
		String installpath = "WEB-INF/install";
		//获取当前appdir目录
		File curentAppdir = CurrentappHelper.guessAppdir();
		//新建file
		File installFile = new File(curentAppdir, installpath);
		//判断文件是否存在
		if(!installFile.exists()){
			// mkdir creates only the last directory level, and the absolute path is returned
			// whether or not creation succeeded.
			if(installFile.mkdir()){//创建文件夹
				logger.info("创建本地目录成功！" + installpath);
			}
		}
	
		return installFile.getAbsolutePath();
	}

	/**
	 * 请求云平台，查询是否需要升级
	 * @param prodcode 
	 * @throws Exception
	 */
	private String queryReleaseInfo(String prodcode) throws Exception {
		/*读取注册信息*/
		logger.info("prodcode===" + prodcode);
		// These reads also set the customId and regCode fields used later by reportReleaseResult.
		customId = RegistryApi.read(prodcode,"customid");
		String version = RegistryApi.read(prodcode,"version");
		regCode = RegistryApi.read(prodcode,"regcode");
		logger.info("读取注册表中信息:customid=" + customId + ",version=" + version + ",regcode= " + regCode);
		CheckRelease checkRelease = new CheckRelease(customId, version, regCode );
		String json = requestCheckRelease(checkRelease);
		logger.info("返回json===" + json);
		return json;
	}
	
	private String requestCheckRelease(CheckRelease checkRelease) throws Exception{
		// The request body is the fastjson serialisation of CheckRelease, and the platform's reply
		// comes back as a raw JSON string for sendCheckRelease to parse.
		String jsonStr = JSONObject.toJSONString(checkRelease);
		logger.info("inputjson==" + jsonStr);
		//调接口
		return PmsWsStub.checkRelease(jsonStr);
	}


	public static void main(String[] args)  {
		

	}






}
