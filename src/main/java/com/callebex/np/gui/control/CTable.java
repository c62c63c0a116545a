/*
 * JTable subclass that only passes the model to the superclass.
 */
package com.callebex.np.gui.control;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class CTable extends JTable {

	public CTable(TableModel model) {
		super(model);
	}
}
