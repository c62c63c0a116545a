/*
 * Holds one service parameter name, which the no-argument constructor leaves empty.
 */
package com.callebex.npserver.databridge.wrapper;

/**
 * 数据桥服务参数
 *
 */
public class DatabridgeserviceParamWrap {

	public String paramname = "";//参数名称
	
	public DatabridgeserviceParamWrap(){
		
	}
	
	public DatabridgeserviceParamWrap(String pname){
		paramname = pname;
	}
}
