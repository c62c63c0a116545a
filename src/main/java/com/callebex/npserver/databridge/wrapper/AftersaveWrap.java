package com.callebex.npserver.databridge.wrapper;

import java.util.Vector;

/**
 * 后保存同步方法
 */
public class AftersaveWrap {
	
	//保存的目标表名
	public String tablename="";
	//列对应关系
	public Vector<Columnassignwrap> columnassigns = new Vector<Columnassignwrap>(); 
	
}
