/*
 * Holds a static helper that overrides certain keystrokes on a CTable.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.control.CTable;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class Tableutils { 

	
	/**
	 * 屏蔽F2、F8以及esc键功能
	 * @param table
	 */
	public static void removeTablehotkey(CTable table) {
		// The ancestor-of-focused-component map applies while the table or any child, such as a
		// cell editor, has focus; mapping to the "nothing" key replaces the table's own bindings
		// in this map.
		InputMap imp = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		imp.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false), "nothing");
		imp.put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false), "nothing");
		imp.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "nothing");

	}
}
