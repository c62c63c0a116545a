/*
 * Renders the line-number column: data rows show their 1-based index, and any rows past the data,
 * which come from a summing model, show "合计".
 */
package com.callebex.np.gui;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 显示行号(从1开始);合计行显示"合计"
 */
public class CTableLinenoRender extends DefaultTableCellRenderer {
	private DBTableModel model;

	public CTableLinenoRender(DBTableModel model) {
		this.model = model;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// With a Sumdbmodel the data count comes from the inner model. For example, 3 data rows
		// plus a total row shows 1, 2, 3 and then "合计".
		int datarows = model instanceof Sumdbmodel ? ((Sumdbmodel) model).getDbmodel().getRowCount()
				: model.getRowCount();
		// hasFocus is passed as false so the cell never draws a focus border.
		super.getTableCellRendererComponent(table, row < datarows ? String.valueOf(row + 1) : "合计",
				isSelected, false, row, column);
		if (!isSelected)
			setBackground(UIManager.getColor("TableHeader.background"));
		return this;
	}
}
