/*
 * Modal dialog that edits one PivotcolumnWrap in place. It offers checkboxes for sum, average,
 * maximum and minimum, radio buttons for sort order, and a filter list filled by dragging values
 * between two tables. The right table lists colvalues and the left table lists the current filter
 * values from pivotcol.filtermap. DragHandler moves rows between them as Gson JSON, tagged with
 * the table that started the drag. OK writes every setting back through saveValues and sets ok.
 * Cancel only closes the dialog, and isFilterchanged tells the caller whether filter use or filter
 * values changed.
 */
package com.callebex.npserver.rptcenter.pivottable;

import com.google.gson.Gson;
import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.npserver.databridge.setup.SearchablecolumnPane;
import com.callebex.npserver.rptcenter.pivottable.model.PivotcolFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;

public class PivotcolpropDlg   extends CDialogOkcancel{

	private JCheckBox sumCheck;
	private JCheckBox avgCheck;
	private JCheckBox maxCheck;
	private JCheckBox minCheck;

	/**
	 * Written to directly by saveValues, so the caller's object holds the new settings after OK.
	 */
	PivotcolumnWrap pivotcol=null;
	Vector<String> colvalues;
	
	private DBTableModel filterModel;
	private CEditableTable filterTable;
	private DBTableModel listModel;
	private CEditableTable listTable;
	private JCheckBox filterCheck;
	/**
	 * Set when filter use is toggled in saveValues or when any row moves between the tables, and
	 * reset to false only by loadValues.
	 */
	boolean filterChanged= false;
	/**
	 * filterModel is indexed on colname; ValueFilter looks values up through this index, so it
	 * must be rebuilt whenever filter rows are added or shifted.
	 */
	String[] indexColumns = new String[] {"colname"};
	private JRadioButton noSortRadio;
	private JRadioButton ascRadio;
	private JRadioButton descRadio;
	
	boolean showSortButtons=false;
	
	public PivotcolpropDlg(String title,PivotcolumnWrap pivotcol,Vector<String> colvalues, boolean showsortbutton) {
		super(null, title, true);
		this.pivotcol = pivotcol;
		this.colvalues = colvalues;
		showSortButtons = showsortbutton;
		// The order is required. initContent() builds the widgets, loadValues() loads them from
		// pivotcol, and initDrag() installs drag handling on the tables that initContent() created.
		initContent();
		loadValues();
		initDrag();
	}

	/**
	 * pivotcol.sortmethod must not be null, because equals is called on it; any value other than
	 * "asc" or "desc" selects no sort.
	 */
	void loadValues() {
		sumCheck.setSelected(pivotcol.calcsum);
		avgCheck.setSelected(pivotcol.calcavg);
		maxCheck.setSelected(pivotcol.calcmax);
		minCheck.setSelected(pivotcol.calcmin);
		filterCheck.setSelected(pivotcol.usefilter);
		filterChanged = false;
		if (pivotcol.sortmethod.equals("asc")) {
			ascRadio.setSelected(true);
		}else if (pivotcol.sortmethod.equals("desc")) {
			descRadio.setSelected(true);
		}else {
			noSortRadio.setSelected(true);
		}
	}

	void saveValues() {
		pivotcol.calcsum = sumCheck.isSelected();
		pivotcol.calcavg = avgCheck.isSelected();
		pivotcol.calcmax = maxCheck.isSelected();
		pivotcol.calcmin = minCheck.isSelected();
		// No sort is stored as an empty string, the same value that loadValues maps back to the
		// no-sort radio.
		if (noSortRadio.isSelected()) {
			pivotcol.sortmethod = "";
		}else if (ascRadio.isSelected()) {
			pivotcol.sortmethod = "asc";
		}else if (descRadio.isSelected()) {
			pivotcol.sortmethod = "desc";
		}else {
			pivotcol.sortmethod ="";
		}
		
		// filterChanged is only raised here and never cleared, so a flag already set by a drag is
		// kept.
		if (pivotcol.usefilter != filterCheck.isSelected()) {
			pivotcol.usefilter = filterCheck.isSelected();
			filterChanged = true;
		}
		// filtermap is rebuilt from the left table, each value mapped to itself, so
		// PivotcolumnWrap.filter can test values with get.
		pivotcol.filtermap.clear();
		for (int i=0;i<filterModel.getRowCount();i++ ) {
			String colvalue =  filterModel.getItemValue(i, "colname");
			pivotcol.filtermap.put(colvalue, colvalue);
		}
	}
	
