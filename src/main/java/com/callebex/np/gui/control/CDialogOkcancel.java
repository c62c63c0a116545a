/*
 * Dialog with OK and Cancel buttons that records which one closed it. Callers read isOk after
 * setVisible(true) returns.
 */
package com.callebex.np.gui.control;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 带确定/取消的模式对话框。setVisible(true)返回后用isOk()取结果
 */
public class CDialogOkcancel extends CDialog {
	/**
	 * Stays false unless OK is pressed, so closing the window any other way reads as cancel.
	 */
	protected boolean ok = false;

	public CDialogOkcancel(Window owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public boolean isOk() {
		return ok;
	}

	protected void onOk() {
		ok = true;
		// dispose closes the dialog, which lets a modal setVisible(true) return to the caller.
		dispose();
	}

	protected void onCancel() {
		ok = false;
		dispose();
	}

	protected JPanel createOkcancelPane() {
		JPanel pane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pane.add(new JButton(new AbstractAction("确定") {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		}));
		pane.add(new JButton(new AbstractAction("取消") {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		}));
		return pane;
	}
}
