/*
 * Server-side handler for the "Smart:在线授权" command, which checks, activates and deactivates
 * product licenses. process reads a sub-command from request slot 1 and, for most sub-commands, a
 * product code or customer reference from slot 2. Each branch replies with "+OK" followed by its
 * payload, and any exception becomes a single "-Error:<message>" command. Activation and
 * deactivation both collect a hardware key according to the server's license type and exchange
 * JSON with the PMS web service through PmsWsStub. They then update the license file under
 * WEB-INF/license/<accgrpid> and the per-product settings kept by RegistryApi, which the init
 * branch reads back.
 */
package com.callebex.tpexp.tpserver.pms.reglicense;

import com.google.gson.Gson;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.server.GetHardInfo;
import com.callebex.npserver.server.GetServerConfig;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.SecurityChecker;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.tpexp.tpclient.utils.FileHelper;
import com.callebex.tpexp.tpserver.pms.json.ActiveRegJsonModel;
import com.callebex.tpexp.tpserver.pms.json.ActiveRegReturnJsonModel;
import com.callebex.tpexp.tpserver.pms.json.CityJsonModel;
import com.callebex.tpexp.tpserver.pms.json.CustomJsonModel;
import com.callebex.tpexp.tpserver.pms.json.InactiveReturnJsonModel;
import com.callebex.tpexp.tpserver.pms.license.LicenseBean;
import com.callebex.tpexp.tpserver.pms.license.LicenseBuilder;
import com.callebex.tpexp.tpserver.pms.license.LicenseChecker;
import com.callebex.tpexp.tpserver.pms.licensedog.ET199Bean;
import com.callebex.tpexp.tpserver.pms.licensedog.EtWriter;
import com.callebex.tpexp.tpserver.pms.licensedog.LicenseDog;
import com.callebex.tpexp.tpserver.pms.registry.RegistryApi;
import com.callebex.tpexp.tpserver.pms.util.WmicHelper;
import com.callebex.tpexp.tpserver.pms.ws.PmsWsStub;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 授权服务处理
 */
public class RegLicenseDbprocess extends RequestProcessorAdapter {

	Category logger=Category.getInstance(RegLicenseDbprocess.class);
	
	/**
	 * Returns -1 and adds nothing to the response when the command belongs to another processor.
	 * Otherwise it returns 0 on success, or -1 after appending an error line.
	 */
	public int process(TUserinfo user, ClientRequest request, ServerResponse response)throws Exception {
		
		/**
		 每个命令独立，如果有参数，则携带参数进入并返回
		 +OK <参数>
		 -Error:<描述>
		 check,授权校验
		 city,省市数据
		 custom,客户信息
		 regist,激活注册（需要重新启动服务器，设置数据项已回写）
		 init,初始化数据
		 inactive,注销注册
		 */
		String cmdString = request.getCommand();
		logger.info("授权服务命令=============="+cmdString);
		
		//当前行动的识别
		if (!cmdString.equals("Smart:在线授权")) return -1;
		
		try 
		{
			// Slot 1 carries the sub-command name. Anything other than a StringCommand there
			// throws ClassCastException, which the catch turns into an -Error reply.
			StringCommand sc=(StringCommand)request.commandAt(1);
			String cmdString2=sc.getString();
			logger.info("授权服务标识==========="+cmdString2);
			if (cmdString2.equals("check")){
				sc=(StringCommand)request.commandAt(2);
				String prodcode=sc.getString();
				logger.info("授权产品标识==========="+prodcode);
				
				
				logger.info("授权账套组========="+user.getAccgrpid());
				
				// The result string from LicenseChecker is sent back unchanged as the second
				// command after "+OK".
				String result=checkLicense2(prodcode,user.getAccgrpid());
				
				response.addCommand(new StringCommand("+OK"));
				response.addCommand(new StringCommand(result));
			}
			else if (cmdString2.equals("city")){
				DBTableModel model=loadCityTable();
				DataCommand dc=new DataCommand();
				dc.setDbmodel(model);
				response.addCommand(new StringCommand("+OK"));
				response.addCommand(dc);
			}
			else if (cmdString2.equals("custom")){
				
				sc=(StringCommand)request.commandAt(2);
				String refentseqno=sc.getString();
				// For this sub-command, slot 2 holds a customer reference number, not a product
				// code.
				ParamCommand pc=this.getCustomParams(refentseqno);
				response.addCommand(new StringCommand("+OK"));
				response.addCommand(pc);
			}
			else if (cmdString2.equals("regist")){
				//激活注册，提交参数并等待返回回来的
				
				//参数1=产品标识
				sc=(StringCommand)request.commandAt(2);
				String prodcode=sc.getString();
				
				
				// Slot 3 holds the form fields (regcode, customcode, registname, registtel, email,
				// province, city, address) that activateRegistration reads.
				ParamCommand pc=(ParamCommand)request.commandAt(3);
				
				String authmode=GetServerConfig.getLictype();
				String rtn=this.activateRegistration(prodcode, pc, user.getAccgrpid(),authmode);
				// 如果是一次性授权，校验之后马上释放掉内存
				if (authmode.equals("1") && SecurityChecker.checker!=null) {
					// Reached only after activateRegistration returned. When it throws, the catch
					// skips this release.
					SecurityChecker.checker.freeMemery();
				}
				response.addCommand(new StringCommand("+OK"));
				response.addCommand(new StringCommand(rtn));
			}
			else if (cmdString2.equals("init")){
				sc=(StringCommand)request.commandAt(2);
				String prodcode=sc.getString();
				// Returns what the last activation saved, so the client can prefill its form.
				ParamCommand pc=this.readRegistryParams(prodcode);
				response.addCommand(new StringCommand("+OK"));
				response.addCommand(pc);
			}
			else if (cmdString2.equals("inactive")){
				sc=(StringCommand)request.commandAt(2);
				String prodcode=sc.getString();
				// Only "+OK" is returned, with no payload.
				this.inactivateRegistration(prodcode,user.getAccgrpid());
				response.addCommand(new StringCommand("+OK"));
				
			}
			else{
				// Unknown sub-commands land in the catch below and reach the client as
				// "-Error:无法识别的命令".
				throw new Exception("无法识别的命令");
			}
			
			return 0;
		}
		catch (Exception ex) {
			logger.error(ex);
			response.addCommand(new StringCommand("-Error:"+ex.getMessage()));
			return -1;
		}
	}
	
