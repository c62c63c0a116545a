/*
 * Builds the report column setup screen. On the right is a read-only, searchable list of every
 * column of the logic table's physical tables. On the left are two editable tables, one for return
 * columns and one for where conditions, which are filled, reordered and emptied by drag and drop.
 * All three tables share one ColumnTransferHandler: it turns the selected rows into a JSON string
 * tagged with the source table, and on drop it chooses by target table and tag whether to add,
 * move or delete rows. The constructor builds every table before wiring drag and drop, bind
 * refills the column list, and callers read the edited models through getDbmodel and
 * getWheresDbmodel.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.google.gson.Gson;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.setup.SearchablecolumnPane;
import com.callebex.npserver.databridge.wrapper.Dbtablewrap;
import com.callebex.npserver.databridge.wrapper.Logictablewrap;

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

/**
 * 从多个表的列中拖拽出返回列的定义SQL面板，用于拖拽。
 */
public class RptcolumnsqlPane extends JPanel
{
	private JSplitPane splitPane;
	private DBTableModel returnColsModel;
	private CEditableTable returnColsTable;

	/**
	 * Holds the physical tables whose columns fill the right-hand list; it is read again on every
	 * call to createSearchColumnPane.
	 */
	Logictablewrap logicTable ;
	private DBTableModel previewModel;
	private CEditableTable previewTable;
	
	/**
	 * Order matters here: createReturnColsPane creates the return and where tables,
	 * createSearchColumnPane creates the preview table, and setupDragAndDrop dereferences all
	 * three, so it must run last.
	 */
	public RptcolumnsqlPane(Logictablewrap logictable)
	{
		logicTable = logictable ;
		setLayout(new BorderLayout());
		splitPane = new JSplitPane();
		add(createHintPane(), BorderLayout.NORTH);
		add(splitPane, BorderLayout.CENTER);
		
		splitPane.setLeftComponent(createReturnColsPane());
		splitPane.setRightComponent(createSearchColumnPane());
		splitPane.setDividerLocation(400);
		
		setupDragAndDrop();
	}
	
	/**
	 * Stacks the return column editor above the where condition editor, each under its caption
	 * label, with the divider 500 pixels down.
	 */
	JSplitPane createReturnColsPane()
	{
		JSplitPane resultpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		JPanel colpane = new JPanel();
		resultpane.setLeftComponent(colpane);
		JPanel condpane = new JPanel();
		resultpane.setRightComponent(condpane);
		
		resultpane.setDividerLocation(500);
		
		colpane.setLayout(new BorderLayout());
		colpane.add(new JLabel("查询返回列定义"), BorderLayout.NORTH);
		colpane.add(createReturnColsPanel(), BorderLayout.CENTER);
		
		condpane.setLayout(new BorderLayout());
		condpane.add(new JLabel("查询条件定义"), BorderLayout.NORTH);
		condpane.add(createWhereCondPanel(), BorderLayout.CENTER);
		
		return resultpane;
	}
	
