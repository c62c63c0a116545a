/*
 * Edits a report's parameter list as rows of an editable grid, and keeps the grid and the report
 * wrap's params vector in step. bind fills the grid from wrap.params, and onconfirm checks the
 * rows and writes them back. moveUp and moveDown first run onconfirm, then reorder wrap.params and
 * call bind again. Toolbar buttons and double clicks open dialogs that write into the current row:
 * select SQL, HOV where text, a chosen HOV with its column-to-parameter mapping, or a system
 * value. The wrap field is set only by bind, so bind must run before confirming, reordering or
 * opening the SQL dialogs.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.CTableLinenoRender;
import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.CLinenoDisplayinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptparamWrap;
import com.callebex.tpexp.tpclient.hov.SelecthovHov;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * 参数设定.
 * 所有参数定义的是：paramname 中文条件名，paramtype 条件类型，initvalue 系统参数，inputmethod 输入方法，hovname Hov名，hovcolname hov返回列名
 * selectsql：参数处于准备状态需要执行的select语句，hovclassname: hov类名（根据hov名自动设置）
 */
public class Paramsetuppane extends JPanel {
	/**
	 * Built in the field initializer, so it exists before the constructor wraps it. Its column 0
	 * is the line-number column.
	 */
	private DBTableModel model = createParamModel();
	private ParamTable table;
	DatabridgerptdatamodelWrap wrap;
	
	public Paramsetuppane(){
		// The table and the column 0 renderer see the model through the same Sumdbmodel wrapper,
		// while every read and write in this class goes to the inner model.
		Sumdbmodel sumdbmodel = new Sumdbmodel(model);
		table = new ParamTable(sumdbmodel);
		Tableutils.removeTablehotkey(table);
		table.getColumnModel().getColumn(0).setCellRenderer(new CTableLinenoRender(sumdbmodel));
		
		table.addMouseListener(new TableMouseAdapter());
		
		this.setLayout(new BorderLayout());
		this.add(createButtonPane(),BorderLayout.NORTH);
		JScrollPane tpane = new JScrollPane(table);
		this.add(tpane,BorderLayout.CENTER);
	}
	
	/**
	 * The column names given here are the keys that every getItemValue and setItemValue call in
	 * this class uses. readonly and mustflag hold "1" or "0", which bind and onconfirm convert to
	 * and from booleans. The last three columns are read-only in the grid and change only through
	 * the dialogs and clearHovFields.
	 */
	DBTableModel createParamModel(){
		Vector tcolumns = new Vector();
		tcolumns.add(new CLinenoDisplayinfo());
		
		DBColumnDisplayInfo dbcol = new DBColumnDisplayInfo("paramname","varchar","中文条件名");
		dbcol.setTablecolumnwidth(150);
		tcolumns.add(dbcol);
		
		dbcol = new DBColumnDisplayInfo("paramtype","varchar","条件类型");
		dbcol.setEditcomptype("combobox");
		// Rows store the first argument: new rows are given "number", and editSelectSql writes
		// "sql" into inputmethod directly.
		dbcol.addComboxBoxItem("number","数字");
		dbcol.addComboxBoxItem("varchar","字符串");
		dbcol.addComboxBoxItem("date","日期");
		tcolumns.add(dbcol);
		
		dbcol = new DBColumnDisplayInfo("inputmethod","varchar","输入方法");
		dbcol.setEditcomptype("combobox");
		dbcol.addComboxBoxItem("手工输入","手工输入");
		dbcol.addComboxBoxItem("系统参数","系统参数");
		dbcol.addComboxBoxItem("sql","sql返回生成");
		dbcol.setTablecolumnwidth(120);
		tcolumns.add(dbcol);
		
		dbcol = new DBColumnDisplayInfo("initvalue","varchar","系统参数");
		tcolumns.add(dbcol);
		
		dbcol = new DBColumnDisplayInfo("readonly","varchar","只读");
		dbcol.setEditcomptype("checkbox");
		tcolumns.add(dbcol);
		dbcol = new DBColumnDisplayInfo("mustflag","varchar","必填");
		dbcol.setEditcomptype("checkbox");
		tcolumns.add(dbcol);
		
		dbcol = new DBColumnDisplayInfo("hovname","varchar","HOV名");
		dbcol.setTablecolumnwidth(150);
		tcolumns.add(dbcol);
		dbcol = new DBColumnDisplayInfo("hovclassname","varchar","HOV类名");
		dbcol.setTablecolumnwidth(200);
		tcolumns.add(dbcol);
		dbcol = new DBColumnDisplayInfo("hovcolname","varchar","HOV返回列名");
		dbcol.setTablecolumnwidth(100);
		dbcol.setReadonly(true);
		tcolumns.add(dbcol);
		dbcol = new DBColumnDisplayInfo("hovotherwheres","varchar","HOV查询where条件");
		dbcol.setTablecolumnwidth(200);
		dbcol.setReadonly(true);
		tcolumns.add(dbcol);
		dbcol = new DBColumnDisplayInfo("selectsql","varchar","select语句");
		dbcol.setTablecolumnwidth(400);
		dbcol.setReadonly(true);
		tcolumns.add(dbcol);
		return new DBTableModel(tcolumns);
	}
	
