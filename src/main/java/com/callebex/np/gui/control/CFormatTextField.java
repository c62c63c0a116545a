/*
 * Text field whose setValue turns null into empty text.
 */
package com.callebex.np.gui.control;

import javax.swing.JTextField;

public class CFormatTextField extends JTextField {

	public void setValue(String value) {
		setText(value == null ? "" : value);
	}
}
