/*
 * Base dialog that accepts any window owner and can center itself using its preferred size.
 */
package com.callebex.np.gui.control;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * 对话框基类。owner可为Frame、Dialog或null
 */
public class CDialog extends JDialog implements ActionListener {

	public CDialog(Window owner, String title, boolean modal) {
		// A modal dialog gets Swing's default modality, so setVisible(true) blocks until it is
		// closed.
		super(owner, title, modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
	}

	/**
	 * 按首选大小放在屏幕中间(可在pack之前调用)
	 */
	public void localCenter() {
		Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = getPreferredSize();
		// For example, a 1920x1080 screen and a 500x400 dialog place it at (710, 340); a dialog
		// larger than the screen is pinned at 0.
		setLocation(Math.max(0, (scr.width - d.width) / 2), Math.max(0, (scr.height - d.height) / 2));
	}

	public void actionPerformed(ActionEvent e) {
	}
}
