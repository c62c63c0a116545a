/*
 * Shows a modal yes/no confirmation with no parent window; closing the dialog gives false, the
 * same as no.
 */
package com.callebex.np.utils;

import javax.swing.JOptionPane;

public class YesnoDialog {

	/**
	 * 是/否确认,选"是"返回true
	 */
	public static boolean yesno(String title, String msg) {
		return JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