	JPanel createButtonPane(){
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEADING));
		JButton button = null;
		
		button = new JButton(new AbstractAction("新增条件"){
			public void actionPerformed(ActionEvent e) {
				// Read before appendRow, so it is the index of the new last row: with 3 rows, the
				// new row is row 3. It defaults to a number parameter entered by hand.
				int row = model.getRowCount();
				model.appendRow();
				model.setItemValue(row, "paramtype", "number");
				model.setItemValue(row, "inputmethod", "手工输入");
				table.tableChanged(new TableModelEvent(model));
				table.changeSelection(row, 0, false, false);
				
				//缺省编辑条件名称
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						// Runs later on the event thread, so editing starts after the selection
						// change has been processed. Column 1 is paramname, since column 0 holds
						// line numbers.
						table.requestFocus();
						table.editCellAt(row, 1);
					}
				});
			}
		});
		panel.add(button);
		button = new JButton(new AbstractAction("条件上移"){
			public void actionPerformed(ActionEvent e) {
				moveUp();
			}
		});
		panel.add(button);
		button = new JButton(new AbstractAction("条件下移"){
			public void actionPerformed(ActionEvent e) {
				moveDown();
			}
		});
		panel.add(button);
		button = new JButton(new AbstractAction("设置select语句"){
			public void actionPerformed(ActionEvent e) {
				editSelectSql();
			}
		});
		panel.add(button);
		button = new JButton(new AbstractAction("设置HOV"){
			public void actionPerformed(ActionEvent e) {
				openHovDialog();
			}
		});
		panel.add(button);
		button = new JButton(new AbstractAction("设置HOV查询where条件"){
			public void actionPerformed(ActionEvent e) {
				editHovWhere();
			}
		});
		panel.add(button);
		
		panel.add(Box.createHorizontalStrut(40));
		
		button = new JButton(new AbstractAction("删除条件"){
			public void actionPerformed(ActionEvent e) {
				deleteSelected();
			}
		});
		panel.add(button);
		return panel;
	}
	
	/**
	 * Replaces every grid row with wrap.params in order, so grid row i is parameter i. Each row's
	 * db status is set to 0, the same value onSaved uses after a save.
	 */
	public void bind(DatabridgerptdatamodelWrap rptdatamodelwrap){
		this.wrap = rptdatamodelwrap;
		this.model.clearAll();
		for(int i=0;i<rptdatamodelwrap.params.size();i++){
			RptparamWrap param = rptdatamodelwrap.params.get(i);
			this.model.appendRow();
			
			this.model.setItemValue(i, "paramname", param.paramname);
			this.model.setItemValue(i, "paramtype", param.paramtype);
			this.model.setItemValue(i, "initvalue", param.initvalue);
			this.model.setItemValue(i, "inputmethod", param.inputmethod);
			this.model.setItemValue(i, "selectsql", param.selectsql);
			this.model.setItemValue(i, "hovname", param.hovname);
			this.model.setItemValue(i, "hovclassname", param.hovclassname);
			this.model.setItemValue(i, "hovcolname", param.hovcolname);
			this.model.setItemValue(i, "hovotherwheres", param.hovotherwheres);
			// Booleans become "1" or "0" for the checkbox columns, and onconfirm reads them back
			// by comparing with "1".
			this.model.setItemValue(i, "readonly", param.readonly ? "1" : "0");
			this.model.setItemValue(i, "mustflag", param.mustflag ? "1" : "0");
			this.model.setdbStatus(i, 0);
		}
		table.tableChanged(new TableModelEvent(model));
	}
	
	/**
	 * Adds double-click handlers to the editors of initvalue, hovname and hovclassname. A double
	 * click inside a cell being edited then opens the system value picker or the HOV dialog.
	 */
	class ParamTable extends CEditableTable{
		public ParamTable(TableModel model){
			super(model);
			DBTableModel dbmodel = (DBTableModel)model;
			dbmodel.getDBColumnDisplayInfo("initvalue").getEditComponent().addMouseListener(new InitvalueMouseAdapter());
			dbmodel.getDBColumnDisplayInfo("hovname").getEditComponent().addMouseListener(new HovFieldMouseAdapter());
			dbmodel.getDBColumnDisplayInfo("hovclassname").getEditComponent().addMouseListener(new HovFieldMouseAdapter());
			
		}
		/**
		 * After an inputmethod edit, 系统参数 opens the system value picker and clears the HOV fields,
		 * and sql only clears them. Any other value leaves them as they are. The base handling
		 * runs in every case.
		 */
		protected void onitemchanged(int row,String colname){
			//当输入方法选择系统参数时，弹出系统参数选择
			if(colname.equalsIgnoreCase("inputmethod")){
				String inputmethod = Paramsetuppane.this.model.getItemValue(row, "inputmethod");
				if(inputmethod.equals("系统参数")){
					pickSystemValue();
					this.clearHovFields(row);
				}else if(inputmethod.equalsIgnoreCase("sql")){
					this.clearHovFields(row);
				}
			}
			super.onitemchanged(row, colname);
		}
		void clearHovFields(int row){
			Paramsetuppane.this.model.setItemValue(row, "hovname","");
			Paramsetuppane.this.model.setItemValue(row, "hovclassname","");
			Paramsetuppane.this.model.setItemValue(row, "hovcolname","");
			Paramsetuppane.this.model.setItemValue(row, "hovotherwheres","");
		}
		class InitvalueMouseAdapter extends MouseAdapter{
			public void mouseClicked(MouseEvent evt){
				if(evt.getClickCount() > 1){
					// getRow below 0 means there is no current row, and both pickers need one.
					if(table.getRow() < 0) return;
					pickSystemValue();
				}
			}
		}
		class HovFieldMouseAdapter extends MouseAdapter{
			public void mouseClicked(MouseEvent evt){
				if(evt.getClickCount() > 1){
					if(table.getRow() < 0) return;
					openHovDialog();
				}
			}
		}
	}
	
	/**
	 * Rebuilds wrap.params from the grid and returns 0 on success or -1 on the first error, which
	 * leaves wrap.params unchanged. Rows with a blank paramname are dropped.
	 */
	public int onconfirm(){
		// Keys are lower-cased names, so duplicates are found without regard to case: rows
		// "Amount" and "amount" fail with an error on the second one.
		HashMap hparams = new HashMap();
		// Commits an open cell edit, so the value still being typed is read below.
		this.table.stopEdit();
		Vector<RptparamWrap> params = new Vector<RptparamWrap>();
		for(int i=0;i<this.model.getRowCount();i++){
			RptparamWrap param = new RptparamWrap();
			
			String paramname = model.getItemValue(i, "paramname").trim();
			// Blank-named rows are skipped before the duplicate check, so several blank rows never
			// conflict.
			if(paramname.length() == 0) continue;
			if(hparams.get(paramname.toLowerCase()) != null){
				CMessageDialog.errorMessage(null,"错误","参数名不能重名:" + paramname);
				return -1;
			}
			hparams.put(paramname.toLowerCase(), paramname.toLowerCase());
			param.paramname = paramname;
			param.paramtype = model.getItemValue(i, "paramtype").trim();
			// A blank type is saved as varchar.
			if(param.paramtype.length() == 0) param.paramtype = "varchar";
			param.initvalue = model.getItemValue(i, "initvalue").trim();
			param.inputmethod = model.getItemValue(i, "inputmethod").trim();
			param.selectsql = model.getItemValue(i, "selectsql").trim();
			// Only the exact stored value "sql" needs a select statement. The check uses the
			// trimmed SQL, so text that is only whitespace counts as missing.
			if(param.inputmethod.equals("sql") && param.selectsql.length() == 0){
				CMessageDialog.errorMessage(null,"错误","sql返回生成参数必须输入sql:" + paramname);
				return -1;
			}
			param.hovname = model.getItemValue(i, "hovname").trim();
			param.hovclassname = model.getItemValue(i, "hovclassname").trim();
			param.hovotherwheres = model.getItemValue(i, "hovotherwheres").trim();
			param.hovcolname = model.getItemValue(i, "hovcolname").trim();
			// Any value other than "1", including blank, gives false.
			param.readonly = "1".equals(model.getItemValue(i, "readonly"));
			param.mustflag = "1".equals(model.getItemValue(i, "mustflag"));
			params.add(param);
		}
		// The list is filled in place, so the Vector object stays the same and other references to
		// wrap.params see the new content.
		wrap.params.clear();
		wrap.params.addAll(params);
		return 0;
	}
	
	/**
	 * Lets the user pick a HOV for the current row and stores its name and class name. It then
	 * loads that class to list its columns for the return-column mapping dialog.
	 */
	void openHovDialog(){
		int row = table.getRow();
		if(row < 0) return;
		table.stopEdit();
		String hovname = model.getItemValue(row,"hovname");
		SelecthovHov hov = new SelecthovHov();
		// A null result means nothing was chosen, and the row is left unchanged. Otherwise row 0
		// of the result holds the chosen HOV's hovname and classname.
		DBTableModel rows = hov.showDialog(null,"选择HOV","hovname",hovname,"");
		if(rows == null) return;
		hovname = rows.getItemValue(0,"hovname");
		model.setItemValue(row,"hovname", hovname);
		String hovclassname = rows.getItemValue(0,"classname");
		model.setItemValue(row,"hovclassname", hovclassname);
		table.tableChanged(new TableModelEvent(model));
		
		// The row's existing mapping is passed on, so the column dialog starts from it.
		String hovcolname = model.getItemValue(row,"hovcolname");
		//实例化hov类，获得列名定义
	    try{
	      // Any failure here, such as an unknown class name or a class that is not a CHovBase,
	      // only shows the exception message. The HOV name and class name already written stay in
	      // the row.
	      CHovBase hovbase = (CHovBase)Class.forName(hovclassname, true, DefaultNPParam.classloader).newInstance();
	      String[] cols = hovbase.getColumns();
	      HovColumnDialog dlg = new HovColumnDialog(cols,hovcolname);
	      dlg.pack();
	      dlg.setVisible(true);
	    }catch(Exception ex){ 
	    	CMessageDialog.errorMessage(null,"错误",ex.getMessage());
	    }
	}
	
	/**
	 * A modal dialog that lists a HOV's columns, each paired with a parameter name chosen from the
	 * outer grid. The mapping is held as col,param pairs joined by colons: fillColumns parses it
	 * and onOk rebuilds it.
	 */
	class HovColumnDialog extends CDialogOkcancel{
		private DBTableModel hovColModel;
		private CEditableTable hovColTable; 
		
		String[] colNames;
		String mapping;
		
		public HovColumnDialog(String[] colNames,String hovcolname){
			super(null,"设置HOV返回列",true);
			this.colNames = colNames;
			this.mapping = hovcolname;
			
			buildContent();
			fillColumns();
			
			localCenter();
		}
		
		/**
		 * Adds one row per HOV column first and then applies the saved mapping, so pairs that name
		 * a column the HOV does not list are dropped.
		 */
		void fillColumns(){
			for(String colname:this.colNames){
				int row = this.hovColModel.getRowCount();
				this.hovColModel.appendRow();
				this.hovColModel.setItemValue(row, "hovcolname", colname);
			}
			// Example: "code,Customer:xx" splits into "code,Customer" and "xx". The first sets
			// paramname Customer on row code, and the second has no comma and is skipped.
			// Everything after the first comma is the parameter name.
			String[] colarr = mapping.split(":");
			for(int i=0;colarr!=null && i<colarr.length;i++){
				String colparam = colarr[i];
				int pos = colparam.indexOf(",");
				if(pos < 0) continue;
				String colname = colparam.substring(0,pos);
				String paramname = colparam.substring(pos + 1);
				int row = this.hovColModel.searchColumnvalue("hovcolname", colname);
				if(row < 0) continue;
				this.hovColModel.setItemValue(row, "paramname", paramname);
			}
			hovColTable.tableChanged(new TableModelEvent(hovColModel));
		}
		
		void buildContent(){
			Container cont = this.getContentPane();
			cont.setLayout(new BorderLayout());

			Vector tcolumns = new Vector();
			DBColumnDisplayInfo dbcol = new DBColumnDisplayInfo("hovcolname","varchar","hov列名");
			dbcol.setTablecolumnwidth(200);
			tcolumns.add(dbcol);
			dbcol = new DBColumnDisplayInfo("paramname","varchar","中文参数名");
			dbcol.setTablecolumnwidth(200);
			dbcol.setEditcomptype("combobox");
			// The choices are the outer grid's parameter names as they stand when the dialog is
			// built, so names typed since the last confirm are offered too.
			for(int i=0;i<Paramsetuppane.this.model.getRowCount();i++){
				String paramname = Paramsetuppane.this.model.getItemValue(i, "paramname");
				dbcol.addComboxBoxItem(paramname, paramname);
			}
			tcolumns.add(dbcol);
			
			hovColModel = new DBTableModel(tcolumns);
			hovColTable = new CEditableTable(new Sumdbmodel(hovColModel));
			cont.add(new JScrollPane(hovColTable),BorderLayout.CENTER);
			cont.add(this.createOkcancelPane(),BorderLayout.SOUTH);
		}
		
		/**
		 * Joins each row that has a non-blank parameter into colname,paramname pairs separated by
		 * colons. Rows code→Customer, name→blank and city→City give "code,Customer:city,City". If
		 * no row has a parameter, the mapping becomes an empty string.
		 */
		protected void onOk(){
			this.hovColTable.stopEdit();
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<hovColModel.getRowCount();i++){
				String paramname = hovColModel.getItemValue(i, "paramname");
				if(paramname.length() <= 0) continue;
				String colname = hovColModel.getItemValue(i, "hovcolname");
				if(sb.length() > 0){
					sb.append(":");
				}
				sb.append(colname).append(",").append(paramname);
			}
			// Written to the outer table's current row. The dialog is modal, so this is the row
			// openHovDialog was working on.
			int row = Paramsetuppane.this.table.getRow();
			Paramsetuppane.this.model.setItemValue(row, "hovcolname", sb.toString());
			Paramsetuppane.this.table.tableChanged(new TableModelEvent(Paramsetuppane.this.model,row));
			super.onOk();
			return;
		}
	}
	
	/**
	 * Saves the grid into wrap.params, swaps the current parameter with the next one in that list,
	 * then rebuilds the grid from the list.
	 */
	protected void moveDown(){
		int row = this.table.getRow();
		if(row < 0) return;
		// The last grid row cannot move down. onconfirm then runs, and if it reports an error
		// nothing moves.
		if(row >= this.model.getRowCount() - 1) return;
		//保存当前结果
		if(onconfirm() != 0) return;
		// A blank-named row, or a row with only blank-named rows below it, has no place to move to.
		row = paramIndex(row);
		if(row < 0 || row >= this.wrap.params.size() - 1) return;
		//删除当前行
		RptparamWrap tparam = this.wrap.params.remove(row);
		//插入当前行
		this.wrap.params.insertElementAt(tparam, row + 1);
		// bind rebuilds the grid from the reordered list, so blank-named rows disappear and grid
		// indices equal list indices. That is why row + 1 selects the moved parameter. Example:
		// for grid A, blank, B, C with B selected (grid row 2), the list index is 1; the list
		// becomes A, C, B, and grid row 2 is selected.
		bind(this.wrap);
		this.table.changeSelection(row + 1, 0, false, false);
	}
	/**
	 * Mirrors moveDown: the first grid row cannot move up, and neither can the first named
	 * parameter once blank rows are counted out.
	 */
	protected void moveUp(){
		int row = this.table.getRow();
		if(row <= 0) return;
		//保存当前结果
		if(onconfirm() != 0) return;
		row = paramIndex(row);
		// Index 0 is the first parameter in the list. A blank-named row gives -1 and is also left
		// in place.
		if(row <= 0) return;
		//删除当前行
		RptparamWrap tparam = this.wrap.params.remove(row);
		//插入当前行
		this.wrap.params.insertElementAt(tparam, row - 1);
		bind(this.wrap);
		this.table.changeSelection(row - 1, 0, false, false);
	}
	/**
	 * The place of a grid row in wrap.params after onconfirm, which leaves out blank-named rows;
	 * -1 for a blank-named row.
	 */
	int paramIndex(int row){
		return namedIndex(model, "paramname", row);
	}
	/**
	 * The place of a row among the rows whose colname is not blank; -1 for a blank one.
	 * The result-column pane maps its rows the same way.
	 */
	static int namedIndex(DBTableModel model, String colname, int row){
		if(model.getItemValue(row, colname).trim().length() == 0) return -1;
		int index = 0;
		// Example: for rows "a", "", "b", row 1 gives -1 and row 2 gives 1, because only one named
		// row comes before it.
		for(int i = 0; i < row; i++){
			if(model.getItemValue(i, colname).trim().length() > 0) index++;
		}
		return index;
	}
	//已经完成保存操作
	public void onSaved(){
		// Sets db status 0 on every row after a save, the same status that bind gives loaded rows.
		for(int i=0;i<this.model.getRowCount();i++){
			this.model.setdbStatus(i, 0);
		}
		table.tableChanged(new TableModelEvent(model));
	}
	/**
	 * Double clicks on the selectsql or hovotherwheres columns open their text dialogs, since
	 * these columns are read-only in the grid.
	 */
	class TableMouseAdapter extends MouseAdapter{
		public void mouseClicked(MouseEvent evt){
			if(evt.getClickCount() <= 1) return;
			int row = table.rowAtPoint(evt.getPoint());
			int col = table.columnAtPoint(evt.getPoint());
			if(row < 0 || row > model.getRowCount() - 1) return;
			if(col < 0) return;
			// View and model column order can differ if columns are dragged, so the view index is
			// converted before the column info is looked up.
			int modelcol = table.convertColumnIndexToModel(col);
			DBColumnDisplayInfo colinfo = model.getDisplaycolumninfos().get(modelcol); 
			if(colinfo.getColname().equalsIgnoreCase("selectsql")){
				editSelectSql();
			}else if(colinfo.getColname().equalsIgnoreCase("hovotherwheres")){
				editHovWhere();
			}
		}
	}
	
	/**
	 * Edits the current row's select statement in a dialog. On OK, a non-empty statement sets
	 * inputmethod to sql and an empty one resets it to 手工输入, which keeps the rule that onconfirm
	 * checks.
	 */
	void editSelectSql(){
		table.stopEdit();
		int row = table.getRow();
		if(row < 0 || row > model.getRowCount() - 1) return;
		
		String selectsql = this.model.getItemValue(row, "selectsql");
		ParamselectsqlDlg dlg = new ParamselectsqlDlg(wrap,selectsql);
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()) return;
		
		selectsql = dlg.getExpr();
		model.setItemValue(row, "selectsql", selectsql);
		if(selectsql.length() > 0){
			model.setItemValue(row, "inputmethod", "sql");
		}else{
			model.setItemValue(row, "inputmethod", "手工输入");
		}
		table.tableChanged(new TableModelEvent(model,row));
		return;
	}
	/**
	 * Uses the same dialog as editSelectSql, here for the HOV where text; the input method is left
	 * unchanged.
	 */
	void editHovWhere(){
		table.stopEdit();
		int row = table.getRow();
		if(row < 0 || row > model.getRowCount() - 1) return;
		
		String otherwheres = this.model.getItemValue(row, "hovotherwheres");
		ParamselectsqlDlg dlg = new ParamselectsqlDlg(wrap,otherwheres);
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()) return;
		
		otherwheres = dlg.getExpr();
		model.setItemValue(row, "hovotherwheres", otherwheres);
		table.tableChanged(new TableModelEvent(model,row));
		return;
	}
	
	//选择系统参数
	private void pickSystemValue(){
		// Writes the chosen system value name into initvalue of the current row. A cancelled
		// dialog changes nothing.
		int row = table.getRow();
		RptSystemvalueHov dlg = new RptSystemvalueHov(null,"选择系统参数");
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()) return;

		String parametername = dlg.getResult();
		model.setItemValue(row,"initvalue",parametername);
		table.tableChanged(new TableModelEvent(model,row));
	}
	
	/**
	 * Each selected row is marked deleted first, and clearDeleted then removes them all together,
	 * so the selected indices stay valid while rows are being marked. Only the grid changes here;
	 * wrap.params follows on the next onconfirm.
	 */
	void deleteSelected(){
		this.table.stopEdit();
		if(table.getRow() < 0) return;
		if(!YesnoDialog.yesno("警告","确定删除选中的参数？")) return;
		int[] rows = table.getSelectedRows();
		for(int i=0;i<rows.length;i++){
			int row = rows[i];
			this.model.getRecordThunk(row).setDbdeleted(1);
		}
		this.model.clearDeleted();
		table.tableChanged(new TableModelEvent(model));
	}
}
