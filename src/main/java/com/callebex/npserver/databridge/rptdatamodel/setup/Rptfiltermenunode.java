/*
 * Edits the filter settings of a report data model, namely a row-count limit and a boolean
 * expression that selects which records to keep. bind stores the wrapper, builds a fresh panel and
 * loads the RptfilerWrap values into its controls, and onconfirm writes the controls back into the
 * same RptfilerWrap. A clickable column list beside the expression area inserts column names at
 * the caret. bind must run before getSetuppane or onconfirm, because the panel and all of its
 * controls are created only there.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CNumberTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptfilerWrap;
import com.callebex.npserver.databridge.setup.SearchablecolumnPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.TableModelEvent;

public class Rptfiltermenunode extends Menunodebase 
{
	DatabridgerptdatamodelWrap wrap = null ;
	JPanel setupPane = null ;
	@Override
	public String toString()
	{
		return "过滤方法";
	}
	public void bind(DatabridgerptdatamodelWrap rptdatamodel)
	{
		// wrap must be assigned before createMainPanel, because createColumnPickPane lists
		// wrap.columns.
		wrap = rptdatamodel ;
		setupPane = createMainPanel();
		
		RptfilerWrap filerwrap = rptdatamodel.filerwrap;
		
		keepRowCheck.setSelected(filerwrap.usekeeprow);
		// The int is turned into text for the number field by concatenation with an empty string.
		keepRowCount.setValue(""+filerwrap.keeprowcount);
		
		exprArea.setText(filerwrap.filterexpr);
	}
	@Override
	public JComponent getSetuppane()
	{
		return setupPane ;
	}

	@Override
	public int onconfirm()
	{
		RptfilerWrap filerwrap = wrap.filerwrap;
		
		filerwrap.usekeeprow = keepRowCheck.isSelected();
		// Text that isn't an integer, or an empty field, makes parseInt throw
		// NumberFormatException out of onconfirm, leaving the earlier fields already written.
		filerwrap.keeprowcount = Integer.parseInt(keepRowCount.getText());
		// The expression is stored trimmed; the method always returns 0.
		filerwrap.filterexpr = exprArea.getText().trim();
		return 0;
	}
	
	private JCheckBox keepRowCheck;
	private CNumberTextField keepRowCount;
	private JTextArea exprArea;
	
	JPanel createMainPanel()
	{
		JPanel mainpanel = new JPanel();
		mainpanel.setLayout(new BorderLayout());
		
		JPanel formpanel = new JPanel();
		mainpanel.add(formpanel, BorderLayout.NORTH);
		formpanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		
		keepRowCheck = new JCheckBox("启用保留记录数过滤");
		formpanel.add(keepRowCheck);
		
		formpanel.add(new JLabel("最多保留行数:"));
		keepRowCount = new CNumberTextField(0);
		keepRowCount.setPreferredSize(new Dimension(100, 27));
		formpanel.add(keepRowCount);
		
		formpanel.add(new JLabel("要保留的记录布尔表达式"));
		
		// 布尔表达式文本框，右边列定义面板
		exprArea = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(exprArea);
		JSplitPane splitPane = new JSplitPane();
		mainpanel.add(splitPane, BorderLayout.CENTER);
		splitPane.setLeftComponent(scrollPane);
		splitPane.setRightComponent(createColumnPickPane());
		splitPane.setDividerLocation(500);
		return mainpanel;
	}

	private DBTableModel columnModel;
	private CEditableTable columnTable;
	/**
	 * Builds the column table once and refills it from the current wrap.columns on each call,
	 * using unqualified column names, unlike the table-qualified names in the return column
	 * screen.
	 */
	private Component createColumnPickPane()
	{
		if(columnModel==null)
		{
			Vector cols = new Vector();
			DBColumnDisplayInfo coldisp = new DBColumnDisplayInfo("colname", "varchar",
					"列名");
			coldisp.setTablecolumnwidth(250);
			cols.add(coldisp);
			coldisp = new DBColumnDisplayInfo("cnname", "varchar",
					"中文列名");
			coldisp.setTablecolumnwidth(200);
			cols.add(coldisp);
			
			columnModel = new DBTableModel(cols);
			columnTable = new CEditableTable(new Sumdbmodel(
					columnModel));
			columnTable.setReadonly(true);
			columnTable.addMouseListener(new ColumnClickAdapter());
		}
		
		// 填充列定义
		columnModel.clearAll();
		for(DBColumnInfo col:wrap.columns)
		{
			String colname = col.getColumnname();
			int rowno = columnModel.getRowCount();
			columnModel.appendRow();
			columnModel.setItemValue(rowno, "colname", colname);
			columnModel.setItemValue(rowno, "cnname", col.getCnname());
		}
		columnTable.tableChanged(new TableModelEvent(columnModel));
		
		HashMap fullsearchmap = new HashMap();
		fullsearchmap.put("colname", "colname");
		fullsearchmap.put("cnname", "cnname");
		
		HashMap prefixsearchmap = new HashMap();
		prefixsearchmap.put("cnname", "cnname");
		
		return new SearchablecolumnPane("selectcol", columnTable, columnModel,
				fullsearchmap, prefixsearchmap, null);
	}
	
	/**
	 * A click on a column row pastes its name into the expression. replaceSelection swaps out any
	 * selected text or inserts at the caret, and the focus then returns to the text area so typing
	 * can continue.
	 */
	class ColumnClickAdapter extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			int row = columnTable.getRow();
			// No row under the click means there is nothing to insert.
			if(row<0)
				return ;
			
			String selected = columnModel.getItemValue(row, "colname");
			// 把这个列插入到布尔表达式中
			exprArea.replaceSelection(selected);
			exprArea.requestFocus();
		}
	}
	
	public Rptfiltermenunode(RptsetupIF setupif)
	{
		super(setupif);
	}
}
