/*
 * Each method takes either a single column name or a column list string.
 */
package com.callebex.np.gui.control;

/**
 * 由调用者提供HOV的查询条件并弹出HOV
 */
public interface HovcondIF {
	String getHovOtherWheres(String colname);

	void invokeMultimdehov(String collist);

	boolean canInvokehov(String collist);
}
