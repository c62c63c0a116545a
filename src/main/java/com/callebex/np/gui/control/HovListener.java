/*
 * Implementers get, per column, the rows picked in a HOV and the focus changes of that column's
 * editor.
 */
package com.callebex.np.gui.control;

/**
 * HOV选择结果和编辑控件焦点的回调
 */
public interface HovListener {
	void on_hov(DBColumnDisplayInfo dispinfo, DBTableModel result);

	void gainFocus(DBColumnDisplayInfo dispinfo);

	void lostFocus(DBColumnDisplayInfo dispinfo);
}
