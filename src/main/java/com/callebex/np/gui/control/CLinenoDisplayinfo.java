/*
 * Read-only number column named "lineno", titled "行号", 40 wide.
 */
package com.callebex.np.gui.control;

/**
 * 行号列
 */
public class CLinenoDisplayinfo extends DBColumnDisplayInfo {

	public CLinenoDisplayinfo() {
		super("lineno", "number", "行号");
		setTablecolumnwidth(40);
		setReadonly(true);
	}
}
