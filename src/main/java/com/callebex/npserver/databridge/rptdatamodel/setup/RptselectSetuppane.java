/*
 * Edits one report select: its name, enabled flag, data source, append flag and SQL, plus
 * assignments from the select's return columns to the report's result columns. init builds every
 * widget once, and bind must run before anything else: it stores rptSelect, selectNode and
 * setupIf, which the header buttons and onconfirm use, and fills all three tables from the wraps.
 * onconfirm copies the widgets back into rptSelect. Clicking a parameter row inserts a ${…}
 * placeholder at the SQL caret. Return columns either come from running the SQL or are dragged as
 * JSON onto assignment rows.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.google.gson.Gson;
import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CPlainTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.np.utils.DBHelper;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptparamWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptselectWrap;
import com.callebex.npserver.databridge.setup.SearchablecolumnPane;
import com.callebex.npserver.databridge.wrapper.Columnassignwrap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class RptselectSetuppane extends JPanel {
	Category logger = Category.getInstance(RptselectSetuppane.class);
	private CPlainTextField nameField;
	DatabridgerptdatamodelWrap rptModel;
	RptselectWrap rptSelect;
	private JCheckBox appendCheckBox;
	private JSplitPane mainSplit;
	private JTextArea sqlTextArea;
	private DBTableModel paramTableModel;
	private CEditableTable paramTable;
	private JSplitPane leftSplit;
	private CComboBox datasourceCombo;
	private JSplitPane rightSplit;
	private DBTableModel assignTableModel;
	private CEditableTable assignTable;
	private DBTableModel selectReturnModel;
	private CEditableTable selectReturnTable;
	Selectnode selectNode;
	RptsetupIF setupIf;
	private JCheckBox enabledCheckBox;
	public RptselectSetuppane() {
		init();
	}
	
	
	/**
	 * initDragDrop must come last because it wires selectReturnTable and assignTable, which are
	 * only created inside createRightPane.
	 */
	void init() {
		setLayout(new BorderLayout());
		add(createHeaderPanel(),BorderLayout.NORTH);
		 mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);		
		add(mainSplit,BorderLayout.CENTER);
		mainSplit.setLeftComponent(createParamPane());
		mainSplit.setRightComponent(createRightPane());
		mainSplit.setDividerLocation(300);
		initDragDrop();
	}
	/**
	 * Builds the SQL editor on the left and the parameter list on the right; the search pane
	 * placed here over the empty model is replaced by bind once the rows are known.
	 */
	JSplitPane createParamPane() {
		 leftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		JPanel leftPanel = new JPanel();
		leftSplit.setLeftComponent(leftPanel);
		leftPanel.setLayout(new BorderLayout());
		this.sqlTextArea = new JTextArea();
		sqlTextArea.setWrapStyleWord(true);
		leftPanel.add(new JScrollPane(sqlTextArea),BorderLayout.CENTER);
		JPanel buttonpanel = new JPanel();
		leftPanel.add(buttonpanel,BorderLayout.SOUTH);
		buttonpanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		buttonpanel.add(new JButton(new AbstractAction("SQL帮助") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				openSqlhelper();
			}
		}));
		buttonpanel.add(new JButton(new AbstractAction("生成查询返回列") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				autoFillselectreturn();
				
			}
		}));
		
		// The paramtype column is what ParamInsertListener checks to decide whether a clicked
		// parameter is wrapped in to_date.
		Vector<DBColumnDisplayInfo>	displayinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo displayinfo = new DBColumnDisplayInfo("paramname", "varchar", "参数名");
		displayinfo.setTablecolumnwidth(150);
		displayinfos.add(displayinfo);
		
		 displayinfo = new DBColumnDisplayInfo("cnname", "varchar", "中文列名");
		displayinfo.setTablecolumnwidth(150);
		displayinfos.add(displayinfo);
		 displayinfo = new DBColumnDisplayInfo("paramtype", "varchar", "类型");
		 displayinfo.setTablecolumnwidth(150);
		 displayinfos.add(displayinfo);
		 paramTableModel = new DBTableModel(displayinfos);
		Sumdbmodel tablemodel = new Sumdbmodel(paramTableModel);
		paramTable = new CEditableTable(tablemodel);
		// Rows are filled only by bind; clicks are used to insert text, not to edit.
		paramTable.setReadonly(true);
		paramTable.addMouseListener(new ParamInsertListener());
		
		Tableutils.removeTablehotkey(paramTable);
		HashMap<String,String> columnmap = new HashMap<String, String>();
		columnmap.put("paramname", "paramname");
		HashMap<String,String> exportcolumnmap = new HashMap<String, String>();
		exportcolumnmap.put("paramname", "paramname");
		exportcolumnmap.put("cnname", "cnname");
		
		
		SearchablecolumnPane searchpane = new SearchablecolumnPane("rptparam", paramTable, paramTableModel, columnmap, exportcolumnmap, null);
		leftSplit.setRightComponent(searchpane);
		
		
		return leftSplit;
	}
	
	
	/**
	 * Rebuilds the parameter list in a fixed order: report parameters prefixed "条件.", then system
	 * parameters prefixed "系统.", then report columns with no prefix. The prefix becomes part of
	 * the inserted placeholder.
	 */
	public void bind(DatabridgerptdatamodelWrap rptdatamodelwrap,RptselectWrap rptselect,Selectnode rptselectnode,RptsetupIF setupif) {
		this.rptModel = rptdatamodelwrap;
		this.rptSelect = rptselect;
		this.selectNode = rptselectnode;
		this.setupIf = setupif;		
		nameField.setText(rptselect.selectname);
		this.appendCheckBox.setSelected(rptselect.append);
		this.datasourceCombo.setSelectedItem(rptselect.datasourcename);
		this.sqlTextArea.setText(rptselect.selectsql);
		this.enabledCheckBox.setSelected(rptselect.useflag);
		// Clearing first keeps rows from an earlier bind from piling up when the pane is rebound
		// to another select.
		paramTableModel.clearAll();
		for(RptparamWrap param : rptdatamodelwrap.params) {
			// The row count is read before appendRow, so it is the index of the row about to be
			// appended.
			int row = paramTableModel.getRowCount();
			paramTableModel.appendRow();
			paramTableModel.setItemValue(row, "paramname", "条件."+param.paramname);
			paramTableModel.setItemValue(row, "cnname", param.paramname);
			paramTableModel.setItemValue(row, "paramtype", param.paramtype);
		}
		for(String sysparam : RptsystemParam.systemparams) {
			int row = paramTableModel.getRowCount();
			paramTableModel.appendRow();
			paramTableModel.setItemValue(row, "paramname", "系统."+sysparam);
			paramTableModel.setItemValue(row, "cnname", sysparam);
			// Only the system date parameter is typed "date" and so gets to_date wrapping; every
			// other system parameter is typed "number".
			if (sysparam.equals(RptsystemParam.system_sysdate)) {
				paramTableModel.setItemValue(row, "paramtype", "date");
			}
			else
				paramTableModel.setItemValue(row, "paramtype", "number");
		}
		
		for(DBColumnInfo colinfo : rptdatamodelwrap.columns) {
			int row =  paramTableModel.getRowCount();
			paramTableModel.appendRow();
			paramTableModel.setItemValue(row, "paramname", colinfo.getColumnname());
			paramTableModel.setItemValue(row, "cnname", colinfo.getCnname());
			paramTableModel.setItemValue(row, "paramtype", colinfo.getColtype());
			
		}
		HashMap<String,String> columnmap = new HashMap<String, String>();
		columnmap.put("paramname", "paramname");
		HashMap<String,String> exportcolumnmap = new HashMap<String, String>();
		exportcolumnmap.put("paramname", "paramname");
		exportcolumnmap.put("cnname", "cnname");
		
		
		// A fresh search pane over the refilled model replaces the one created in createParamPane.
		SearchablecolumnPane searchpane = new SearchablecolumnPane("rptparam", paramTable, paramTableModel, columnmap, exportcolumnmap, null);
		leftSplit.setRightComponent(searchpane);
		leftSplit.setDividerLocation(600);
		// One assignment row per report column, with method and source left blank until the saved
		// assignments are merged in below.
		assignTableModel.clearAll();
		for(DBColumnInfo colinfo : rptdatamodelwrap.columns) {
			int row = assignTableModel.getRowCount();
			assignTableModel.appendRow();
			assignTableModel.setItemValue(row, "colname", colinfo.getColumnname());
			assignTableModel.setItemValue(row, "cnname",colinfo.getCnname());
		}
		selectReturnModel.clearAll();
		for(String column : rptselect.selectreturncols) {
			int row = selectReturnModel.getRowCount();
			selectReturnModel.appendRow();
			selectReturnModel.setItemValue(row, "selectcolname", column);
		}
		// A whole-model event makes the table redraw after the bulk fill.
		selectReturnTable.tableChanged(new TableModelEvent(selectReturnModel));
		HashMap<String,String> selectcolumnmap = new HashMap<String, String>();
		selectcolumnmap.put("selectcolname", "selectcolname");
		SearchablecolumnPane selectreturnpane = new SearchablecolumnPane("selectreutrn", selectReturnTable, selectReturnModel, selectcolumnmap, selectcolumnmap, null);
		
		// The divider position is read before the right component is swapped and restored
		// afterwards, so the user's split survives a rebind.
		int divideloc = rightSplit.getDividerLocation();
		rightSplit.setRightComponent(selectreturnpane);
		rightSplit.setDividerLocation(divideloc);
		
		// Saved assignments are matched to rows by target column name. One whose target is no
		// longer a report column is not shown, and the next onconfirm leaves it out because it
		// rebuilds colassigns from the rows. relatecol is stored as "1" or "0", the form onconfirm
		// tests with equals("1").
		for(Columnassignwrap colassign : rptselect.colassigns) {
			int row = assignTableModel.searchColumnvalue("colname", colassign.targetcolname);
			if (row >= 0) {
				assignTableModel.setItemValue(row, "assignmethod", colassign.assignmethod);
				assignTableModel.setItemValue(row, "selectcolname", colassign.srccolname);
				assignTableModel.setItemValue(row, "relatecol", colassign.relatecol?"1":"0");
			}
			
		}
		assignTable.tableChanged(new TableModelEvent(assignTableModel));
		
	}
	/**
	 * The generated select is inserted at the caret of the SQL text, like a clicked parameter.
	 */
	SelectsqlhelperFrm openSqlhelper() {
		SelectsqlhelperFrm frm = new SelectsqlhelperFrm();
		frm.setSqlhelpcb(new SqlhelpcbIF() {
			public void onGened(String sql) {
				sqlTextArea.replaceSelection(sql);
			}
		});
		frm.setSize(1300, 800);
		frm.setVisible(true);
		return frm;
	}
	JPanel createHeaderPanel() {
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
	
		headerPanel.add(new JLabel("查询名称"));
		nameField = new CPlainTextField();
		nameField.setPreferredSize(new Dimension(200,27));
		headerPanel.add(nameField);
		enabledCheckBox = new JCheckBox("启用");
		headerPanel.add(enabledCheckBox);
		headerPanel.add(new JLabel("数据源"));
		datasourceCombo = new CComboBox();
		datasourceCombo.setPreferredSize(new Dimension(150,27));
		datasourceCombo.addItem("主连接");
		headerPanel.add(datasourceCombo);
		appendCheckBox = new JCheckBox("查询结果新增");
		headerPanel.add(appendCheckBox);	
		headerPanel.add(new JButton(new AbstractAction("查询上移") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				setupIf.moveUpRptSelect((Selectmenunode)selectNode.getParent(), selectNode);
			}
		}));
		headerPanel.add(new JButton(new AbstractAction("查询下移") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setupIf.moveDownRptSelect((Selectmenunode)selectNode.getParent(), selectNode);
				
			}
		}));
		headerPanel.add(Box.createHorizontalStrut(30));
		headerPanel.add(new JButton(new AbstractAction("删除查询") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setupIf.deleteRptSelect((Selectmenunode)selectNode.getParent(), selectNode);
				
			}
		}));
		return headerPanel;
	}
	/**
	 * Always returns 0. Name and SQL are trimmed before they are stored.
	 */
	public int onconfirm() {
		rptSelect.selectname = nameField.getText().trim();
		rptSelect.append = appendCheckBox.isSelected();
		rptSelect.datasourcename = (String)datasourceCombo.getSelectedItem();
		rptSelect.selectsql = sqlTextArea.getText().trim();
		rptSelect.useflag = enabledCheckBox.isSelected();
		assignTable.stopEdit();
		// colassigns is rebuilt from scratch. A row with a blank source is skipped, and a blank
		// method becomes "=". For example, row colname "amount" with source "${AMT}" and no method
		// yields src "${AMT}", target "amount", method "=".
		rptSelect.colassigns.clear();
		for(int i=0;i<assignTableModel.getRowCount();i++) {
			String srccolname = assignTableModel.getItemValue(i, "selectcolname").trim();
			if (srccolname.length() == 0) {
				continue;
			}
			String assignmethod = assignTableModel.getItemValue(i, "assignmethod");
			if (assignmethod.length() == 0) {
				assignmethod = "=";
			}
			String colname = assignTableModel.getItemValue(i, "colname");
			Columnassignwrap colassignwrap = new Columnassignwrap();
			rptSelect.colassigns.add(colassignwrap);
			colassignwrap.srccolname = srccolname;
			colassignwrap.targetcolname=colname;
			colassignwrap.assignmethod=assignmethod;
			colassignwrap.relatecol = assignTableModel.getItemValue(i, "relatecol").equals("1");
		}
		
		return 0;
	}
	/**
	 * Any click, single ones included, replaces the SQL selection with a placeholder for the
	 * clicked parameter. A date-typed parameter such as "条件.startdate" becomes
	 * to_date(${条件.startdate}||' 00:00:00','yyyy-mm-dd hh24:mi:ss'), so a yyyy-mm-dd value is
	 * turned into a timestamp at midnight; any other type becomes just ${name}.
	 */
	class ParamInsertListener extends MouseAdapter{
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() > 0) {
				int row = paramTable.getRow();
				// A negative row means no row is under the click, so nothing is inserted.
				if (row < 0) return;
				String param = paramTableModel.getItemValue(row, "paramname");
				String paramvalue = null;
				if (paramTableModel.getItemValue(row, "paramtype").equals("date"))
					paramvalue="to_date(${"+param+"}||' 00:00:00','yyyy-mm-dd hh24:mi:ss')";
				else
					paramvalue="${"+param+"}";
				sqlTextArea.replaceSelection(paramvalue);
				// Focus goes back to the SQL text so typing continues right after the inserted
				// placeholder.
				sqlTextArea.requestFocus();
			}
		}
	}
	/**
	 * Assignments are on the left and return columns on the right. bind later swaps the right side
	 * for a searchable pane.
	 */
	JSplitPane createRightPane() {
		 rightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		rightSplit.setLeftComponent(createAssignPane());
		rightSplit.setRightComponent(createSelectReturnPane());
		rightSplit.setDividerLocation(500);
		return rightSplit;
	}
	/**
	 * The column keys here (colname, assignmethod, selectcolname, relatecol, cnname) are the ones
	 * bind, onconfirm, autoFillselectreturn and the drop handler read and write. colname and
	 * cnname come from the report and are read-only, the method combo offers only "=", and the
	 * source is free text.
	 */
	JComponent createAssignPane() {
		Vector<DBColumnDisplayInfo> displayinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo displayinfo = new DBColumnDisplayInfo("colname", "varchar", "结果列名");
		displayinfo.setTablecolumnwidth(150);
		displayinfo.setReadonly(true);
		displayinfos.add(displayinfo);
		
		displayinfo = new DBColumnDisplayInfo("assignmethod", "varchar", "赋值方法");
		displayinfo.setEditcomptype("combobox");
		displayinfo.addComboxBoxItem("=", "=");
		displayinfos.add(displayinfo);
		
		displayinfo = new DBColumnDisplayInfo("selectcolname", "varchar", "查询返回列");
		displayinfo.setTablecolumnwidth(150);
		displayinfos.add(displayinfo);
		displayinfo = new DBColumnDisplayInfo("relatecol", "varchar", "关联列");
		displayinfo.setEditcomptype("checkbox");
		displayinfos.add(displayinfo);
		displayinfo = new DBColumnDisplayInfo("cnname", "varchar", "中文列名");
		displayinfo.setTablecolumnwidth(150);
		displayinfo.setReadonly(true);
		displayinfos.add(displayinfo);
		assignTableModel = new DBTableModel(displayinfos);
		Sumdbmodel tablemodel = new Sumdbmodel(assignTableModel);
		assignTable = new CEditableTable(tablemodel);
		Tableutils.removeTablehotkey(assignTable);
		JScrollPane pane = new JScrollPane(assignTable);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(pane,BorderLayout.CENTER);
		JPanel tippanel = new JPanel();
		panel.add(tippanel,BorderLayout.NORTH);
		tippanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		tippanel.add(new JLabel("将右边查询返回列拖拽到下面的结果列"));
		return panel;
	}
	/**
	 * Generates the return columns from the column names that the select's SQL returns (its ${…}
	 * parameters left empty, no rows fetched) into rptSelect.selectreturncols and the list.
	 * Then resets every row's method and source, and maps return columns to result columns by
	 * case-insensitive name. For example, return column "GOODSID" fills result row "goodsid" with
	 * "=" and "${GOODSID}". Unmatched rows stay empty, and relatecol is left as it was.
	 */
	protected void autoFillselectreturn() {
		assignTable.stopEdit();
		try {
			// Each ${…} placeholder becomes the literal null so the SQL can run without values,
			// e.g. "where id=${条件.id}" becomes "where id=null".
			String sql = sqlTextArea.getText().trim().replaceAll("\\$\\{[^}]*\\}", "null");
			DBTableModel dm = new RemotesqlHelper().doSelect(DBHelper.addWheres(sql, "1=0"), 0, 0);
			// The lists are cleared only after the query succeeds. A failing SQL goes to the
			// catch, which returns before the assignment reset, so the earlier return columns and
			// assignments are kept.
			rptSelect.selectreturncols.clear();
			selectReturnModel.clearAll();
			for (int i = 0; i < dm.getColumnCount(); i++) {
				rptSelect.selectreturncols.add(dm.getColumnDBName(i));
				selectReturnModel.appendRow();
				// The model was just cleared, so index i is the row appendRow added.
				selectReturnModel.setItemValue(i, "selectcolname", dm.getColumnDBName(i));
			}
			selectReturnTable.tableChanged(new TableModelEvent(selectReturnModel));
		} catch (Exception ex) {
			logger.error("error", ex);
			CMessageDialog.errorMessage(null, "错误", ex.getMessage());
			return;
		}
		for(int row=0;row<assignTableModel.getRowCount();row++) {
			assignTableModel.setItemValue(row, "assignmethod", "");
			assignTableModel.setItemValue(row, "selectcolname", "");
		}
		// Keys are lowercased result column names. If two names differ only in case, the later row
		// wins.
		HashMap<String,Integer> assignrow = new HashMap<String, Integer>();
		for(int row=0;row<assignTableModel.getRowCount();row++) {
			String colname = assignTableModel.getItemValue(row, "colname").toLowerCase();
			assignrow.put(colname, row);
		}
		// Return columns with no matching result column are ignored.
		for(int row=0;row<selectReturnModel.getRowCount();row++) {
			String selectcolname = selectReturnModel.getItemValue(row, "selectcolname");
			Integer assignedrow = assignrow.get(selectcolname.toLowerCase());
			if (assignedrow != null) {
				assignTableModel.setItemValue(assignedrow, "assignmethod", "=");
				assignTableModel.setItemValue(assignedrow, "selectcolname", "${"+selectcolname+"}");
			}
		}
		assignTable.tableChanged(new TableModelEvent(assignTableModel));
		
	}
	/**
	 * A single-column, read-only list that serves as the drag source for assignments.
	 */
	JComponent createSelectReturnPane() {
		Vector<DBColumnDisplayInfo> displayinfos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo displayinfo = new DBColumnDisplayInfo("selectcolname", "varchar", "查询返回列名");
		displayinfo.setTablecolumnwidth(150);
		displayinfos.add(displayinfo);
		selectReturnModel = new DBTableModel(displayinfos);
		Sumdbmodel tablemodel = new Sumdbmodel(selectReturnModel);
		selectReturnTable = new CEditableTable(tablemodel);
		selectReturnTable.setReadonly(true);
		Tableutils.removeTablehotkey(selectReturnTable);
		return new JScrollPane(selectReturnTable);
	}
	/**
	 * One handler serves both tables: selectReturnTable exports and assignTable imports.
	 */
	void initDragDrop() {
		selectReturnTable.setDragEnabled(true);
		assignTable.setDropMode(DropMode.INSERT);
		ColumnTransferHandler transferHandler = new ColumnTransferHandler();
		selectReturnTable.setTransferHandler(transferHandler);
		assignTable.setTransferHandler(transferHandler);
	}
	/**
	 * Moves a single column name between the tables as the JSON of a Tranwrap carried in the
	 * string flavor.
	 */
	class ColumnTransferHandler extends TransferHandler {

		@Override
		public boolean importData(TransferSupport support) {
			try {
				String value = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				Gson gson = new Gson();
				Tranwrap tranwrap = gson.fromJson(value, Tranwrap.class);
				Point dropPoint = support.getDropLocation().getDropPoint();
				// rowAtPoint gives -1 below the last row; such a drop changes nothing but still
				// returns true. A hit row gets the same "=" and "${name}" form that
				// autoFillselectreturn writes, e.g. dragging "GOODSID" sets "${GOODSID}".
				int row = assignTable.rowAtPoint(dropPoint);
				if (row >=0 && row < assignTableModel.getRowCount()) {
					assignTableModel.setItemValue(row, "selectcolname", "${"+tranwrap.colname+"}");
					assignTableModel.setItemValue(row, "assignmethod", "=");
					assignTable.tableChanged(new TableModelEvent(assignTableModel,row));
				}
				
				
				return true;
			} catch (Exception e) {
				// Data that is not a string or not valid Tranwrap JSON is printed and the drop is
				// refused by returning false.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean canImport(TransferSupport support) {
			// Only the assignment rows take a drop; the return-column list shares this handler.
			return support.getComponent() == assignTable;
		}

		/**
		 * Accepts everything. Drop filtering is done by the TransferSupport overload, which
		 * Swing's drag and drop consults.
		 */
		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			return true;
		}

		/**
		 * Starting a drag ends any cell edit in assignTable. COPY leaves the return-column list
		 * unchanged.
		 */
		@Override
		public int getSourceActions(JComponent c) {
			assignTable.stopEdit();
			return COPY;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			// With no selected return column it returns null, so no drag data is produced.
			int row = selectReturnTable.getRow();
			if (row < 0) return null;
			Tranwrap tranwrap = new Tranwrap();
			tranwrap.colname = selectReturnModel.getItemValue(row, "selectcolname");
			return new StringSelection(tranwrap.toGson());
		}
		
	}
	/**
	 * The drag payload: one column name, encoded by toGson and decoded with Gson.fromJson in
	 * importData.
	 */
	public static class Tranwrap{
		public String colname;
		public String toGson() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}
	}
}