	//主界面组成:中间为选项区,下方为按钮区
	void initContent() {
		Container con = getContentPane();
		con.setLayout(new BorderLayout());
		con.add(createOptionPanel(),BorderLayout.CENTER);
		con.add(createButtonPanel(),BorderLayout.SOUTH);
	}

	JPanel createOptionPanel() {
		JPanel con = new JPanel();
		con.setLayout(new BoxLayout(con, BoxLayout.Y_AXIS));
		//1,创建内部片段
		con.add(createSumPanel());
		con.add(createSortPanel());
		con.add(createFilterPanel());
		return con;
	}



	//------------------------选项区
	JPanel createSumPanel() {
		JPanel con = new JPanel();
		con.setLayout(new FlowLayout(FlowLayout.LEFT));	
		
		sumCheck = new JCheckBox("合计");
		con.add(sumCheck);
		avgCheck = new JCheckBox("平均");
		con.add(avgCheck);
		maxCheck = new JCheckBox("最大");
		con.add(maxCheck);
		minCheck = new JCheckBox("最小");
		con.add(minCheck);
		return con;
	}

	
	//----------------------选择区--确定、取消按钮
	private Component createButtonPanel(){
		JPanel con = new JPanel();
    	con.setLayout(new FlowLayout(FlowLayout.CENTER));
    	con.add(new JButton(new AbstractAction("确定"){
			@Override
			public void actionPerformed(ActionEvent e) {
				saveValues();
				ok=true;
				dispose();
				}
			})
       	);
       	con.add(new JButton(new AbstractAction("取消"){
       			@Override
       			public void actionPerformed(ActionEvent e) {
       				ok=false;
       				dispose();
       				}
       			})
       	);
       	return con;
	}

