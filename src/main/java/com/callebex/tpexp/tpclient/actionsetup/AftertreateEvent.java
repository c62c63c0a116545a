/*
 * A ServerEvent with the fixed event name 命令处理后 for trigger lookup.
 */
package com.callebex.tpexp.tpclient.actionsetup;

public class AftertreateEvent extends ServerEvent {
	public AftertreateEvent() {
		super("命令处理后");
	}
}
