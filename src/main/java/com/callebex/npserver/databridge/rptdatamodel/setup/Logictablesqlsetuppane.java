/*
 * Lets a user build the ordered list of physical tables behind a logical table and map each
 * table's columns to columns of the tables listed before it. Tables are dragged from a searchable
 * catalogue read from sys_table_cn into the table list, which stays index-aligned with the
 * logictable's dbtables vector. Dragging a row back out of the list removes it from both. Clicking
 * or adding a table calls loadTableColumns, which treats every earlier table as a parent and fills
 * the mapping table and the parent-column list. Dropping a parent column onto a mapping row, or
 * editing a cell, rewrites that table's foreigncols through saveForeignCols.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.google.gson.Gson;
import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.npserver.databridge.datasource.Listtabledbmodel;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.ltran.DBtable;
import com.callebex.npserver.databridge.setup.Lttablesdbmodel;
import com.callebex.npserver.databridge.setup.SearchablecolumnPane;
import com.callebex.npserver.databridge.setup.Tableforeigncoldm;
import com.callebex.npserver.databridge.wrapper.Columnassignwrap;
import com.callebex.npserver.databridge.wrapper.Datasourcewrap;
import com.callebex.npserver.databridge.wrapper.Dbtablewrap;
import com.callebex.npserver.databridge.wrapper.Logictablewrap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

/**
 * 逻辑表字段数据来源设置界面
 * 
 * 在左边设定所属的物理表，在右边指定外键。
 * 右边显示所有的上级表的所有列。
 * 用拖拽的操作来设置外键字段，即将上级表中列号拖动到右边表格中的外键列中。
 *
 */
@SuppressWarnings("serial")
public class Logictablesqlsetuppane extends JPanel{
	Datasourcewrap datasource=null;
    Category logger=Category.getInstance(Logictablesqlsetuppane.class);
    /**
     * Selected physical tables. Row i matches dbtables entry i, and the table at row 0 has no
     * parents.
     */
    private CEditableTable dbtableList;
	/**
	 * Catalogue of every table listed in sys_table_cn, used as a drag source and drop target for
	 * the table list.
	 */
	private CEditableTable tableView;
	/**
	 * One row per column of the selected table, written as table.column, with the foreign column
	 * mapped to it.
	 */
	private ColumnMappingTable columnMappingTable;
	Logictablewrap logictable;
    /**
     * The same vector object as the wrap's dbtables, so adds and removes here change the wrap's
     * list.
     */
    Vector<Dbtablewrap> dbtables;
    /**
     * Columns of all parent tables of the selected table, refilled by loadColumnMapping.
     */
    private DBTableModel parentColModel;
    private CEditableTable parentColTable;
	/**
	 * Split between the mapping table and the parent-column pane. Its right side is replaced on
	 * each load that has parents.
	 */
	private JSplitPane splitPane;
    
