/*
 * Shows a message text in a modal error box with the given title.
 */
package com.callebex.np.gui.control;

import java.awt.Component;

import javax.swing.JOptionPane;

public class CMessageDialog {

	public static void errorMessage(Component parent, String title, String msg) {
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}
}
