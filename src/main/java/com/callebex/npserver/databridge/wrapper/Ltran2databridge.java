/*
 * Links a logical conversion name to the execution node beneath it; isUse and bridgeRename forward
 * to that node, which must be set.
 */
package com.callebex.npserver.databridge.wrapper;

/**
 * 逻辑数据转换,引用的数据桥
 *
 */
public class Ltran2databridge {

	public String ltranname; // 逻辑转换名称，在逻辑转换中也可能有更深层次的子逻辑转换
	public DatabridgeexecNode subexecnode;

	public String toString(){
		return "逻辑转换："+ltranname;
	}
	
	public boolean isUse(String databridgename) {
		return subexecnode.isUse(databridgename);
	}
	
	//数据桥更名时
	public void bridgeRename(String oldname,String newname) {
		subexecnode.bridgeRename(oldname, newname);
	}
}