	/**
	 * 构造函数
	 * @param datasource
	 * @param logictablewrap 逻辑表的Wrap
	 */
    public Logictablesqlsetuppane(Datasourcewrap datasource,Logictablewrap logictablewrap) {
		this.datasource=datasource;
		logictable=logictablewrap;
		dbtables=logictablewrap.dbtables;
		
		this.setLayout(new BorderLayout(0,0));
	    add(buildHeaderPanel(),BorderLayout.NORTH);
	    

        JSplitPane verticalSplit=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        add(verticalSplit,BorderLayout.CENTER);
        verticalSplit.setLeftComponent(buildTablesPane());
        verticalSplit.setRightComponent(buildMappingPane());
        verticalSplit.setDividerLocation(250);
        // Drag and drop is bound last because tableView and dbtableList only exist once
        // buildTablesPane has run.
        bindTableDragDrop();
    }
    /**
     * 左边是选定的物理表(第一个为根表)，点击一个表显示它的外键映射；右边是系统表定义中可搜索的表。
     */
    JSplitPane buildTablesPane(){
    	JSplitPane sp=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    	dbtableList=new CEditableTable(new Sumdbmodel(new Lttablesdbmodel()));
    	dbtableList.setReadonly(true);
    	dbtableList.addMouseListener(new MouseAdapter(){
    		public void mouseClicked(MouseEvent e){
    			// A negative row means no selection, as checked throughout this class, and then
    			// the mapping shown stays as it is.
    			if(dbtableList.getRow()>=0) loadTableColumns(dbtableList.getRow());
    		}
    	});
    	JScrollPane scrollPane=new JScrollPane(dbtableList);
    	scrollPane.setPreferredSize(new Dimension(500,200));
    	sp.setLeftComponent(scrollPane);
    	Listtabledbmodel tablesModel=new Listtabledbmodel();
    	tableView=new CEditableTable(new Sumdbmodel(tablesModel));
    	tableView.setReadonly(true);
    	try{
    		// The catalogue is read once, up to 99999 rows. On failure the error is logged and
    		// shown, and the catalogue keeps whatever rows were added before the exception.
    		DBTableModel dm=new RemotesqlHelper().doSelect("select tablename,cnname from sys_table_cn order by tablename",0,99999);
    		for(int i=0;i<dm.getRowCount();i++){
    			// The model starts empty and gains one row per pass, so the appended row has index
    			// i.
    			tablesModel.appendRow();
    			tablesModel.setItemValue(i,"tablename",dm.getItemValue(i,"tablename"));
    			tablesModel.setItemValue(i,"cnname",dm.getItemValue(i,"cnname"));
    		}
    	}catch(Exception ex){
    		logger.error("error",ex);
    		CMessageDialog.errorMessage(null,"错误",ex.getMessage());
    	}
    	HashMap keycols=new HashMap();
    	keycols.put("tablename","tablename");
    	keycols.put("cnname","cnname");
    	HashMap searchcols=new HashMap();
    	searchcols.put("cnname","cnname");
    	sp.setRightComponent(new SearchablecolumnPane("dbtables",tableView,tablesModel,keycols,searchcols,null));
    	sp.setDividerLocation(500);
    	return sp;
    }

    /**
     * 包含外键映射设置和上方列名选择部分。
     * @return
     */
    JPanel buildMappingPane(){
    	JPanel jp=new JPanel();
    	jp.setLayout(new BorderLayout());
    	jp.add(new JLabel("将右边上级表列名拖拽到左边上级表列名"),BorderLayout.NORTH);
    	splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    	jp.add(splitPane,BorderLayout.CENTER);
    	
    	
    	Tableforeigncoldm tableforeigncoldm=new Tableforeigncoldm();
		// The mapping table starts empty and is filled by loadColumnMapping from the selected
		// table.
		columnMappingTable=new ColumnMappingTable(new Sumdbmodel(tableforeigncoldm));
		JScrollPane scrollPane=new JScrollPane(columnMappingTable);
		scrollPane.setPreferredSize(new Dimension(500,300));
		scrollPane.setMinimumSize(new Dimension(500,300));
		splitPane.setLeftComponent(scrollPane);

		
	    Vector vector=new Vector();
	    // The parent-column list has two columns: parentcolname holds table.column, and cnname
	    // holds the column's Chinese name.
	    DBColumnDisplayInfo dbColumnDisplayInfo = new DBColumnDisplayInfo("parentcolname", "varchar", "上级表列名");
	    dbColumnDisplayInfo.setTablecolumnwidth(250);
	    vector.add(dbColumnDisplayInfo);
	    dbColumnDisplayInfo = new DBColumnDisplayInfo("cnname", "varchar", "中文列名");
	    dbColumnDisplayInfo.setTablecolumnwidth(200);
	    vector.add(dbColumnDisplayInfo);
        
        parentColModel = new DBTableModel(vector);
        parentColTable = new CEditableTable(new Sumdbmodel(parentColModel));
        parentColTable.setReadonly(true);
        
        HashMap keycols = new HashMap();
        keycols.put("parentcolname", "parentcolname");
        keycols.put("cnname", "cnname");//设置查询标识
        HashMap searchcols = new HashMap();
        searchcols.put("cnname", "cnname");//查询项

        // loadColumnMapping later builds a new pane over this same table and model and swaps it
        // in.
        SearchablecolumnPane searchableDbTablePane = new SearchablecolumnPane("parenttablecol", parentColTable, parentColModel, keycols, searchcols, null);
        searchableDbTablePane.setPreferredSize(new Dimension(300, 300));
        searchableDbTablePane.setMinimumSize(new Dimension(300, 300));
        splitPane.setRightComponent(searchableDbTablePane);
        splitPane.setDividerLocation(500);
		return jp;
    }
    
