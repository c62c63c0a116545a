package com.callebex.saas.smart.wservice.srv;

/**
 * 替身(stand-in): 厂商PMS运维平台的webservice服务列表(PmsWsStub调用的方法)。
 * 由本项目的WServiceServlet/ServiceExecutor按WServiceDefine.defaultWSListClassName加载,
 * 每个方法经AbstractService校验token后交PmsService处理。这里只声明服务方法(GET列出的就是它们)。
 */
public class WSList {
	/**
	 * Each method builds a PmsService named after itself and passes the JSON to
	 * ServiceExecutor.execute.
	 */
	public String getCities(String json) { return ServiceExecutor.execute(new PmsService("getCities"), json); }
	public String getCustomInfo(String json) { return ServiceExecutor.execute(new PmsService("getCustomInfo"), json); }
	public String activeRegCode(String json) { return ServiceExecutor.execute(new PmsService("activeRegCode"), json); }
	public String inactiveRegCode(String json) { return ServiceExecutor.execute(new PmsService("inactiveRegCode"), json); }
	public String genHscustomRegcode(String json) { return ServiceExecutor.execute(new PmsService("genHscustomRegcode"), json); }
	public String getSKAndWEP(String json) { return ServiceExecutor.execute(new PmsService("getSKAndWEP"), json); }
	public String listenRegcode(String json) { return ServiceExecutor.execute(new PmsService("listenRegcode"), json); }
	public String getNotices(String json) { return ServiceExecutor.execute(new PmsService("getNotices"), json); }
	public String checkRelease(String json) { return ServiceExecutor.execute(new PmsService("checkRelease"), json); }
	public String resultRelease(String json) { return ServiceExecutor.execute(new PmsService("resultRelease"), json); }
}
