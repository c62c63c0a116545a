/*
 * Builds a Swing panel for editing a report model's sort order. The left table lists sort columns,
 * each with an asc/desc choice, and the right table lists the model's columns and can be searched.
 * One shared TransferHandler moves rows between the tables by turning the dragged rows into a JSON
 * string: candidate columns dropped on the sort table are inserted, drags inside the sort table
 * reorder it, and sort rows dropped on the column table are removed. bind() reloads both tables
 * from the wrapped model, and onconfirm() writes the sort rows back into sortwrap.sortinfos. The
 * constructor builds both tables before initDragAndDrop, which needs them.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.google.gson.Gson;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptsortWrap;
import com.callebex.npserver.databridge.setup.SearchablecolumnPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;

public class RptsortsetupPane extends JPanel {

	private JSplitPane splitPane; // 分割窗

	private DBTableModel sortModel;
	private CEditableTable sortTable; // 排序列表

	/**
	 * Read for its columns and for sortwrap.sortinfos, and written back by onconfirm.
	 */
	DatabridgerptdatamodelWrap rptdatamodel;// 模型定义

	private DBTableModel columnModel; // 列信息

	private CEditableTable columnTable; // 查询包含的字段定义

	/**
	 * Create the panel.
	 */
	public RptsortsetupPane(DatabridgerptdatamodelWrap rptdatamodel) {
		this.rptdatamodel = rptdatamodel;
		setLayout(new BorderLayout(0, 0));

		this.splitPane = new JSplitPane();
		add(createHintPanel(), BorderLayout.NORTH);
		add(this.splitPane, BorderLayout.CENTER);

		this.splitPane.setLeftComponent(createSortPane()); // 创建排序字段设置
		this.splitPane.setRightComponent(createColumnPane()); // 创建候选列

		this.splitPane.setDividerLocation(400);

		initDragAndDrop(); // 初始化拖拽
	}

	private Component createHintPanel() {
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEADING));
		p.add(new JLabel("鼠标将右边列拖拽到左边返回列。鼠标拖拽可以调整左边返回列顺序"));
		return p;
	}

	private Component createColumnPane() {

		// The table and model are built only on the first call, from the constructor. Later calls
		// from bind reuse them and only reload the rows, so the transfer handler installed on
		// columnTable stays attached.
		if (this.columnModel == null) {
			Vector columns = new Vector();
			DBColumnDisplayInfo column0 = new DBColumnDisplayInfo("colname",
					"varchar", "列名");
			column0.setTablecolumnwidth(250);
			columns.add(column0);
			DBColumnDisplayInfo column1 = new DBColumnDisplayInfo("cnname",
					"varchar", "中文列名");
			column1.setTablecolumnwidth(200);
			columns.add(column1);

			this.columnModel = new DBTableModel(columns);
			this.columnTable = new CEditableTable(
					new Sumdbmodel(this.columnModel));
			this.columnTable.setReadonly(true);

			this.columnTable.getSelectionModel().setSelectionMode(
					ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}

		// 更新列信息
		columnModel.clearAll();
		for (DBColumnInfo column : rptdatamodel.columns) {
			String columnname = column.getColumnname();

			// The row index is taken before appendRow, so it points at the row just appended.
			int row = columnModel.getRowCount();
			columnModel.appendRow();

			columnModel.setItemValue(row, "colname", columnname);
			columnModel.setItemValue(row, "cnname", column.getCnname());
		}
		// The view is refreshed by hand because the model was filled directly.
		this.columnTable.tableChanged(new TableModelEvent(columnModel));

		// 设置过滤器，查询关键字段分别为列名和中文列名
		HashMap<String, String> keycolumnmap = new HashMap<String, String>();
		keycolumnmap.put("colname", "colname");
		keycolumnmap.put("cnname", "cnname");

		HashMap<String, String> highlightcolumnmap = new HashMap<String, String>();
		highlightcolumnmap.put("cnname", "cnname");

		return new SearchablecolumnPane(
				"selectcol", this.columnTable, this.columnModel, keycolumnmap,
				highlightcolumnmap, null);
	}

	private Component createSortPane() {

		Vector columns = new Vector();
		DBColumnDisplayInfo column0 = new DBColumnDisplayInfo("colname",
				"varchar", "排序列名");
		// The column name cannot be edited here, so only the asc/desc combobox, which stores "asc"
		// or "desc", can change in place.
		column0.setReadonly(true);
		column0.setTablecolumnwidth(150);
		columns.add(column0);

		DBColumnDisplayInfo column1 = new DBColumnDisplayInfo("ascdesc",
				"number", "增序");
		column1.setEditcomptype("combobox");
		column1.addComboxBoxItem("asc", "增序");
		column1.addComboxBoxItem("desc", "降序");
		columns.add(column1);

		this.sortModel = new DBTableModel(columns);
		this.sortTable = new CEditableTable(new Sumdbmodel(this.sortModel));
		this.sortTable.setReadonly(false);

		return new JScrollPane(this.sortTable);
	}

	public void bind() {
		// A new search pane is built around the same column table. The divider location is read
		// before the swap and set again after it, so the split stays where it was.
		Component searchableColumn = createColumnPane();
		int divider = this.splitPane.getDividerLocation();
		this.splitPane.setRightComponent(searchableColumn);
		this.splitPane.setDividerLocation(divider);

		sortModel.clearAll();
		for (RptsortWrap.Sortinfo sortinfo : rptdatamodel.sortwrap.sortinfos) {
			int row = sortModel.getRowCount();
			sortModel.appendRow();

			sortModel.setItemValue(row, "colname", sortinfo.colname);
			sortModel.setItemValue(row, "ascdesc", sortinfo.ascdesc);
		}

		this.sortTable.tableChanged(new TableModelEvent(sortModel));
	}

	void initDragAndDrop() {
		DragTransferHandler handle = new DragTransferHandler();

		this.columnTable.setDragEnabled(true);
		this.columnTable.setTransferHandler(handle);
		this.columnTable.setDropMode(DropMode.INSERT);

		this.sortTable.setDragEnabled(true);
		this.sortTable.setTransferHandler(handle);
		this.sortTable.setDropMode(DropMode.INSERT);
	}

	class DragTransferHandler extends TransferHandler {

		// 源拖拽
		@Override
		public int getSourceActions(JComponent c) {
			// Ends any open cell edit in the sort table before a drag begins, so the values read
			// for the transfer are settled.
			sortTable.stopEdit();
			return TransferHandler.MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			CEditableTable sourcetable = (CEditableTable) c;

			int selectedrow[] = sourcetable.getSelectedRows();
			if (selectedrow == null || selectedrow.length == 0)
				return null;

			DBTableModel sourcemodel = ((Sumdbmodel) sourcetable.getModel())
					.getDbmodel();
			TranArray tranarray = new TranArray();
			// The source tag decides the importData branch: "tableselectcols" for the candidate
			// list and "tabletarget" for the sort list.
			if (c == columnTable)
				tranarray.sourceTable = "tableselectcols";
			else if (c == sortTable)
				tranarray.sourceTable = "tabletarget";

			for (int i = 0; i < selectedrow.length; i++) {
				int row = selectedrow[i];
				Tranwrap tranwrap = new Tranwrap();
				tranarray.items.add(tranwrap);
				tranwrap.colname = sourcemodel.getItemValue(row, "colname");
				tranwrap.cnname = sourcemodel.getItemValue(row, "cnname");
				tranwrap.srcrow = row;
				// Defaults to "asc" because only a model that has an ascdesc column
				// (getColumnindex >= 0) supplies its own value.
				tranwrap.ascdesc = "asc";
				if (sourcemodel.getColumnindex("ascdesc") >= 0)
					tranwrap.ascdesc = sourcemodel.getItemValue(row, "ascdesc");
			}

			// The payload travels as plain text in the string flavor and is parsed again with Gson
			// in importData.
			return new StringSelection(tranarray.toGson());
		}

		@Override
		protected void exportDone(JComponent source, Transferable data,
				int action) {
			super.exportDone(source, data, action);
		}

		// 目标拖拽
		@Override
		public boolean canImport(TransferSupport support) {
			// Every drop is accepted here; importData sorts the cases, and any other source/target
			// pair returns true without changing anything.
			return true;
		}

		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			return true;
		}

		@Override
		public boolean importData(TransferSupport support) {
			try {

				Transferable trans = support.getTransferable();
				String itemgson = (String) trans
						.getTransferData(DataFlavor.stringFlavor);

				TranArray tranarray = new Gson().fromJson(itemgson,
						TranArray.class);

				CEditableTable targettable = (CEditableTable) support
						.getComponent();

				if (targettable == sortTable
						&& tranarray.sourceTable.equals("tableselectcols")) {// 从列清单转到排序清单
					// rowAtPoint gives -1 below the last row, which selects the append path.
					int droprow = sortTable
							.rowAtPoint(support.getDropLocation().getDropPoint());

					for (Tranwrap tranwrap : tranarray.items) {
						// 如果目标不存在
						if (sortModel.searchColumnvalue("colname",
								tranwrap.colname) >= 0)
							continue;

						int row = -1;
						if (droprow < 0) // 在末尾加入
						{
							row = sortModel.getRowCount();
							sortModel.appendRow();
							// After an append, droprow equals the new row count. For example, with
							// 3 rows the first column goes to row 3 and droprow becomes 4, so the
							// next column is inserted at index 4, which is again the end, and the
							// dragged order is kept.
							droprow = row + 1;
						} else // 在移动行插入
						{
							row = droprow;

							// An empty record as wide as the model is inserted directly into the
							// data vector and then filled by setItemValue.
							RecordTrunk thunk = new RecordTrunk(
									sortModel.getColumnCount());
							sortModel.getDataVector().insertElementAt(thunk,
									row);

							// Moving past the inserted row keeps several dragged columns in their
							// dragged order.
							droprow++;
						}

						sortModel.setItemValue(row, "colname", tranwrap.colname);
						sortModel.setItemValue(row, "ascdesc", tranwrap.ascdesc);

						sortTable.tableChanged(new TableModelEvent(sortModel));

						sortTable.changeSelection(row, 0, false, false);
					}
				} else if (targettable == sortTable
						&& tranarray.sourceTable.equals("tabletarget")) {// 排序清单内部移动
					int droprow = sortTable
							.rowAtPoint(support.getDropLocation().getDropPoint());
					if (droprow < 0)
						droprow = sortModel.getRowCount();

					// 只移动第一条拖拽的行
					for (Tranwrap tranwrap : tranarray.items) {
						// A trace of both moves. Dragging row 4 onto row 1 removes it and inserts
						// it at 1. Dragging row 1 onto row 4 removes it first, which shifts the
						// later rows up, so it is inserted at 3 and lands just before the row that
						// was at 4. When droprow equals srcrow, nothing moves.
						if (droprow < tranwrap.srcrow) {
							RecordTrunk thunk = (RecordTrunk) sortModel.getDataVector()
									.remove(tranwrap.srcrow);
							sortModel.getDataVector().insertElementAt(thunk,
									droprow);

							droprow++;
						} else if (droprow > tranwrap.srcrow) {
							RecordTrunk thunk = (RecordTrunk) sortModel.getDataVector()
									.remove(tranwrap.srcrow);
							sortModel.getDataVector().insertElementAt(thunk,
									droprow - 1);
						}
						break;
					}
					sortTable.tableChanged(new TableModelEvent(sortModel));
				} else if (targettable == columnTable
						&& tranarray.sourceTable.equals("tabletarget")) {// 从排序清单删除
					// Every dragged row is flagged first and clearDeleted then removes them
					// together, so the srcrow indices stay valid while flagging.
					for (Tranwrap tranwrap : tranarray.items) {
						sortModel.getRecordThunk(tranwrap.srcrow)
								.setDbdeleted(1);
					}
					sortModel.clearDeleted();
					sortTable.tableChanged(new TableModelEvent(sortModel));
					return true;
				}

				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

		}
	}

	/**
	 * One dragged row in the JSON payload. srcrow is its index in the source table at the moment
	 * the drag began.
	 */
	public static class Tranwrap {
		public String colname;
		public String cnname;
		public String ascdesc;
		public int srcrow; // 原始行
	}

	public static class TranArray {
		Vector<Tranwrap> items = new Vector<Tranwrap>();
		String sourceTable = "";

		public String toGson() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}

	}

	public DBTableModel getDbmodel() {
		// Ends any open edit so the returned model holds the value being typed.
		sortTable.stopEdit();
		return this.sortModel;
	}

	public void clear() {
		this.sortModel.clearAll();
		this.sortTable.tableChanged(new TableModelEvent(this.sortModel));
	}

	public int onconfirm() {
		sortTable.stopEdit();

		// Replaces the stored sort list with the table rows in table order. Any direction other
		// than "asc" or "desc" is saved as "asc", and the result is always 0.
		rptdatamodel.sortwrap.sortinfos.clear();
		for (int i = 0; i < sortModel.getRowCount(); i++) {
			String colname = sortModel.getItemValue(i, "colname");
			String ascdesc = sortModel.getItemValue(i, "ascdesc");

			if (!ascdesc.equals("asc") && !ascdesc.equals("desc"))
				ascdesc = "asc";

			RptsortWrap.Sortinfo sortinfo = new RptsortWrap.Sortinfo();
			sortinfo.colname = colname;
			sortinfo.ascdesc = ascdesc;
			rptdatamodel.sortwrap.sortinfos.add(sortinfo);
		}

		return 0;
	}

}
