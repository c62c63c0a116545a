package com.callebex.tpexp.tpserver.pms.ws;

import com.alibaba.fastjson.JSONObject;
import com.callebex.ndbi.base.ConfigBase;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.saas.smart.wservice.rpc.WSClientHelper;
import com.callebex.saas.smart.wservice.srv.WServiceDefine;
import com.callebex.tpexp.tpserver.pms.util.TokenHelper;

import java.io.File;

import org.apache.log4j.Category;

/**
 * 统一供第三方调用pms的webservice的方法存放类
 */
public class PmsWsStub {
	static Category logger = Category.getInstance(PmsWsStub.class);

	public static String URL = "http://pms-server.example:8888/npserver/"
			+ WServiceDefine.WServiceServletPattern;

	public static String NAME_SPACE = "http://webservice.example";

	/**
	 * 获取可激活注册码的地区列表
	 * 
	 * @param inputjson
	 *            传空字符串即可
	 * @return 地区列表
	 * @throws Exception
	 */
	public static String getCities(String inputjson) throws Exception {
		return invokeService("getCities", inputjson);
	}

	/**
	 * 获取客户信息
	 * 
	 * @param inputjson
	 *            JSON格式的参数
	 * @return 客户基本信息
	 * @throws Exception
	 */
	public static String getCustomInfo(String inputjson) throws Exception {
		return invokeService("getCustomInfo", inputjson);
	}

	/**
	 * 激活注册码
	 * 
	 * @param inputjson
	 *            JSON格式的参数，包含注册码
	 * @return 返回信息
	 * @throws Exception
	 */
	public static String activeRegCode(String inputjson) throws Exception {
		return invokeService("activeRegCode", inputjson);
	}

	/**
	 * 作废注册码
	 * 
	 * @param inputjson
	 *            JSON格式的参数，包含注册码
	 * @return 返回信息
	 * @throws Exception
	 */
	public static String inactiveRegCode(String inputjson) throws Exception {
		return invokeService("inactiveRegCode", inputjson);
	}

	/**
	 * 查询PMS中的商品
	 * 
	 * @param inputjson
	 *            JSON格式的查询条件
	 * @return 商品数据
	 * @throws Exception
	 */
	public static String downloadGoods(String inputjson) throws Exception {
		return invokeService("queryGoods", inputjson);
	}

	/**
	 * 查询PMS中的资源
	 * 
	 * @param inputjson
	 *            JSON格式的查询条件
	 * @return 资源数据
	 * @throws Exception
	 */
	public static String downloadRescode(String inputjson) throws Exception {
		return invokeService("synResCodeService", inputjson);
	}

	/**
	 * 模糊搜索商品
	 * 
	 * @param inputjson
	 *            JSON格式的查询条件
	 * @return 商品信息
	 * @throws Exception
	 */
	public static String queryGoodsByBlur(String inputjson) throws Exception {
		return invokeService("queryGoodsByBlur", inputjson);
	}

	/**
	 * 上传商品信息
	 * 
	 * @param inputjson
	 *            JSON格式的商品信息
	 * @return 返回信息
	 * @throws Exception
	 */
	public static String uploadGoods(String inputjson) throws Exception {
		return invokeService("uploadGoods", inputjson);
	}

	/**
	 * 获取注册码列表
	 * 
	 * @param inputjson
	 *            JSON格式的参数
	 * @return 注册码列表
	 * @throws Exception
	 */
	public static String listenRegcode(String inputjson) throws Exception {
		return invokeService("listenRegcode", inputjson);
	}

	/**
	 * 获取通知公告列表
	 * 
	 * @param inputjson
	 *            JSON格式的参数
	 * @return 通知公告
	 * @throws Exception
	 */
	public static String getNotices(String inputjson) throws Exception {
		return invokeService("getNotices", inputjson);
	}

	/**
	 * 升级检查
	 * 
	 * @param inputjson
	 *            JSON格式的参数
	 * @return 升级内容
	 * @throws Exception
	 */
	public static String checkRelease(String inputjson) throws Exception {
		logger.info("升级检查=====" + inputjson);
		return invokeService("checkRelease", inputjson);
	}

	/**
	 * 升级结果返回
	 * 
	 * @param inputjson
	 *            JSON格式的升级结果
	 * @return 返回信息
	 * @throws Exception
	 */
	public static String resultRelease(String inputjson) throws Exception {
		logger.info("升级结果返回====" + inputjson);
		return invokeService("resultRelease", inputjson);
	}

	/**
	 * 获取SK和WEP的串号
	 * 
	 * @param inputjson
	 *            JSON格式的参数
	 * @return SK和WEP的串号
	 * @throws Exception
	 */
	public static String getSKAndWEP(String inputjson) throws Exception {
		logger.info("getSKAndWEP====" + inputjson);
		return invokeService("getSKAndWEP", inputjson);
	}

	/**
	 * 生成历史客户激活码
	 * 
	 * @param inputjson
	 *            JSON格式的参数
	 * @return 激活码
	 * @throws Exception
	 */
	public static String genHscustomRegcode(String inputjson) throws Exception {
		logger.info("生成历史客户激活码===" + inputjson);
		return invokeService("genHscustomRegcode", inputjson);
	}

	private static ConfigBase serverConfig = null;

	private static String getPmsUrl(){

		//调试模式
		if (DefaultNPParam.debug == 1)
			return "http://"+DefaultNPParam.debugdbip+":8888/npserver/"+ WServiceDefine.WServiceServletPattern;
		try {
			if (serverConfig == null) {// 读取WEB-INF下的服务器配置文件
				File configfile = new File(
						CurrentappHelper.getWebinfodir(),
						"serverconfig.properties");
				if (configfile.exists())
					serverConfig = new ConfigBase(configfile);
			}
			
			String addrstr = (String) serverConfig.get("PMSURL");
			if (addrstr == null || addrstr.length() <= 0)
				return URL;
			else
				return "http://" + addrstr + ":8888/npserver/"
						+ WServiceDefine.WServiceServletPattern;
		} catch (Exception ex) {
			logger.error(ex);
		}
		return URL;
	}
	/**
	 * 调用PMS的webservice,PMS的webservice都以json-string为参数，以json-string为返回值
	 * 
	 * @param methodName
	 *            ws方法名
	 * @param inputJson
	 *            输入的json对象字符串
	 * @return 反映服务器端执行结果的json字符串
	 * @throws Exception
	 */
	private static String invokeService(String methodName, String inputJson)
			throws Exception {
		return invokeServiceWithOptionalToken(methodName, inputJson, true);
	}

	private static String invokeServiceWithOptionalToken(String methodName,
			String inputJson, boolean generatetoken) throws Exception {

		try {

			JSONObject input = JSONObject.parseObject(inputJson);
			if (input == null)
				input = new JSONObject();

			String url = getPmsUrl();
			if (generatetoken) // 添加token
				input = TokenHelper.addToken(input);

			logger.info("开始调用webservice方法，方法名=====>>>>>>>>" + methodName);
			logger.info("开始调用webservice方法，URL地址  =====>>>>>>>>" + url);
			String res = WSClientHelper.sendRequest(url, methodName, input);

			System.out.println(res);
			return res;
		} catch (Error er) {
			logger.error(er);
			throw new Exception(er);
		}
	}

	public static void main(String args[]) {
		try {
			DefaultNPParam.debug=1;
			String json = PmsWsStub.getCities("");
			System.err.println(json);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
