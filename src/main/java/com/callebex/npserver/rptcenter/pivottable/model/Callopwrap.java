package com.callebex.npserver.rptcenter.pivottable.model;

/**
 * Pivottablemodel.getCalloplinks selects these by comparing linkcolname with the clicked name,
 * ignoring case.
 */
public class Callopwrap {//关联弹出功能
	public String title="";//展现的标题
	public String linkcolname="";//点击那个行或者列名
	public String callopid="";//弹出opid
	public String wheres="";//弹出op自动增加的where name1=value1,name2=value2,联动字段,不含pivottable本身过滤条件
}
