/*
 * Offers a modal OK/Cancel picker that lists each entry of `RptsystemParam.systemparams`, in array
 * order, in a one-column read-only table. The first row starts selected. A double-click confirms
 * the same way the OK button does. Afterwards the caller reads the chosen name with `getResult`.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;

public class RptSystemvalueHov extends CDialogOkcancel{
	private DBTableModel tableModel;
	private CEditableTable table; 
	public RptSystemvalueHov(Frame owner ,String title){
		super(owner,title,true);
		initContent();
		localCenter();
	}
	
	
	void initContent(){
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		Vector columns = new Vector();
		DBColumnDisplayInfo colnameInfo = new DBColumnDisplayInfo("name","varchar","参数名");
		colnameInfo.setTablecolumnwidth(200);
		columns.add(colnameInfo);
		tableModel = new DBTableModel(columns);
		String[] predefinedValues = RptsystemParam.systemparams;
		for (String predefinedValue:predefinedValues){
			insertSystemvalue(predefinedValue);
		}
		table = new CEditableTable(new Sumdbmodel(tableModel));
		table.addMouseListener(new DoubleClickListener());
		// The first row is preselected, so OK without any click returns the first entry.
		table.setRow(0);
		table.getSelectionModel().setSelectionInterval(0,0);
		table.setReadonly(true);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(300,500));
	
		contentPane.add(scrollPane,BorderLayout.CENTER);
		contentPane.add(this.createOkcancelPane(),BorderLayout.SOUTH);
	}
	
	/**
	 * The new row goes at the current row count. With 3 rows present, the value lands at index 3.
	 */
	public void insertSystemvalue(String values){
		int row = tableModel.getRowCount();
		tableModel.appendRow();
		tableModel.setItemValue(row,"name" , values);
	}
	
	/**
	 * Returns null when no row is current. Otherwise it returns that row's "name" value.
	 */
	public String getResult(){
		int row = table.getRow();
		if (row<0){
			return null;
		}
		return tableModel.getItemValue(row , "name");
	}
	
	
	class DoubleClickListener extends MouseAdapter{
		
		/**
		 * Any click count above one, such as a double-click, confirms through `onOk`.
		 */
		public void mouseClicked(MouseEvent e) {
			if(e.getClickCount()>1){
				onOk();
			}
		}
		
	}
	
}
