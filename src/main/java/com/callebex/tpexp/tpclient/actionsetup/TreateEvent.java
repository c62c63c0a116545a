/*
 * Server event whose constructor passes ServerEvent the fixed label 命令处理.
 */
package com.callebex.tpexp.tpclient.actionsetup;

public class TreateEvent extends ServerEvent {
	public TreateEvent() {
		super("命令处理");
	}
}
