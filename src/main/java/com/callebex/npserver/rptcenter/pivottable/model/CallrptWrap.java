package com.callebex.npserver.rptcenter.pivottable.model;

import com.callebex.npserver.databridge.wrapper.Columnassignwrap;

import java.util.Vector;

/**
 * Pivottablemodel.getCallrptlinks picks these by linkcolname, ignoring case, and returns every
 * match.
 */
public class CallrptWrap {//联动其他报表
	public String rptid="";//报表id
	public String title="";//展现标题
	public String linkcolname="";//点击那个行或者列名
	public String dirpath="";//rpt的路径比如 sql\\
	public String rptname="";//rpt模板名
	public String stylename="";//rpt的样式名
	public Vector<Columnassignwrap> queryinfos = new Vector<>();//联动时传递的列赋值信息
}
