/*
 * Forms a tree of data bridge execution, where each node names a bridge and links to child nodes
 * through Ltran2databridge entries. isUse and bridgeRename walk the tree depth first, and each
 * link forwards the call to its sub-node.
 */
package com.callebex.npserver.databridge.wrapper;

import java.util.Vector;

/**
 * 数据桥执行节点
 *
 */
public class DatabridgeexecNode {

	public String databridgename;//数据桥名称
	public Vector<Ltran2databridge> ltran2databridges = new Vector<Ltran2databridge>();

	public String toString(){
		return "数据桥:"+databridgename;
	}
	
	public boolean isUse(String databridgename) {
		if(this.databridgename.equals(databridgename))return true;
		for(Ltran2databridge cnode:ltran2databridges) {//递归去子树中找
			if(cnode.isUse(databridgename))return true;
		}
		return false;
	}
	
	//数据桥更名时
	public void bridgeRename(String oldname,String newname) {
		// Returns right after renaming itself, so its children are not visited when this node
		// matches.
		if(databridgename.equals(oldname)) {//处理自己
			databridgename = newname;
			return;
		}
		//递归处理子树中,是否有该名称的数据桥
		for(Ltran2databridge cnode:ltran2databridges){
			cnode.bridgeRename(oldname, newname);
		}
	}
}
