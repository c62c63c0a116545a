/*
 * Registry and dispatcher for service methods. Each class named to addServiceList is instantiated
 * once and stored in listMap. execute finds a method by name and argument type among those
 * instances and invokes it through reflection. getSrvList caches the names of every declared
 * method for listing.
 */
package com.callebex.saas.smart.wservice.srv;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Category;

public class ServiceExecutor {
	private static Vector<String> srvList = null;
	
	static Category logger = Category.getInstance(ServiceExecutor.class);

	public static Map<String,Object> listMap = new HashMap<String,Object>();
		static{
			try{
				addServiceList("com.callebex.ws.MwsWs");
				addServiceList(WServiceDefine.defaultWSListClassName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	public static void addServiceList(String classname) {
		try {
			logger.info("addServiceList=classname=" + classname);
			Class c = Class.forName(classname);
			// The class needs a public no-arg constructor. Any failure, including linkage errors,
			// is logged and the class is skipped instead of being thrown.
			listMap.put(classname, c.newInstance());
			logger.info("listMap.put()成功");
		} catch (Exception e) {
			logger.error("加载服务列表类：" + classname + "失败", e);
		} catch (Error e) {
			logger.error("加载服务列表类：" + classname + "失败", e);
		}
	}

	public static String execute(AbstractService service, String inputjson) {
		return service.do_process(inputjson);
	}

	public static String execute(String methodname,Object params) throws Exception{
		Object listInstance = null;
		
		String errMsg = null;
		for(String classname : listMap.keySet()){
			listInstance = listMap.get(classname);
			try{
				// The parameter type must match the exact runtime class of params; the servlet
				// passes a String, so it finds methods declared as name(String). Map order is
				// unspecified, so when two classes declare the same name, which one runs is not
				// fixed.
				Method m = listInstance.getClass().getDeclaredMethod(methodname,params.getClass());
				return m.invoke(listInstance, new Object[]{params}).toString();
			}catch(InvocationTargetException e){
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}catch(NoSuchMethodException e){
				errMsg = WServiceDefine.getErrorJson("╮(╯▽╰)╭没有找到方法:["+methodname+"]");
			}
		}
			// Null when no class is registered.
			return errMsg;
	}

	public static Vector<String> getSrvList() {
		if(srvList==null||srvList.size()==0){
			srvList = new Vector<String>();
			logger.info("listMap.size()=="+listMap.size());
			for(String classname : listMap.keySet()){
				logger.info("classname="+classname);
				Object listInstance = listMap.get(classname);
				if(listInstance!=null){
					Method[] ms = listInstance.getClass().getDeclaredMethods();
					for(int i=0;i<ms.length;i++){
						Method m = ms[i];
						String methodName = m.getName();
						srvList.add(methodName);
					}
				}
			}
		}
		return srvList;
	}

}