	private Component createHintPane() 
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEADING));
		panel.add(new JLabel("鼠标将右边列拖拽到左边返回列。"
				+ "鼠标拖拽可以调整左边返回列顺序"));
		return panel;
	}

	/**
	 * Creates the preview table and its model only on the first call; every call then refills the
	 * model and wraps the same table in a new SearchablecolumnPane.
	 */
	private Component createSearchColumnPane() 
	{
		if(previewModel==null)
		{
			Vector cols = new Vector();
			DBColumnDisplayInfo coldisp = new DBColumnDisplayInfo("colname", "varchar",
					"表列名");
			coldisp.setTablecolumnwidth(250);
			cols.add(coldisp);
			coldisp = new DBColumnDisplayInfo("cnname", "varchar",
					"中文列名");
			coldisp.setTablecolumnwidth(200);
			cols.add(coldisp);
			
			previewModel = new DBTableModel(cols);
			previewTable = new CEditableTable(new Sumdbmodel(
					previewModel));
			previewTable.setReadonly(true);
			previewTable.getSelectionModel().setSelectionMode(
					ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		
		// 构造膨胀的表定义
		previewModel.clearAll();
		// Each row shows the column qualified by its table, e.g. table orders with column amt
		// gives orders.amt; that qualified string is what a drag carries into the other tables.
		for(Dbtablewrap dbtable:logicTable.dbtables)
		{
			for(DBColumnInfo col:dbtable.cols)
			{
				String fullcolname = dbtable.tablename+"."+col.getColumnname();
				int rowno = previewModel.getRowCount();
				previewModel.appendRow();
				previewModel.setItemValue(rowno, "colname", fullcolname);
				previewModel.setItemValue(rowno, "cnname", col.getCnname());
			}
		}
		// Fires a whole-model change so the table repaints with the refilled rows.
		previewTable.tableChanged(new TableModelEvent(previewModel));
		
		// Keys and values are both model column names; colname and cnname go to the full search
		// map, while cnname alone goes to the prefix search map.
		HashMap fullsearchmap = new HashMap();
		fullsearchmap.put("colname", "colname");
		fullsearchmap.put("cnname", "cnname");
		
		HashMap prefixsearchmap = new HashMap();
		prefixsearchmap.put("cnname", "cnname");
		
		return new SearchablecolumnPane("selectcol", previewTable, previewModel,
				fullsearchmap, prefixsearchmap, null);
	}

	/**
	 * Return column schema: colname is read-only because it only comes from a drop, sumflag is a
	 * numeric column edited as a checkbox, and aliasname and cnname stay editable.
	 */
	private Component createReturnColsPanel() 
	{
		Vector cols = new Vector();
		
		DBColumnDisplayInfo coldisp = new DBColumnDisplayInfo("colname", "varchar",
				"返回列名");
		coldisp.setReadonly(true);
		coldisp.setTablecolumnwidth(150);
		cols.add(coldisp);

		coldisp = new DBColumnDisplayInfo("sumflag", "number",
				"求和");
		coldisp.setEditcomptype("checkbox");
		cols.add(coldisp);
		
		coldisp = new DBColumnDisplayInfo("aliasname", "varchar",
				"返回列假名");
		coldisp.setTablecolumnwidth(150);
		cols.add(coldisp);
		
		coldisp = new DBColumnDisplayInfo("cnname", "varchar",
				"中文名");
		coldisp.setTablecolumnwidth(150);
		cols.add(coldisp);
		
		returnColsModel = new DBTableModel(cols);
		returnColsTable = new CEditableTable(new Sumdbmodel(
				returnColsModel));
		returnColsTable.setReadonly(false);
		returnColsTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		return new JScrollPane(returnColsTable);
	}
	
	/**
	 * Where condition schema: colname is read-only and set by a drop, opvalue is picked from a
	 * combo box of =, like and between, and value holds the operand text.
	 */
	private Component createWhereCondPanel() 
	{
		Vector cols = new Vector();
		
		DBColumnDisplayInfo coldisp = new DBColumnDisplayInfo("colname", "varchar",
				"查询条件列名");
		coldisp.setReadonly(true);
		coldisp.setTablecolumnwidth(150);
		cols.add(coldisp);

		coldisp = new DBColumnDisplayInfo("opvalue", "varchar",
				"比较操作符");
		coldisp.setEditcomptype("combobox");
		coldisp.addComboxBoxItem("=", "=");
		coldisp.addComboxBoxItem("like", "like");
		coldisp.addComboxBoxItem("between", "between");
		cols.add(coldisp);
		
		coldisp = new DBColumnDisplayInfo("value", "varchar",
				"列值");
		coldisp.setTablecolumnwidth(200);
		cols.add(coldisp);
		
		coldisp = new DBColumnDisplayInfo("cnname", "varchar",
				"中文名");
		coldisp.setTablecolumnwidth(150);
		cols.add(coldisp);
		
		whereModel = new DBTableModel(cols);
		whereTable = new CEditableTable(new Sumdbmodel(
				whereModel));
		whereTable.setReadonly(false);
		whereTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		return new JScrollPane(whereTable);
	}

	/**
	 * Rebuilds the right side from the current logic table and puts the divider back where it was
	 * before the component swap.
	 */
	public void bind() 
	{
		// 构造结果面板 右边
		Component rightpane = createSearchColumnPane();
		int dividerlocation = splitPane.getDividerLocation();
		splitPane.setRightComponent(rightpane);
		splitPane.setDividerLocation(dividerlocation);
	}
	
	/* ==================================== 拖拽处理 ====================================*/ 
	private DBTableModel whereModel;
	/**
	 * The where table and its model are created in createWhereCondPanel, which the constructor
	 * reaches before setupDragAndDrop uses them.
	 */
	private CEditableTable whereTable;
	/**
	 * INSERT drop mode gives a drop point between rows, which importData turns into a target row
	 * with rowAtPoint.
	 */
	void setupDragAndDrop()
	{
		ColumnTransferHandler handler = new ColumnTransferHandler();
		
		previewTable.setDragEnabled(true);
		previewTable.setTransferHandler(handler);		
		previewTable.setDropMode(DropMode.INSERT);

		returnColsTable.setDragEnabled(true);
		returnColsTable.setTransferHandler(handler);		
		returnColsTable.setDropMode(DropMode.INSERT);
		
		whereTable.setDragEnabled(true);
		whereTable.setTransferHandler(handler);
		whereTable.setDropMode(DropMode.INSERT);
	}
	
	/**
	 * One dragged row: the qualified column name, its Chinese name, and srcrow, the selected row
	 * index in the source table, which the move and delete branches use as a model index.
	 */
	static public class Tranwrap
	{
		public String colname;
		public String cnname;
		public int srcrow;
	}
	
	/**
	 * 拖放的数据类
	 */
	static public class TranArray
	{
		Vector<Tranwrap> tranwraps = new Vector<Tranwrap>();
		/**
		 * Set by createTransferable to tableselectcols for the preview table, tabletarget for the
		 * return column table and tablewheres for the where table.
		 */
		String origin="";
		public String toGson()
		{
			return new Gson().toJson(this);
		}
	}
	
	/**
	 * A single handler serves all three tables and tells them apart by identity comparison with
	 * the fields.
	 */
	class ColumnTransferHandler extends TransferHandler
	{
		/**
		 * Every drag, from whichever table, first stops the edit in progress in the return column
		 * table; only MOVE is offered.
		 */
		@Override
		public int getSourceActions(JComponent c)
		{
			returnColsTable.stopEdit();
			return TransferHandler.MOVE;
		}
		@Override
		public boolean importData(TransferSupport ti)
		{
			try
			{
				String sdata = (String) ti.getTransferable().getTransferData(
						DataFlavor.stringFlavor);
				TranArray tran = new Gson().fromJson(sdata, TranArray.class);
				
				CEditableTable table = (CEditableTable) ti.getComponent();
				
				String dragorigin = tran.origin;
				
				// The drop row is -1 when the point lies below the last row, which means append.
				if(table==returnColsTable && dragorigin.equals("tableselectcols"))
				{
					// 右边(被选列表)拖拽到左边返回结果列
					DropLocation dl = ti.getDropLocation();
					
					// 找到新插入的行号，以找到要插入的点，-1代表追加
					int newins = returnColsTable.rowAtPoint(dl.getDropPoint());
					
					// Example: three existing rows and a drop below them with two new columns. The
					// first column is appended at row 3, which sets newins to 4, so the second
					// column is inserted at row 4, right after it and in drag order.
					for(Tranwrap wrap:tran.tranwraps)
					{
						// 目标表中寻找，同一行不添加
						int existrow = returnColsModel.searchColumnvalue("colname", wrap.colname);
						// A column name that is already present is skipped, so a return column
						// appears only once.
						if(existrow<0)
						{
							int insertrow ;
							if (newins < 0)
							{
								insertrow = returnColsModel.getRowCount();
								returnColsModel.appendRow();
								newins = insertrow + 1;
							}
							else
							{
								insertrow = newins;
								// 插入新行
								RecordTrunk recordtrunk = new RecordTrunk(
										returnColsModel.getColumnCount());
								// Inserts a raw empty record straight into the data vector at the
								// drop row, which shifts the later rows down.
								returnColsModel.getDataVector().insertElementAt(recordtrunk,
										insertrow);
								newins++;
							}
							
							returnColsModel.setItemValue(insertrow, "colname", wrap.colname);
							returnColsModel.setItemValue(insertrow, "cnname", wrap.cnname);
							// Selects each inserted row, so the last one added is left selected.
							returnColsTable.tableChanged(new TableModelEvent(returnColsModel));
							// 选中
							returnColsTable.changeSelection(insertrow, 0, false, false);
						}
					}
				}
				else if(table==returnColsTable && dragorigin.equals("tabletarget"))
				{
					// 目标列表自我拖动调整返回结果列顺序
					int newins = returnColsTable.rowAtPoint(ti.getDropLocation().getDropPoint());
					if ( newins < 0 )
					{
						newins = returnColsModel.getRowCount();
					}
					// Only the first dragged row is moved. Example with rows A,B,C,D: dragging D
					// (srcrow 3) onto row 1 gives A,D,B,C. Dragging A (srcrow 0) onto row 2
					// removes A first, giving B,C,D, then inserts it at index 1, giving B,A,C,D.
					// Dropping onto the row itself does nothing.
					for(Tranwrap wrap:tran.tranwraps)
					{
						// 只第一行有效
						if( newins < wrap.srcrow )
						{
							// 移除老的
							RecordTrunk rec = (RecordTrunk) returnColsModel.getDataVector().remove(wrap.srcrow);
							// 插入新的
							returnColsModel.getDataVector().insertElementAt(rec, newins);
							newins++;
						}
						else if( newins > wrap.srcrow )
						{
							// 移除老的，再插入的位置-1
							RecordTrunk rec = (RecordTrunk) returnColsModel.getDataVector().remove(wrap.srcrow);
							// 插入新的
							returnColsModel.getDataVector().insertElementAt(rec, (newins-1));	// 已经移除一条
						}
						break;	// 只处理第一条
					}
					returnColsTable.tableChanged(new TableModelEvent(returnColsModel));
				}
				else if(table==previewTable && dragorigin.equals("tabletarget"))
				{
					// 目标返回结果列拖动到被选表删除
					for(Tranwrap wrap:tran.tranwraps)
					{
						// Dropping return columns back on the list deletes them: all rows are
						// marked first and clearDeleted runs once afterwards, so no removal
						// happens inside the loop to shift the srcrow indexes.
						returnColsModel.getRecordThunk(wrap.srcrow).setDbdeleted(1);
					}
					returnColsModel.clearDeleted();
					
					returnColsTable.tableChanged(new TableModelEvent(returnColsModel));
				}else if(table==previewTable && dragorigin.equals("tablewheres"))
				{
					// 查询条件拖动到被选表删除
					for(Tranwrap wrap:tran.tranwraps)
					{
						// Same mark-then-clear deletion, applied to where condition rows dropped
						// on the column list.
						whereModel.getRecordThunk(wrap.srcrow).setDbdeleted(1);
					}
					whereModel.clearDeleted();
					
					whereTable.tableChanged(new TableModelEvent(whereModel));
				}
				else if(table==whereTable && dragorigin.equals("tableselectcols"))
				{
					// 被选表拖动到查询条件去
					// 加在最后
					for(Tranwrap wrap:tran.tranwraps)
					{
						// Where conditions are always appended and are not checked for duplicates,
						// so one column can carry several conditions; each new condition starts
						// with operator =.
						int newrow = whereModel.getRowCount();
						whereModel.appendRow();
						whereModel.setItemValue(newrow, "colname", wrap.colname);
						whereModel.setItemValue(newrow, "cnname", wrap.cnname);
						whereModel.setItemValue(newrow, "opvalue", "=");
					}
					whereTable.tableChanged(new TableModelEvent(whereModel));
				}
			}
			catch (Exception e)
			{
				// Failures while reading the transfer data, such as a non-string flavor, invalid
				// JSON or a component that isn't a CEditableTable, reject the drop.
				e.printStackTrace();
				return false;
			}
			
			return true;
		}

		@Override
		public boolean canImport(TransferSupport support)
		{
			try
			{
				String sdata = (String) support.getTransferable().getTransferData(
						DataFlavor.stringFlavor);
				TranArray tran = new Gson().fromJson(sdata, TranArray.class);
				
				// 哪个表
				Component comp = support.getComponent();
				
				String origin = tran.origin;
				// Accepted pairs are: the return table takes rows from the list or from itself,
				// the list takes return or where rows to delete them, and the where table takes
				// only list rows. Any other component is refused.
				if(comp==returnColsTable)
				{
					if( !(origin.equals("tableselectcols")
							|| origin.equals("tabletarget")) )
					{
						return false;
					}
				}
				else if(comp==previewTable)
				{
					if( !(origin.equals("tabletarget")||origin.equals("tablewheres")) )
					{
						return false;
					}
				}
				else if(comp==whereTable)
				{
					if( !(origin.equals("tableselectcols")) )
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
			
			return true ;
		}
		
		/**
		 * The two-argument variant accepts everything, so the filtering happens only in the
		 * TransferSupport version above.
		 */
		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
		{
			return true;
		}
		
		@Override
		protected Transferable createTransferable(JComponent c)
		{
			CEditableTable table = (CEditableTable) c;
			int[] selectedrows = table.getSelectedRows();
			if ( selectedrows == null || selectedrows.length == 0 )
			{
				return null;
			}
			
			Sumdbmodel summodel = (Sumdbmodel) table.getModel();
			DBTableModel dbmodel = summodel.getDbmodel();
			
			// 包含数组
			TranArray tran = new TranArray();

			// An unknown source component, like an empty selection, returns null, which starts no
			// drag.
			if (c == previewTable)
			{
				tran.origin = "tableselectcols";
			}
			else if (c == returnColsTable)
			{
				tran.origin = "tabletarget";
			}
			else if (c == whereTable)
			{
				tran.origin = "tablewheres";
			}
			else
			{
				return null;
			}

			// Selected row indexes are read straight from the table and used on the underlying
			// DBTableModel.
			for (int irow = 0; irow < selectedrows.length; irow++)
			{
				int row = selectedrows[irow];
				Tranwrap wrap = new Tranwrap();
				tran.tranwraps.add(wrap);
				wrap.colname = dbmodel.getItemValue(row, "colname");
				wrap.cnname = dbmodel.getItemValue(row, "cnname");
				wrap.srcrow = row ;
			}
			// The payload travels as a plain string, which is why importData and canImport read it
			// back through stringFlavor.
			return new StringSelection(tran.toGson());
		}

		@Override
		protected void exportDone(JComponent source, Transferable data, int action)
		{
			super.exportDone(source, data, action);
		}
	}

	/**
	 * Ends the current cell edit before handing out the model, so the caller reads what the user
	 * last typed.
	 */
	public DBTableModel getDbmodel() 
	{
		returnColsTable.stopEdit();
		return returnColsModel;
	}

	/**
	 * Empties both editable tables but leaves the column list as bound.
	 */
	public void clear() 
	{
		returnColsModel.clearAll();
		returnColsTable.tableChanged(new TableModelEvent(returnColsModel));
		
		whereModel.clearAll();
		whereTable.tableChanged(new TableModelEvent(whereModel));
	}

	/**
	 * 返回查询条件模型
	 */
	public DBTableModel getWheresDbmodel() 
	{
		// Ends the current edit first, as in getDbmodel.
		whereTable.stopEdit();
		return whereModel ;
	}
}
