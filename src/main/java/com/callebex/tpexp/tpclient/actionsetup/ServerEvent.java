/*
 * Carries an event name plus a name-to-value parameter map for server actions.
 */
package com.callebex.tpexp.tpclient.actionsetup;

import java.util.HashMap;

/**
 * 服务器事件,传给服务器动作,带有命名的参数
 * 事件名与动作触发表的eventname对应
 */
public class ServerEvent {
	String eventname;
	/**
	 * Putting the same name again replaces the earlier value.
	 */
	HashMap<String,Object> params=new HashMap<String,Object>();

	public ServerEvent(String eventname) {
		this.eventname=eventname;
	}

	public String getEventname() {
		return eventname;
	}

	public void addParam(String name,Object value) {
		params.put(name, value);
	}
}
