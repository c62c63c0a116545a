/*
 * Base class for server actions. A subclass declares its named parameters in the constructor
 * through addParam; callers then fill in values by name with setParamvalue and run process with a
 * connection, user, request, response, table name and event. The parameters can be exported as
 * JSON by param2gson. The execution order is an int kept for callers and defaults to 0.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.google.gson.Gson;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 服务器动作
 * 服务器动作时一个java类的实现，配置管理器会运行它的
 * {@link #process(Connection, TUserinfo, ClientRequest, ServerResponse, String, ServerEvent)}方法。
 *
 */
public abstract class ServerAction {
	String actionName;
	String desc ;
	Category log = Category.getInstance(ServerAction.class);
	/**
	 * Parameters keep their declaration order, and lookups scan them in that order.
	 */
	Vector<ActionParam> params = new Vector<ActionParam>();
	int executionOrder = 0;
	
	/**
	 * 构造函数中，使用{@link #addParam(ActionParam)}为服务器动作增加参数
	 * @param actionname
	 */
	public ServerAction(String actionname){
		actionName = actionname;
	}
	
	
	
	/**
	 * 这里执行动作
	 * @param con
	 * @param req
	 * @param resp
	 * @throws Exception
	 * @return 执行结果代码
	 */
	public abstract int process(Connection con,TUserinfo userinfo,ClientRequest req,ServerResponse resp,
			String tablename,ServerEvent svrevent)
	throws Exception;



	public String getDesc() {
		return desc;
	}



	public void setDesc(String desc) {
		this.desc = desc;
	}



	/**
	 * Linear search by exact name. The first match wins, so a later parameter with the same name
	 * is never found. Returns null when none matches.
	 */
	public ActionParam getParam(String name) {
		Iterator<ActionParam> iterator = params.iterator();
		while (iterator.hasNext()) {
			ActionParam ap = iterator.next();
			if (ap.getParamname().equals(name)) {
				return ap;
				}
		}
			return null;
	}
	

	/**
	 * Returns null when no parameter has this name.
	 */
	public String getParamvalue(String name) {
		ActionParam ap = getParam(name);
		if (ap != null) {
			return ap.getValue();
			}
			return null;
	}
	

	protected void addParam(ActionParam ap) {
		params.add(ap);
	}

	/**
	 * An unknown name is logged and ignored, not thrown, so the stored values stay unchanged.
	 */
	public void setParamvalue(String name,String value)
	{
		ActionParam ap = getParam(name);
		if (ap != null) {
			ap.setValue(value);
		} else {
			log.error("没有定义参数" + name);
		} 
	}



	public int getExecorder() {
		return executionOrder;
	}



	public void setExecorder(int execorder) {
		this.executionOrder = execorder;
	}
	
	public Vector<ActionParam> getParams() {
		return params;
	}



	public void setParams(Vector<ActionParam> params) {
		// Replaces the whole list; later lookups search the new list.
		this.params = params;
	}



	/**
	 * 输出参数为gson格式的参数
	 * 
	 */
	public String param2gson(){
		// Wraps the list in a holder, so the JSON is an object with one key, for example
		// {"a":[...]}.
		ParamHolder ph = new ParamHolder();
		ph.a = params;
		// 输出
		Gson g = new Gson();
		return g.toJson(ph);
	}
	
	// 字段名即json中的键名
	class ParamHolder{
		Vector<ActionParam> a;
	}
	
}
