/*
 * Plain Swing combo box used as a column edit control.
 */
package com.callebex.np.gui.control;

import javax.swing.JComboBox;

public class CComboBox extends JComboBox {
}
