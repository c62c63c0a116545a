/*
 * A ServerEvent with the fixed event name 保存后 for trigger lookup.
 */
package com.callebex.tpexp.tpclient.actionsetup;

public class AftersaveEvent extends ServerEvent {
	public AftersaveEvent() {
		super("保存后");
	}
}
