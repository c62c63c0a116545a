package com.callebex.npserver.databridge.wrapper;

public class ConstraintcheckWrapper {

	public String dbtablename = "";//数据库表名
	/**
	 * Unlike dbtablename, checkwheres and warnmessage start as null.
	 */
	public String checkwheres;//表示是否可以赋值的条件, expvalue中的变量有,Currentrowobj,DbQueryer, IfMatch
	public String warnmessage;//警告信息,表达式,组装警告信息,参数变量有:Currentrowobj, DbQueryer, IfMatch
	
}