	private String checkLicense2(String prodcode,String accgrpid) throws Exception{
		LicenseChecker checker=new LicenseChecker();
		return checker.checkLicense(prodcode,accgrpid);
	}
	
	
	private DBTableModel loadCityTable()throws Exception{
		String jstring="";
		try {
			// Any failure of the web-service call is replaced by a fixed network message; the
			// original exception is only logged.
			jstring=PmsWsStub.getCities("");
		} catch (Exception e) {
			logger.error(e);
			throw new Exception("从PMS查询城市列表失败,请检查网络是否畅通!");
		}
		DBTableModel model=this.fillCityTable(jstring);
		return model;
	}
	
	private DBTableModel fillCityTable(String jsonstring){
		CityJsonModel jm=new CityJsonModel();
		Gson gson=new Gson();
		// The reply must contain a cities array, because jm.cities is iterated directly below.
		jm=gson.fromJson(jsonstring,CityJsonModel.class);
		
		DBTableModel model=this.createCityTableModel();
		
		for (CityJsonModel.CityModel cm:jm.cities){
			String cityid=cm.cityid;
			String cityname=cm.cityname;
			String provinceid=cm.provinceid;
			String provincename=cm.provincename;
			// The row count taken before appendRow is the new row's index, e.g. 0 for the first
			// city, then 1.
			int row=model.getRowCount();
			model.appendRow();
			model.setItemValue(row, "cityid", cityid);
			model.setItemValue(row, "cityname", cityname);
			model.setItemValue(row, "provinceid", provinceid);
			model.setItemValue(row, "provincename", provincename);
		}
		// Sorts by province, then city, both ascending. A sort failure is only printed, and the
		// unsorted model is still returned.
		try {
			model.sort("provinceid:asc:cityid:asc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	private DBTableModel createCityTableModel(){
		Vector<DBColumnDisplayInfo> list=new Vector<DBColumnDisplayInfo>();
		// These column names must match the ones set in fillCityTable and named in the sort spec.
		list.add(new DBColumnDisplayInfo("cityid", "number"));
		list.add(new DBColumnDisplayInfo("provinceid", "number"));
		list.add(new DBColumnDisplayInfo("cityname", "varchar"));
		list.add(new DBColumnDisplayInfo("provincename", "varchar"));
		DBTableModel model=new DBTableModel(list);
		return model;
	}
	
	private ParamCommand getCustomParams(String refentseqno)throws Exception{
		String jstring="";
		String jparams="{\"refentseqno\":\""+refentseqno+"\"}";
		jstring=PmsWsStub.getCustomInfo(jparams);
		
		CustomJsonModel jm=new CustomJsonModel();
		Gson gson=new Gson();
		// Only four of the reply's fields are passed to the client, as named params.
		jm=gson.fromJson(jstring,CustomJsonModel.class);
		ParamCommand pc=new ParamCommand();
		pc.addParam("customname", jm.customname);
		pc.addParam("provinceid", jm.provinceid);
		pc.addParam("cityid",jm.cityid);
		pc.addParam("address", jm.address);
		return pc;
	}
	
	/**
	 * Builds the activation request from the form and hardware data and sends it to PMS. On
	 * retcode "1" it decodes the returned Base64 license into
	 * WEB-INF/license/<accgrpid>/zw.license, writes the dongle in type-2 mode, and stores license
	 * and customer details in the registry. Returns PMS's message, or a restart or re-login notice
	 * when PMS sent none.
	 */
	private String activateRegistration(String prodcode,ParamCommand pc,String accgrpid,String authmode)throws Exception{
		
		ActiveRegJsonModel jm=new ActiveRegJsonModel();
		//授权码
		
		String regcode=pc.getValue("regcode");
		jm.regcode=regcode;
		
		//客户引用标识
		String customcode=pc.getValue("customcode");
		// The client's customcode is sent as refentseqno and later saved back under customcode,
		// the key readRegistryParams reads.
		jm.refentseqno=customcode;
		
		String customname=pc.getValue("customname");
		jm.customname=customname;
		
		String registname=pc.getValue("registname");
		jm.registrant=registname;
		
		String registtel=pc.getValue("registtel");
		jm.registphone=registtel;
		
		String email=pc.getValue("email");
		jm.email=email;
		
		String provinceid=pc.getValue("provinceid");
		jm.provinceid=provinceid;
		
		String cityid=pc.getValue("cityid");
		jm.cityid=cityid;
		
		String address=pc.getValue("address");
		jm.address=address;
		
		//产品操作码
		String upperprodcode=prodcode.toUpperCase();
		// The code is upper-cased only in the request; the registry file name below still uses
		// prodcode as given.
		jm.productopcode=upperprodcode;
		
		//授权方式
		jm.lictype=authmode;
		
		//主板
		String baseborad=WmicHelper.getBiosSerialNumber();
		// The BIOS serial is required in every mode. An empty value stops activation before any
		// request is sent.
		jm.baseborad=baseborad;
		
		//判断主板
		if (baseborad==null || baseborad.length()==0) throw new Exception("获取授权校验硬件信息为空，无法激活注册！");
		
		//判断是否为空
		if (authmode==null || authmode.length()==0) {
			// This default affects only which hardware key is collected below; jm.lictype keeps
			// the configured value copied earlier.
			authmode="1";
		}
		
		//获取硬件信息
		String keycode=null;
		if (authmode.equals("1")){//全标识
			// Type 1 binds to a combined hardware identity and type 2 to the attached dongle's ID;
			// any other configured value is rejected.
			keycode=GetHardInfo.genAllCodeInfo();
		}
		else if (authmode.equals("2")){//加密锁方式
			keycode=LicenseDog.getETID();
		}
		else{
			throw new Exception("无效的授权方式！");
		}
		jm.keycode=keycode;
		
		if (keycode==null || keycode.length()==0) throw new Exception("获取授权绑定硬件信息为空，无法激活注册！");
		
		//发送至pms服务器
		Gson gson=new Gson();
		String jstring=gson.toJson(jm);
		// Blocking call to PMS. Its exceptions propagate to process and become an -Error reply.
		String jreturn=PmsWsStub.activeRegCode(jstring);
		
		//解析返回结果
		ActiveRegReturnJsonModel rtnmodel=new ActiveRegReturnJsonModel();
		rtnmodel=gson.fromJson(jreturn,ActiveRegReturnJsonModel.class);
		
		String retcode = rtnmodel.retcode;
		String authfile = rtnmodel.authfile;
		String customid = rtnmodel.customid;
		String message = rtnmodel.message;
		
		if (message==null){
			message="授权成功,需要重启服务器!";
			// With single set to 1 the user is told to log in again; otherwise the server must be
			// restarted.
			if (DefaultNPParam.single==1) message="授权成功,需要重新登录才能生效!";
		}
		
		
		// Any retcode other than "1" aborts before any file is written, and message becomes the
		// error text.
		if (!retcode.equals("1")) {
			throw new Exception(message);
		}
		
		//获取授权文件
		File dir=CurrentappHelper.guessAppdir();
		// Licenses are kept per account group, so each accgrpid gets its own zw.license.
		File dir_f=new File(dir,"WEB-INF/license/"+accgrpid);
		if (!dir_f.exists()) dir_f.mkdirs();
		
		File file_f=new File(dir_f,"zw.license");
		// Removes the previous license before the new Base64 content is decoded into the same
		// path.
		if (file_f.exists()) file_f.delete();
		FileHelper.Base64Str2File(authfile,file_f);
		
		// The freshly written file is parsed, and its regcode and signatures are what get stored
		// below, not the regcode the client typed.
		LicenseBean bean=new LicenseBuilder().getLicenseBean(file_f);
		
		//加密锁方式，写入加密锁
		if (authmode.equals("2")){
			// Type 2 only. The reply carries Base64 key material and PINs, which are written as
			// temporary files next to the license and handed to EtWriter through an ET199Bean.
			String id_pub = rtnmodel.id_pub;
			String id_pri = rtnmodel.id_pri;
			String com_pri = rtnmodel.com_pri;
			String c51_0001 = rtnmodel.c51_0001;
			String c51_0002 = rtnmodel.c51_0002;
			String c51_0003 = rtnmodel.c51_0003;
			String devpin = rtnmodel.devpin;
			String defaultpin = rtnmodel.defaultpin;
			
			// These start as null outside the try, so the finally block deletes only the files
			// created before a failure, and deletes them whether or not writing succeeds.
			File id_pub_file=null;
			File id_pri_file=null;
			File com_pri_file=null;
			File c51_0001_file=null;
			File c51_0002_file=null;
			File c51_0003_file=null;
			
			try{
				id_pub_file=new File(dir_f,"id.pub");
				FileHelper.Base64Str2File(id_pub, id_pub_file);
				
				id_pri_file=new File(dir_f,"id.pri");
				FileHelper.Base64Str2File(id_pri, id_pri_file);
				
				com_pri_file=new File(dir_f,"com.pri");
				FileHelper.Base64Str2File(com_pri, com_pri_file);
				
				c51_0001_file=new File(dir_f,"0001.bin");
				FileHelper.Base64Str2File(c51_0001, c51_0001_file);
				
				c51_0002_file=new File(dir_f,"0002.bin");
				FileHelper.Base64Str2File(c51_0002, c51_0002_file);
				
				c51_0003_file=new File(dir_f,"0003.bin");
				FileHelper.Base64Str2File(c51_0003, c51_0003_file);
				
				ET199Bean et=new ET199Bean();
				et.setC51_0001_file(c51_0001_file);
				et.setC51_0002_file(c51_0002_file);
				et.setC51_0003_file(c51_0003_file);
				et.setDefaultpin(defaultpin);
				et.setDevpin(devpin);
				et.setId_pri_file(id_pri_file);
				et.setId_pub_file(id_pub_file);
				et.setCom_pri_file(com_pri_file);
				
				EtWriter writer=new EtWriter();
				
				//写入密匙信息
				try{
					// The dongle is keyed with the regcode read from the decoded license file.
					writer.buildET199(et, bean.getRegcode());
				}
				catch (Exception ex){
					throw ex;
				}
				
			}
			catch (Exception ex){
				throw ex;
			}
			finally{
				if (id_pub_file!=null) id_pub_file.delete();
				if (id_pri_file!=null) id_pri_file.delete();
				if (com_pri_file!=null) com_pri_file.delete();
				if (c51_0001_file!=null) c51_0001_file.delete();
				if (c51_0002_file!=null) c51_0002_file.delete();
				if (c51_0003_file!=null) c51_0003_file.delete();
			}
		}
		
		// Lower-cased here, but RegistryApi.write upper-cases the regcode key, so the saved value
		// ends up in upper case.
		RegistryApi.write(prodcode, "regcode",bean.getRegcode().toLowerCase());
	   	RegistryApi.write(prodcode, "signcode", bean.getSignstring());
	   	RegistryApi.write(prodcode, "signborad", bean.getSignBorad());
	   	RegistryApi.write(prodcode, "customid", customid);
	   	
	   	// Customer fields come from the request model so that init can return them later.
	   	RegistryApi.write(prodcode, "customcode", jm.refentseqno);
		RegistryApi.write(prodcode, "customname",jm.customname);
		RegistryApi.write(prodcode, "cityid", jm.cityid);
		RegistryApi.write(prodcode, "provinceid",jm.provinceid);
		RegistryApi.write(prodcode, "email", jm.email);
		RegistryApi.write(prodcode, "registname", jm.registrant);
		RegistryApi.write(prodcode, "registtel", jm.registphone);
		RegistryApi.write(prodcode, "address", jm.address);
        
		return message;
	}
	
	/**
	 * Returns the eight customer fields saved at activation, plus regcode split into four params.
	 * When the properties file does not exist, read returns "" for every key.
	 */
	private ParamCommand readRegistryParams(String prodcode){
		ParamCommand pc=new ParamCommand();
		String[] ss={"customcode","customname","cityid","provinceid","address","registname","registtel","email"};
		for (int i=0;i<ss.length;i++){
			String value = (String)RegistryApi.read(prodcode,ss[i]);
			pc.addParam(ss[i], value);
		}
		String regcode=RegistryApi.read(prodcode, "regcode");
		if (regcode!=null && regcode.length()>0){
			regcode=regcode.toUpperCase();
			// Only a regcode with exactly four dash-separated parts is split, e.g.
			// AB12-CD34-EF56-GH78 gives AB12, CD34, EF56, GH78 as regcode1 to regcode4. Any other
			// shape adds no regcode params.
			String[] ss2=regcode.split("-");
			if (ss2.length==4){
				String regcode1=ss2[0];
				String regcode2=ss2[1];
				String regcode3=ss2[2];
				String regcode4=ss2[3];
				pc.addParam("regcode1",regcode1);
				pc.addParam("regcode2",regcode2);
				pc.addParam("regcode3",regcode3);
				pc.addParam("regcode4",regcode4);
			}
		}
		return pc;
	}
	
	private void inactivateRegistration(String prodcode,String accgrpid)throws Exception{
		// Sends the stored regcode with the current hardware key and BIOS serial to PMS. On
		// success it removes this account group's zw.license and blanks signcode, signborad and
		// customid, leaving regcode and the customer details in place.
		String regcode=RegistryApi.read(prodcode, "regcode");
		//变成大写字母
		if (regcode!=null && regcode.length()>0) regcode=regcode.toUpperCase();
		String instcode="";
		String authmode=GetServerConfig.getLictype();
		//判断是否为空
		if (authmode==null || authmode.length()==0) {
			authmode="1";
		}
		String keycode=null;
		if (authmode.equals("1")){//全标识
			keycode=GetHardInfo.genAllCodeInfo();
		}
		else if (authmode.equals("2")){//加密锁方式
			keycode=LicenseDog.getETID();
		}
		else{
			throw new Exception("无效的授权方式！");
		}
		String baseborad=WmicHelper.getBiosSerialNumber();

		// Unlike activation, an empty BIOS serial or keycode is not rejected here; the values are
		// inserted as they are.
		String jparam="{"
			+"\"regcode\":\""+regcode+"\","
			+"\"keycode\":\""+keycode+"\","
			+"\"baseborad\":\""+baseborad+"\","
			+"\"lictype\":\""+authmode+"\""
			+"}";
		String jreturn=PmsWsStub.inactiveRegCode(jparam);
		
		//解析返回结果
		InactiveReturnJsonModel rtnmodel=new InactiveReturnJsonModel();
		Gson gson=new Gson();
		rtnmodel=gson.fromJson(jreturn,InactiveReturnJsonModel.class);
		
		String retcode = rtnmodel.retcode;
		String message = rtnmodel.message;
		
		// Nothing local changes unless PMS replies with retcode "1".
		if (!retcode.equals("1")) {
			throw new Exception(message);
		}
		
		//删除指定的序列号文件
		File dir = CurrentappHelper.guessAppdir();
     	File file_f=new File(dir,"WEB-INF/license/"+accgrpid+"/"+"zw.license");
     	if (file_f.exists()) file_f.delete();
     	
     	
     	// RegistryApi.delete acts only on a cached config. The regcode read above loads it when
     	// the properties file exists, so these blanks are then saved.
     	RegistryApi.delete(prodcode, "signcode");
     	RegistryApi.delete(prodcode, "signborad");
     	RegistryApi.delete(prodcode, "customid");
	}
}
