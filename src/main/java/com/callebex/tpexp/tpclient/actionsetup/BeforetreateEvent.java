/*
 * A ServerEvent with the fixed event name 命令处理前 for trigger lookup.
 */
package com.callebex.tpexp.tpclient.actionsetup;

public class BeforetreateEvent extends ServerEvent {
	public BeforetreateEvent() {
		super("命令处理前");
	}
}
