/*
 * A ServerEvent with the fixed event name 保存前 for trigger lookup.
 */
package com.callebex.tpexp.tpclient.actionsetup;

public class BeforesaveEvent extends ServerEvent {
	public BeforesaveEvent() {
		super("保存前");
	}
}
