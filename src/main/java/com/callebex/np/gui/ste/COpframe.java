/*
 * Frame base class with helpers that switch the window's cursor between the wait cursor and the
 * default cursor.
 */
package com.callebex.np.gui.ste;

import java.awt.Cursor;

import javax.swing.JFrame;

/**
 * 操作窗口基类
 */
public class COpframe extends JFrame {

	public COpframe() {
	}

	public COpframe(String title) {
		super(title);
	}

	public void setWaitcursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setDefaultcursor() {
		setCursor(Cursor.getDefaultCursor());
	}
}
