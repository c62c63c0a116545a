/*
 * Plain Swing text field with no added behavior.
 */
package com.callebex.np.gui.control;

import javax.swing.JTextField;

public class CPlainTextField extends JTextField {
}
