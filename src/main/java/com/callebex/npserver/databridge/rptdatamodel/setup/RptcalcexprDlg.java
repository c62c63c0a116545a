/*
 * Opens a modal dialog for editing a calculated-column expression. On the left is a text area that
 * starts with the given SQL text. On the right is a searchable, read-only table of the data
 * model's columns, leaving out those flagged `isDbcalccol`. Clicking a table row inserts that
 * column name into the text area at the caret. After the dialog closes, `getExpr` returns the
 * edited text, trimmed.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.setup.SearchablecolumnPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class RptcalcexprDlg extends CDialogOkcancel {
	DatabridgerptdatamodelWrap dataModelWrap;
	String selectSql;
	private JTextArea exprArea;
	private DBTableModel columnModel;
	private CEditableTable columnTable;
	public RptcalcexprDlg(DatabridgerptdatamodelWrap rptdatamodel,String selectsql) throws HeadlessException {
		// No owner window is given; the dialog is still modal.
		super((Dialog)null,"设置计算列",true);
		dataModelWrap=rptdatamodel;
		selectSql=selectsql;
		initContent();
		localCenter();
	}
	
	void initContent(){
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		JSplitPane splitPane = new JSplitPane();
		contentPane.add(splitPane,BorderLayout.CENTER);
		exprArea = new JTextArea();
		exprArea.setText(selectSql);
		exprArea.setAutoscrolls(true);
		exprArea.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(exprArea);
		scrollPane.setPreferredSize(new Dimension(500,300));
		splitPane.setLeftComponent(scrollPane);
		splitPane.setRightComponent(this.createColumnPanel());
		// The divider position matches the expression pane's preferred width of 500.
		splitPane.setDividerLocation(500);
		contentPane.add(this.createOkcancelPane(),BorderLayout.SOUTH);
	}
	
	
	JPanel createColumnPanel()  {
		Vector columns  = new Vector();
		DBColumnDisplayInfo cnInfo = new DBColumnDisplayInfo("colname","varchar","报表结果列名");
		cnInfo.setTablecolumnwidth(250);
		cnInfo.setUppercase(true);
		columns.add(cnInfo);
		DBColumnDisplayInfo colnameInfo = new DBColumnDisplayInfo("cnname","varchar","中文名");
		colnameInfo.setTablecolumnwidth(250);
		columns.add(colnameInfo);
		columnModel = new DBTableModel(columns);
		
		columnTable = new CEditableTable(new Sumdbmodel (columnModel));
		columnTable.setReadonly(true);
		columnTable.addMouseListener(new ColumnPickListener());
		// Columns flagged `isDbcalccol` are not offered. Each remaining column adds one row with
		// its name and display name.
		for (DBColumnInfo columnInfo : dataModelWrap.columns) {
			if (columnInfo.isDbcalccol()){
				continue;
			}
			int newrow = columnModel.getRowCount();
			columnModel.appendRow();
			columnModel.setItemValue(newrow, "colname" , columnInfo.getColumnname());
			columnModel.setItemValue(newrow, "cnname" , columnInfo.getCnname());
		}
		// One map, pairing "colname" with itself, is passed for both map arguments of the search
		// pane.
		HashMap matchmap = new HashMap();
		matchmap.put("colname","colname");
		return new SearchablecolumnPane("calcexpr"  , columnTable , columnModel , matchmap,matchmap,null);
	}
	
	class ColumnPickListener extends MouseAdapter{
		/**
		 * Uses the table's current row rather than the clicked point, and ignores clicks while no
		 * row is current. For example, with "A+" and the caret at its end, clicking the row "QTY"
		 * gives "A+QTY".
		 */
		public void mouseClicked(MouseEvent e) {
			int row = columnTable.getRow();
			if (row<0){
				return ;
			}
			String colname = columnModel.getItemValue(row , "colname");
			// Replaces any selected text, or inserts at the caret when nothing is selected.
			exprArea.replaceSelection(colname);
			// Moves focus back to the text area so typing continues after the inserted name.
			exprArea.requestFocus();
			
		}
		
	}

	public String getExpr(){
		// Leading and trailing whitespace is removed, so text made only of spaces comes back as an
		// empty string.
		return exprArea.getText().trim();
	}

	
}
