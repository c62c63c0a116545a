/*
 * One named, typed server-action parameter: name and type come from the constructor, while
 * description and value are set later and start out null.
 */
package com.callebex.tpexp.tpserver.transcation;

/**
 * 服务器动作的一个参数
 */
public class ActionParam {
	String paramname;
	String paramtype;
	String desc;
	String value;

	public ActionParam(String paramname, String paramtype) {
		this.paramname=paramname;
		this.paramtype=paramtype;
	}

	public void setDesc(String desc) {
		this.desc=desc;
	}

	public String getParamname() {
		return paramname;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value=value;
	}
}