	//------------------------过滤选项区
	JPanel createFilterPanel() {
		JPanel con = new JPanel();
		con.setLayout(new BorderLayout());	
		filterCheck = new JCheckBox("启用过滤。将右边列拖到左边搜索值");
		con.add(filterCheck,BorderLayout.NORTH);
		
		JSplitPane splitpane = new JSplitPane();
		con.add(splitpane, BorderLayout.CENTER);
		splitpane.setLeftComponent(createFilterTable());
		splitpane.setRightComponent(createValueList());
		con.setPreferredSize(new Dimension(450,400));
		splitpane.setDividerLocation(200);
		return con;
	}
	
	
	//--------------------过滤值区
	private Component createFilterTable(){
		//创建model
		Vector<DBColumnDisplayInfo> vc = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("colname","varchar","过滤值");
		col.setTablecolumnwidth(200);
		vc.add(col);
		
		filterModel = new DBTableModel(vc);
		
		// Keys come out in HashMap order; the sort below puts them in ascending order.
		for (String k:pivotcol.filtermap.keySet()) {		//表里按顺序添加
			int nrow = filterModel.getRowCount();
			filterModel.appendRow();
			filterModel.setItemValue(nrow, "colname", k);
		}
		
		// If the sort fails, the error is printed and the rows keep map order.
		try {
			filterModel.sort("colname:asc");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		//排序后在建立索引
		filterModel.createIndex(indexColumns);
		Sumdbmodel filterdbmodel = new Sumdbmodel(filterModel);
		filterTable = new CEditableTable(filterdbmodel);
		filterTable.setReadonly(true);
		filterTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		return new JScrollPane(filterTable);
	}
	
	private Component createValueList(){
		//创建model
		Vector<DBColumnDisplayInfo> vc = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("colname","varchar","列值");
		col.setTablecolumnwidth(200);
		vc.add(col);
		
		listModel = new DBTableModel(vc);
		// Rows keep the order of colvalues; this table is only sorted again after values are
		// dragged back into it.
		for (String k:colvalues) {		//表里按顺序添加
			int nrow = listModel.getRowCount();
			listModel.appendRow();
			listModel.setItemValue(nrow, "colname", k);
		}
		
		Sumdbmodel listdbmodel = new Sumdbmodel(listModel);
		listTable = new CEditableTable(listdbmodel);
		
		listTable.setReadonly(true);
		listTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		HashMap<String, String> sf = new HashMap<String, String>();
		sf.put("colname", "colname");
		// The list table is shown inside a search pane that uses ValueFilter, which checks values
		// against the left table's index.
		SearchablecolumnPane searchpane = new SearchablecolumnPane("filter",listTable,listModel, sf, sf, null);
		
		ValueFilter valuefilter = new ValueFilter();
		
		searchpane.setValuefilter(valuefilter);
		
		return searchpane;
	}
	
	/**
	 * One handler serves both tables and tells them apart by component identity. Insert drop mode
	 * lets rows be dropped between existing rows.
	 */
	void  initDrag() {
		DragHandler dh = new DragHandler();
		listTable.setDragEnabled(true);
		filterTable.setDragEnabled(true);
		listTable.setDropMode(DropMode.INSERT);
		filterTable.setDropMode(DropMode.INSERT);
		listTable.setTransferHandler(dh);
		filterTable.setTransferHandler(dh);
	}
	class  DragHandler   extends TransferHandler {
		@Override
		public int getSourceActions(JComponent c) {
			// This runs for drags from either table and always ends any edit in filterTable. MOVE
			// is returned because dropped rows are removed from their source table.
			filterTable.stopEdit();
			return TransferHandler.MOVE;		//move代表需要将选中的记录标注为deleted
		}

		@Override
		public boolean importData(TransferSupport support) {
			try {
				Transferable trans = support.getTransferable();
				// The payload is the JSON string built by createTransferable in the same dialog.
				String jsonBody = (String) trans.getTransferData(DataFlavor.stringFlavor);
				TranArray tranarray = new Gson().fromJson(jsonBody, TranArray.class);
				CEditableTable dropTable =(CEditableTable) support.getComponent();
				Sumdbmodel sm = (Sumdbmodel)dropTable.getModel();
				DBTableModel dbmodel = sm.getDbmodel();
				String srccaller = tranarray.source;
				// List to filter: a value already in the filter table only leaves the list, and
				// each new value is appended, indexed, selected and turns filtering on.
				if (dropTable ==filterTable && srccaller.equals("tablelistcol")) {
					for (int i=0;i<tranarray.items.size();i++) {
						Tranwrap tran = tranarray.items.get(i);
						// searchColumnvalue returns a negative row when the value is not yet in
						// the filter table.
						int dstrow = filterModel.searchColumnvalue("colname", tran.colname);
						//删除源中的数据
						listModel.getRecordThunk(tran.srcrow).setDbdeleted(1);
						if (dstrow <0) {
							int nrow = filterModel.getRowCount();
							filterModel.appendRow();
							filterModel.setItemValue(nrow, "colname", tran.colname);
							
							// Only the new row is added to the index, so ValueFilter sees it at
							// once.
							filterModel.createIndex(indexColumns, nrow);
							filterTable.tableChanged(new TableModelEvent(filterModel));
							filterTable.changeSelection(nrow, 0, false, false);
							filterChanged = true;
							filterCheck.setSelected(true);
						}
					}
					//清除源中标注删除的数据
					listModel.clearDeleted();
					listTable.tableChanged(new TableModelEvent(listModel));
					return true;
				}else if (dropTable ==listTable && srccaller.equals("tablefiltercol")) {
					for (int i=0;i<tranarray.items.size();i++) {
						Tranwrap tran = tranarray.items.get(i);
						//删除源中的数据
						filterModel.getRecordThunk(tran.srcrow).setDbdeleted(1);
						filterChanged = true;
						int dstrow = listModel.getRowCount();
						listModel.appendRow();
						listModel.setItemValue(dstrow, "colname", tran.colname);
					}
					//清除源中标注删除的数据
					filterModel.clearDeleted();
					// Removing rows shifts row numbers, so the whole index is rebuilt instead of
					// being patched.
					filterModel.createIndex(indexColumns);
					filterTable.tableChanged(new TableModelEvent(filterModel));
					// The list is sorted ascending after values return; an exception here is
					// caught below and gives false after the rows have already moved.
					listModel.sort("colname:asc");
					listTable.tableChanged(new TableModelEvent(listModel));
					return true;
				}else {
					return true;
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			// Every drop is accepted here; the direction check happens in importData.
			return true;
		}

		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			return true;
		}
		
		@Override
		protected Transferable createTransferable(JComponent c) {
			CEditableTable dragTable = (CEditableTable) c;
			int[] sourceRows = dragTable.getSelectedRows();
			// With no selected rows, no drag starts.
			if(sourceRows == null || sourceRows.length == 0){
				return null;
			}
			
			Sumdbmodel sm = (Sumdbmodel)dragTable.getModel();
			DBTableModel dbmodel = sm.getDbmodel();
			
			TranArray tranarray = new TranArray();
			if (c==listTable){
				tranarray.source = "tablelistcol";
			}else if (c==filterTable){
				tranarray.source = "tablefiltercol";
			}else {
				return null;
			}
			
			//先建立全部行,再进行多记录删除
			for (int i=0;i<sourceRows.length;i++) {
				int row = sourceRows[i];
				Tranwrap tran = new Tranwrap();
				tranarray.items.add(tran);
				tran.colname = dbmodel.getItemValue(row, "colname");
				// srcrow is the selected row number at drag time, later used to mark that row
				// deleted in the source model.
				tran.srcrow  = row;
			}
			
			// The selection travels as a JSON string in a StringSelection, which importData reads
			// back with stringFlavor.
			return new StringSelection(tranarray.toGson()); 	
		}	

		@Override
		protected void exportDone(JComponent source, Transferable data,int action) {
			super.exportDone(source, data, action);
		}
	}
	
	/**
	 * One dragged value with the row it came from.
	 */
	public static  class  Tranwrap{
		public String colname;
		public int srcrow;
	}
	
	/**
	 * JSON payload of one drag; source is "tablelistcol" or "tablefiltercol" and decides the
	 * direction in importData.
	 */
	public static class TranArray{
		Vector<Tranwrap> items = new  Vector<Tranwrap>();
		String source="";		//标志是来自tableA还是tableB
		public String toGson() {
			return new Gson().toJson(this);
		}
		
	}

	public boolean isFilterchanged() {
		return filterChanged;
	}
	
	/**
	 * Returns true only when v is absent from the filter table's colname index, for the search
	 * pane around the list table.
	 */
	class  ValueFilter  implements  PivotcolFilter{
		@Override
		public boolean filter(String v) {
			if (filterModel.searchByindex(new String[] {v}) == null) {
				return true;
			}
			return false;
		}
		
	}
	
	//------------------------排序选项区
	JPanel createSortPanel() {
		JPanel con = new JPanel();
		con.setLayout(new FlowLayout(FlowLayout.LEFT));	
		
		noSortRadio = new JRadioButton("不排序");
		ascRadio = new JRadioButton("增序");
		descRadio = new JRadioButton("降序");
		// The radios are always created and grouped, so loadValues() and saveValues() work even when
		// hidden. Hidden radios still carry the loaded sortmethod back unchanged.
		if (showSortButtons) {
			con.add(noSortRadio);
			con.add(ascRadio);
			con.add(descRadio);
		}
		
		ButtonGroup gp = new ButtonGroup();
		gp.add(noSortRadio);
		gp.add(ascRadio);
		gp.add(descRadio);
		return con;
	}

}
