/*
 * Describes a service that bridges reference by name, with the class and function to call and its
 * ordered parameter list.
 */
package com.callebex.npserver.databridge.wrapper;

import java.util.Vector;

public class DatabridgeServiceWrap {

	public String servicename = "";//服务名称,语句桥中进行引用
	public String desc = "";
	public String functionname = "";
	public String classname = "";
	public Vector<DatabridgeserviceParamWrap> params= new Vector<DatabridgeserviceParamWrap>();
	
}
