/*
 * Describes one select run for a report. It holds the SQL with ? parameters, a data source
 * defaulting to the main connection, and whether results append or replace. It also keeps column
 * assignments, cross settings whose first return column is the reference column, and a use flag
 * that is on by default.
 */
package com.callebex.npserver.databridge.rptdatamodel.wrap;

import com.callebex.npserver.databridge.wrapper.Columnassignwrap;

import java.util.Vector;

/**
 * 报表过程需要的select数据
 */
public class RptselectWrap {

	public String selectname = "查询名称";
	public String datasourcename = "主连接";
	// select 语句中包含?为输入参数
	public String selectsql = "";
	// 结果合并(append)或覆盖(replace);
	public boolean append = true;
	// 数据处理方式，默认为按照列名匹配，可在此处指定逻辑表名的列和主数据的关系
	public Vector<Columnassignwrap> colassigns = new Vector<Columnassignwrap>();
	/**
	 * 通过逻辑表中的一个字段来分行,如果使用分行方式，需要指定
	 * crosscolname，selectreturncols 指定选择出来的列。selectreturncols的第一个列名为参照列名的列名
	 */
	public boolean cross = false;
	public String crosscolname = "";
	public Vector<String> selectreturncols = new Vector<String>();
	public boolean useflag=true;

	public RptselectWrap() {

	}
}
