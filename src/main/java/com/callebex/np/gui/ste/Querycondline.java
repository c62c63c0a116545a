/*
 * Links one column's display info to its owning Querycond and to a use checkbox. Reading and
 * writing the value and placing the editor on the form all go through the column's edit value and
 * edit component.
 */
package com.callebex.np.gui.ste;

import com.callebex.np.gui.control.CFormlayout;
import com.callebex.np.gui.control.CFormlineBreak;
import com.callebex.np.gui.control.DBColumnDisplayInfo;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 一行查询条件,编辑控件取自列定义
 */
public class Querycondline {
	Querycond querycond;
	DBColumnDisplayInfo dbcolumndisplayinfo;
	JCheckBox cbUse;

	public Querycondline(Querycond querycond, DBColumnDisplayInfo dbcolumndisplayinfo) {
		this.querycond = querycond;
		this.dbcolumndisplayinfo = dbcolumndisplayinfo;
	}

	/**
	 * 是否使用本条件
	 */
	public JCheckBox getCbUse() {
		// The checkbox is created on first request and starts checked.
		if (cbUse == null)
			cbUse = new JCheckBox("", true);
		return cbUse;
	}

	public String getColname() {
		return dbcolumndisplayinfo.getColname();
	}

	public DBColumnDisplayInfo getDbcolumndisplayinfo() {
		return dbcolumndisplayinfo;
	}

	public String getValue() {
		String v = dbcolumndisplayinfo.getEditvalue();
		return v == null ? "" : v;
	}

	public void setValue(String value) {
		// Null is stored as an empty string, matching getValue, which also returns "" for null.
		dbcolumndisplayinfo.setEditvalue(value == null ? "" : value);
	}

	/**
	 * 把编辑控件加到表单上;linebreak为true时其后换行
	 */
	public void placeComponent(JPanel panel, CFormlayout layout, boolean linebreak) {
		JComponent comp = dbcolumndisplayinfo.getEditComponent();
		// Every condition editor gets the same fixed preferred size of 200 by 27 pixels.
		comp.setPreferredSize(new Dimension(200, 27));
		panel.add(comp, linebreak ? new CFormlineBreak() : null);
	}
}