    void bindTableDragDrop(){
		// One handler serves both tables, so the dragSource it records in createTransferable is
		// seen by canImport on the other table.
		DbtableTransferHandler transferHandler=new DbtableTransferHandler();
		tableView.setDragEnabled(true);
		tableView.setTransferHandler(transferHandler);
		tableView.setDropMode(DropMode.INSERT);
		dbtableList.setDragEnabled(true);
		dbtableList.setTransferHandler(transferHandler);
		dbtableList.setDropMode(DropMode.INSERT);
    }

    /**
     * 用于处理数据表选择和排列的拖放。
     *
     */
    class DbtableTransferHandler extends TransferHandler{
		// The table a drag started from; only the other table takes its drop.
		JComponent dragSource;
		/**
		 * Only MOVE is offered, and exportDone relies on it to delete a row dragged out of the
		 * table list. Editing in the mapping table is stopped before any drag starts.
		 */
		@Override
		public int getSourceActions(JComponent c) {
			columnMappingTable.stopEdit();
			return TransferHandler.MOVE;
		}

		@Override
		public boolean importData(TransferSupport support) {
	        try {
	            // The payload is the Tranwrap JSON made by createTransferable, here with tablename
	            // and cnname set.
	            String data = (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor);
	            Logictablesqlsetuppane.Tranwrap tranwrap=new Gson().fromJson(data, Logictablesqlsetuppane.Tranwrap.class);
	            CEditableTable table=(CEditableTable)support.getComponent();
	            // Only drops onto the table list are handled. A drop on the table view adds nothing
	            // and is reported as successful, so exportDone removes the dragged table from the list.
	            if(table==dbtableList) {
	            	DBTableModel tableListModel=((Sumdbmodel)dbtableList.getModel()).getDbmodel();
	            	// A value below zero means the table is not listed yet. A duplicate drop adds
	            	// nothing.
	            	if(tableListModel.searchColumnvalue("tablename", tranwrap.tablename)<0) {
	            		// The table's columns are read from the database before it joins the list.
	            		DBtable dbtable=new DBtable(tranwrap.tablename);
	            		dbtable.createColumnFromDB();
	            		dbtable.fillCnname();
	            		// The new row's index equals the old row count, so this list row and the
	            		// dbtables entry added below share the index row.
	            		int row=tableListModel.getRowCount();
	            		tableListModel.appendRow();
	            		tableListModel.setItemValue(row, "tablename", tranwrap.tablename);
	            		tableListModel.setItemValue(row, "cnname", tranwrap.cnname);
	            		dbtableList.tableChanged(new TableModelEvent(tableListModel));
	            		
	            		Dbtablewrap dbtablewrap=new Dbtablewrap();
	            		dbtablewrap.tablename=tranwrap.tablename;
	            		dbtablewrap.cnname=tranwrap.cnname;
	            		dbtablewrap.cols=dbtable.getDbcolumns();
	            		// Appended at the end of dbtables in step with the list row, which keeps
	            		// list index and dbtables index matching.
	            		dbtables.add(dbtablewrap);
	            		// Selects the new table and shows it with every earlier table as a parent.
	            		loadTableColumns(row);
	            	}
	            }
	            
	        } catch (Exception e) {
				// Any exception, including a bad payload, makes the drop fail.
				e.printStackTrace();
	            return false;
	        }
	        return true;
		}

		@Override
		public boolean canImport(TransferSupport support){
			// A table list drop comes from the table view and a table view drop from the table list.
			return dragSource!=null && support.getComponent()!=dragSource;
		}
		
		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors){
			return true;
		}

    	@Override
    	protected Transferable createTransferable(JComponent c){
            CEditableTable table=(CEditableTable)c;
            // With no selected row there is nothing to drag, and returning null starts no
            // transfer.
            int row=table.getRow();
            if(row<0){
            	return null;
            }
            // Recorded for canImport and cleared again in exportDone.
            dragSource=table;
            Sumdbmodel sumdbmodel=(Sumdbmodel)table.getModel();
            DBTableModel dbstrvecmodel=sumdbmodel.getDbmodel();
            Tranwrap tranwrap=new Tranwrap();
            // Both tables' models have tablename and cnname columns, so the same code reads either
            // source.
            tranwrap.tablename=dbstrvecmodel.getItemValue(row,"tablename");
            tranwrap.cnname=dbstrvecmodel.getItemValue(row,"cnname");
            return new StringSelection(tranwrap.toGson());
    	}

