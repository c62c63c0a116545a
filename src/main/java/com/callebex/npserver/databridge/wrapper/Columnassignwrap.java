package com.callebex.npserver.databridge.wrapper;

/**
 * 列赋值包装
 *
 */
public class Columnassignwrap{
	/**
	 * All string fields start as empty strings, never null, and assignmethod starts as "=".
	 */
	public String sourcetarget="";//评估值来源/赋值到对象, 动态计算属性类型[name,oid],动态评估值来源[table,map],
	public String srclogictablename="";//用于=自源对象取值时，从指定的逻辑表中取值
	public String srccolname="";//取值的列
	public String targetcolname="";//赋值列名称
	public String assignmethod="=";//赋值方法
	public boolean srccannull = false;//select时是否允许取空
	public String memo = "";//注释
	public boolean relatecol = false;//是否是关联列[可多列管理时有效]
}