        @Override
    	protected void exportDone(JComponent source,Transferable data,int action){
            // Cleared first, whatever the drop's outcome, so the next drag starts with no stale
            // source.
            dragSource=null;
            // A drag out of the table list that the table view took deletes the selected row.
            if(source==dbtableList && action==MOVE){
            	DBTableModel tableListModel=((Sumdbmodel)dbtableList.getModel()).getDbmodel();
            	// The selected row is taken as the dragged one, the same row createTransferable
            	// read through getRow.
            	int row=dbtableList.getRow();
            	if(row>=0){
            		tableListModel.removeRow(row);
            		dbtableList.tableChanged(new TableModelEvent(tableListModel));
            		if(tableListModel.getRowCount()>0){
            			// The next selection is the row that moved into the gap, or the new last
            			// row. Removing row 2 of 3 selects row 1, and removing row 0 of 3 selects
            			// row 0.
            			int selrow=tableListModel.getRowCount()-1;
            			if(selrow>row)selrow=row;
            			dbtableList.setRow(selrow);
            			dbtableList.addRowSelectionInterval(selrow,selrow);
            		}else{
            			dbtableList.setRow(-1);
            			dbtableList.clearSelection();
            		}
            		// Called after the list row is gone and the new selection is set, so
            		// removeDbtable reloads the mapping for the row now selected.
            		removeDbtable(row);
            	}
            }
        	super.exportDone(source,data,action);
    	}
    }
    
    void removeDbtable(int row) {
    	// Removes the same index as the list row just deleted, keeping the two aligned.
    	dbtables.remove(row);
    	Sumdbmodel sumdbmodel=(Sumdbmodel)columnMappingTable.getModel();
    	DBTableModel columnModel = sumdbmodel.getDbmodel();
    	// The mapping table is emptied first, so it no longer shows the removed table's columns
    	// even when no row is left selected.
    	columnModel.clearAll();
		columnMappingTable.tableChanged(new TableModelEvent(columnModel));    	
		int selrow=dbtableList.getRow();
		if(selrow>=0) {
			loadTableColumns(selrow);
		}
    }
    
    /**
     * JSON payload for both drag kinds. Table drags fill tablename and cnname, and column drags
     * fill colname and cnname.
     */
    public static class Tranwrap{
    	public String tablename;
    	public String colname;
    	public String cnname;
       public String toGson(){
       	// Gson writes the public fields. Fields left null are omitted by Gson's default settings.
       	return new Gson().toJson(this);
       }
    }
    
    /**
     * 界面头
     * @return
     */
	JPanel buildHeaderPanel(){	    
        JPanel bp=new JPanel();
        bp.setLayout(new FlowLayout(FlowLayout.LEADING));
        bp.add(new JLabel("设置对应物理表，在右边搜索选择表拖拽到左边。右边上级表列名拖到左边外键列"));
        return bp;
    }
	
    /**
     * 加载指定表的列表，同时加载它上面表的列名。
     * @param tableidx 指定选中表的索引
     */
    void loadTableColumns(int tableidx){
    	// Parents are gathered nearest first: for tableidx 2 the list is dbtables 1 then 0, and
    	// for tableidx 0 it is empty.
    	Dbtablewrap dbtablewrap=dbtables.get(tableidx);
        Vector<Dbtablewrap> parentTables=new Vector<Dbtablewrap>();//上级表wrap
        for(int i=tableidx-1;i>=0;i--){
        	parentTables.add(dbtables.get(i));
        }
        loadColumnMapping(parentTables,dbtablewrap);
        // The list row is selected to match, because ColumnMappingTable and ColumnTransferHandler
        // save into the table at dbtableList.getRow().
        dbtableList.setRow(tableidx);
        dbtableList.getSelectionModel().setSelectionInterval(tableidx,tableidx);
	}
    
    /**
     * 加载指定表的列映射表，同时加载它上面表的列名。
     * @param parentTables 上级表
     * @param dbtablewrap 指定表
     */
    void loadColumnMapping(Vector<Dbtablewrap> parentTables,Dbtablewrap dbtablewrap){
    	
    	Sumdbmodel sumdbmodel=(Sumdbmodel)columnMappingTable.getModel();
		DBTableModel columnModel = sumdbmodel.getDbmodel();
		columnModel.clearAll();
		// With no parents (row 0, or a call from clear), both tables are emptied and dbtablewrap
		// is never read.
		if(parentTables.size()==0){
    		columnMappingTable.tableChanged(new TableModelEvent(columnModel));
    		
    		parentColModel.clearAll();
    		parentColTable.tableChanged(new TableModelEvent(parentColModel));
    		return;
    	}
		for(DBColumnInfo dbcolumninfo:dbtablewrap.cols){
			int row=columnModel.getRowCount();
			columnModel.appendRow();
			// Each colname is table.column, for example orders.custid for column custid of table
			// orders. Stored foreigncols targets are matched against this form.
			columnModel.setItemValue(row, "colname", dbtablewrap.tablename+"."+dbcolumninfo.getColumnname());
			columnModel.setItemValue(row, "cnname", dbcolumninfo.getCnname());
		}
		for(Columnassignwrap columnassignwrap:dbtablewrap.foreigncols){
			// Stored mappings are put back by target name. A mapping whose target matches no
			// current column is skipped.
			int row=columnModel.searchColumnvalue("colname",columnassignwrap.targetcolname);
			if(row>=0){
				columnModel.setItemValue(row, "foreigncolname",columnassignwrap.srccolname);
			}
		}
    	
		columnMappingTable.tableChanged(new TableModelEvent(columnModel));
        
		//右边列出上级表，单独安排表格。
		parentColModel.clearAll();
		// Parent columns are listed in parent order, nearest parent first, each as table.column.
		for(Dbtablewrap parent:parentTables){
			for(DBColumnInfo dbcolumninfo:parent.cols){
				int row=parentColModel.getRowCount();
				parentColModel.appendRow();
				parentColModel.setItemValue(row, "parentcolname", parent.tablename+"."+dbcolumninfo.getColumnname());
				parentColModel.setItemValue(row, "cnname", dbcolumninfo.getCnname());
			}
		}
    	HashMap keycols=new HashMap();
    	keycols.put("parentcolname","parentcolname");
    	keycols.put("cnname","cnname");//设置查询标识
    	HashMap searchcols=new HashMap();
    	searchcols.put("cnname","cnname");//查询项
		
		// A new searchable pane is built over the refilled model and replaces the right side.
		SearchablecolumnPane searchableDbTablePane=new SearchablecolumnPane("parenttablecol",parentColTable,parentColModel,keycols,searchcols,null);
		searchableDbTablePane.setPreferredSize(new Dimension(300,300));
		searchableDbTablePane.setMinimumSize(new Dimension(300,300));
		//setRightComponent会重置分隔条位置，这里还原到重置前的地方。
		int location=splitPane.getDividerLocation();
		splitPane.setRightComponent(searchableDbTablePane);
		splitPane.setDividerLocation(location);
		

        // Reached only after the early return for no parents, so column drag and drop first works
        // once a table with parents is shown. Each call installs a new handler.
        bindColumnDragDrop();

    }
    
    void saveForeignCols(Dbtablewrap dbtablewrap){
    	Vector<Columnassignwrap> foreigncols=dbtablewrap.foreigncols;
    	// foreigncols is rebuilt from scratch from the mapping table, so a row whose foreign
    	// column was emptied loses its mapping.
    	foreigncols.clear();
    	Sumdbmodel summodel=(Sumdbmodel)columnMappingTable.getModel();
    	DBTableModel model=summodel.getDbmodel();
    	for(int i=0;i<model.getRowCount();i++){
    		String targetcolname=model.getItemValue(i,"colname");
    		String foreigncolname=model.getItemValue(i, "foreigncolname");
    		// Only rows with a non-empty foreign column are kept. For example, colname
    		// orders.custid with ${customer.id} gives srccolname ${customer.id} and targetcolname
    		// orders.custid.
    		if(foreigncolname.length()>0){
    			Columnassignwrap columnassignwrap=new Columnassignwrap();
    			foreigncols.add(columnassignwrap);
    			columnassignwrap.srccolname=foreigncolname;
    			columnassignwrap.targetcolname=targetcolname;
    		}
    	}
    }
    
    class ColumnMappingTable extends CEditableTable{
		public ColumnMappingTable(TableModel dbtablemodel){
			super(dbtablemodel);
		}
		@Override
		protected void onitemchanged(int row, String columnName){
			// The table being shown is the one selected in dbtableList, as set by
			// loadTableColumns, so edits go to that dbtables entry.
			int tableIdx=dbtableList.getRow();
			Dbtablewrap dbtablewrap=dbtables.get(tableIdx);
			saveForeignCols(dbtablewrap);
		}    	
    }

    /**
     * The mapping table only receives drops, and parentColTable is the only drag source.
     */
    void bindColumnDragDrop(){
    	ColumnTransferHandler transferhandler=new ColumnTransferHandler();
		columnMappingTable.setTransferHandler(transferhandler);
		columnMappingTable.setDropMode(DropMode.INSERT);
		parentColTable.setDragEnabled(true);
		parentColTable.setTransferHandler(transferhandler);
    }

    /**
     * 用于处理上级表列名到外键列的拖放。
     *
     */
    @SuppressWarnings("unused")
	class ColumnTransferHandler extends TransferHandler{
		// The table a drag started from; only a drag from the parent column table is dropped.
		JComponent dragSource;
		@Override
		public int getSourceActions(JComponent c) {
			columnMappingTable.stopEdit();
			return TransferHandler.MOVE;
		}

		@Override
		public boolean importData(TransferSupport support) {
	        try {
	            String data = (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor);
	            Logictablesqlsetuppane.Tranwrap  tranwrap=new Gson().fromJson(data, Logictablesqlsetuppane.Tranwrap.class);
	            // The row under the pointer is the target. rowAtPoint gives -1 when no row is
	            // under the point, and then no cell is set.
	            Point dropPoint=support.getDropLocation().getDropPoint();
	         	int row=columnMappingTable.rowAtPoint(dropPoint); 
	        	Sumdbmodel sumdbmodel=(Sumdbmodel)columnMappingTable.getModel();
	            DBTableModel dbstrvecmodel=sumdbmodel.getDbmodel();
	            if(row>=0){
	            	// The column name is wrapped as a placeholder, so dragging customer.id writes
	            	// ${customer.id}.
	            	dbstrvecmodel.setItemValue(row,"foreigncolname","${"+tranwrap.colname+"}");
	            	columnMappingTable.tableChanged(new TableModelEvent(dbstrvecmodel,row));
	            }
	            int tableIdx=dbtableList.getRow();
	            Dbtablewrap dbtablewrap=dbtables.get(tableIdx);
	            // Saved even when no row was hit, rebuilding foreigncols from the table as it
	            // stands.
	            saveForeignCols(dbtablewrap);

				return true;
	        } catch (Exception e) {
				e.printStackTrace();
	            return false;
	        }
		}

		@Override
		public boolean canImport(TransferSupport support){
			// Only a drag started in parentColTable may drop, and only onto the mapping table.
			return dragSource==parentColTable && support.getComponent()==columnMappingTable;
		}
		
		@Override 
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors){
			return true;
		}

    	@Override
    	protected Transferable createTransferable(JComponent c){
            CEditableTable table=(CEditableTable)c;
            int row=table.getRow();
            if(row<0){
            	return null;
            }
            dragSource=table;
            Sumdbmodel sumdbmodel=(Sumdbmodel)table.getModel();
            DBTableModel dbstrvecmodel=sumdbmodel.getDbmodel();
            Tranwrap  tranwrap=new Tranwrap();
            // Column drags carry parentcolname in colname, and tablename stays unset.
            tranwrap.colname=dbstrvecmodel.getItemValue(row,"parentcolname");
            tranwrap.cnname=dbstrvecmodel.getItemValue(row,"cnname");
            return new StringSelection(tranwrap.toGson());
    	}

    	@Override
        protected void exportDone(JComponent source,Transferable data,int action) {
        	dragSource=null;
        	super.exportDone(source,data,action);
    	}
    }

	public void clear(){
		// The table list, dbtables and the mapping tables are all emptied.
		Sumdbmodel sumdbmodel=(Sumdbmodel)dbtableList.getModel();
    	DBTableModel dbstrvecmodel=sumdbmodel.getDbmodel();
    	dbstrvecmodel.clearAll();
        dbtableList.tableChanged(new TableModelEvent(dbstrvecmodel));
        dbtables.clear();
        // null is passed with an empty parent list, so loadColumnMapping returns before reading
        // the table argument.
        loadColumnMapping(new Vector<Dbtablewrap>(),null);
    }
}
