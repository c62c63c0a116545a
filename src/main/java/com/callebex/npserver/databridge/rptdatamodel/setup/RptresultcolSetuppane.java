/*
 * Edits a report's result-column list as table rows. bind loads dataWrap.columns and the parameter
 * names into the table, and onconfirm validates the rows and writes them back. Add, import, delete
 * and expression edits change only the table until onconfirm runs. Moving a column confirms first,
 * reorders the list and rebinds, so the list is what the table is rebuilt from. onSaved marks all
 * rows unchanged after a save.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.anyprint.SelectcolumnHov;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CLinenoDisplayinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.ltran.DBtable;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptparamWrap;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

public class RptresultcolSetuppane extends JPanel{
  private DBTableModel model;
  private CEditableTable table;

  public RptresultcolSetuppane(){
		setLayout(new BorderLayout());

    add(createButtonPanel(),BorderLayout.NORTH);
    //create table
    this.model=createTableModel();

    // The table shows the data through a Sumdbmodel built over model, while bind and onconfirm
    // read and write model directly.
    Sumdbmodel summodel=new Sumdbmodel(model);
    this.table=new CEditableTable(summodel);

    table.addMouseListener(new TableMouseHandler());

    Tableutils.removeTablehotkey(table);

		add(new JScrollPane(table),BorderLayout.CENTER);
	}



  DBTableModel createTableModel() {
    Vector columns=new Vector();
    // The names given here, such as colname and coltype, are the keys that bind, onconfirm and the
    // buttons pass to getItemValue and setItemValue.
    columns.add(new CLinenoDisplayinfo());


    DBColumnDisplayInfo colnamecol=new DBColumnDisplayInfo("colname","varchar","列名");
    colnamecol.setTablecolumnwidth(150);
    colnamecol.setUppercase(true);
    columns.add(colnamecol);


    DBColumnDisplayInfo coltypecol=new DBColumnDisplayInfo("coltype","varchar","类型");
    coltypecol.setEditcomptype("combobox");
    coltypecol.addComboxBoxItem("number","number");
    coltypecol.addComboxBoxItem("varchar","varchar");
    coltypecol.addComboxBoxItem("date","date");

    columns.add(coltypecol);


    DBColumnDisplayInfo cnnamecol=new DBColumnDisplayInfo("cnname","varchar","中文名");
    cnnamecol.setTablecolumnwidth(150);
    columns.add(cnnamecol);


    // Its combobox items are refilled from dataWrap.params on each bind.
    DBColumnDisplayInfo rptcolumnparamcol=new DBColumnDisplayInfo("paramname","varchar","填写参数");
    rptcolumnparamcol.setTablecolumnwidth(100);
    rptcolumnparamcol.setEditcomptype("combobox");
    columns.add(rptcolumnparamcol);

    DBColumnDisplayInfo calccol=new DBColumnDisplayInfo("calccol","number","计算列");
    calccol.setEditcomptype("checkbox");
    // calccol and calcexpr cannot be typed into; editCalcExpr sets both together.
    calccol.setReadonly(true);
    columns.add(calccol);

    DBColumnDisplayInfo calcexprcol=new DBColumnDisplayInfo("calcexpr","varchar","表达式");
    calcexprcol.setTablecolumnwidth(200);
    calcexprcol.setReadonly(true);
    columns.add(calcexprcol);


    DBColumnDisplayInfo calcsumcol=new DBColumnDisplayInfo("calcsum","number","计算合计");
    calcsumcol.setEditcomptype("checkbox");
    columns.add(calcsumcol);


    DBColumnDisplayInfo precisioncol=new DBColumnDisplayInfo("precision","number","精度");
    columns.add(precisioncol);

    DBColumnDisplayInfo scalecol=new DBColumnDisplayInfo("scale","number","小数位");
    columns.add(scalecol);



    return new DBTableModel(columns);
  }



  DatabridgerptdatamodelWrap dataWrap;
  /**
   * Also run by moveUp and moveDown to reload the table after reordering. The combobox items are
   * replaced by the current parameter names on each call.
   */
  public void bind(DatabridgerptdatamodelWrap rptdatamodelwrap) {
    this.dataWrap=rptdatamodelwrap;

    DBColumnDisplayInfo paramcol=this.model.getColumninfo("paramname");
    ((JComboBox)paramcol.getEditComponent()).removeAllItems();
    for(Iterator<RptparamWrap> iter=rptdatamodelwrap.params.iterator();iter.hasNext();){
      RptparamWrap param=iter.next();
      paramcol.addComboxBoxItem(param.paramname,param.paramname);
    }


    this.model.clearAll();


    for(Iterator<DBColumnInfo> iter=rptdatamodelwrap.columns.iterator();iter.hasNext();){
      DBColumnInfo dbcol=iter.next();
      int rowcount=this.model.getRowCount();
      this.model.appendRow();

      this.model.setItemValue(rowcount,"colname",dbcol.getColumnname());
      this.model.setItemValue(rowcount,"coltype",dbcol.getColtype());
      this.model.setItemValue(rowcount,"cnname",dbcol.getCnname());
      // Flags are stored as "1" or "0", and onconfirm reads only "1" as true.
      this.model.setItemValue(rowcount,"calccol",dbcol.isDbcalccol()?"1":"0");
      this.model.setItemValue(rowcount,"calcexpr",dbcol.getDbcalcexpr());
      this.model.setItemValue(rowcount,"precision",""+dbcol.getPrecision());
      this.model.setItemValue(rowcount,"scale",""+dbcol.getScale());
      this.model.setItemValue(rowcount,"paramname",dbcol.getParamname());
      this.model.setItemValue(rowcount,"calcsum",dbcol.isCalcsum()?"1":"0");

      // Status 0 is also what onSaved sets, so freshly loaded rows start out as unchanged.
      this.model.setdbStatus(rowcount,0);
    }

    this.table.tableChanged(new TableModelEvent(this.model));
  }

  /**
   * Clears dataWrap.columns and refills it from the rows. Rows with a blank name are dropped.
   * Names are compared case-insensitively, so "Amt" and "AMT" clash. On a clash it returns -1 and
   * the list is left unchanged.
   */
  public int onconfirm(){
    this.table.stopEdit();

    //valid input
    Vector<DBColumnInfo> columns=new Vector<DBColumnInfo>();


    HashMap colnamemap=new HashMap();
    for(int i=0;i<this.model.getRowCount();i++){
      String colname=this.model.getItemValue(i,"colname").trim();
      if(colname.length()==0) continue;

      if(colnamemap.get(colname.toLowerCase())!=null){
        CMessageDialog.errorMessage(null,"错误","列名不能重名:"+colname);
        return -1;
      }
      colnamemap.put(colname.toLowerCase(),colname);

      DBColumnInfo dbcol=new DBColumnInfo();
      columns.add(dbcol);

      dbcol.setColumnname(colname);
      dbcol.setColtype(this.model.getItemValue(i,"coltype"));
      dbcol.setCnname(this.model.getItemValue(i,"cnname"));
      dbcol.setDbcalccol(this.model.getItemValue(i,"calccol").equals("1"));
      dbcol.setDbcalcexpr(this.model.getItemValue(i,"calcexpr"));
      dbcol.setParamname(this.model.getItemValue(i,"paramname"));
      dbcol.setCalcsum(this.model.getItemValue(i,"calcsum").equals("1"));

      // A cell that does not parse, such as a blank one, falls back to precision 10 and scale 0.
      try{
        dbcol.setPrecision(Integer.parseInt(this.model.getItemValue(i,"precision")));
      }catch(Exception ex){
        dbcol.setPrecision(10);
      }
      try{
        dbcol.setScale(Integer.parseInt(this.model.getItemValue(i,"scale")));
      }catch(Exception ex){
        dbcol.setScale(0);
      }

    }

    this.dataWrap.columns.clear();
    this.dataWrap.columns.addAll(columns);
    return 0;
  }





  JPanel createButtonPanel(){
    JPanel pane=new JPanel();
    pane.setLayout(new FlowLayout(FlowLayout.LEADING));



    pane.add(new JButton(new AbstractAction("新增列"){
				public void actionPerformed(ActionEvent e){
					table.stopEdit();
					int row=model.getRowCount();
					model.appendRow();
          // New rows default to type number.
          model.setItemValue(row,"coltype","number");
					table.tableChanged(new TableModelEvent(model));
          table.changeSelection(row,0,false,false);

          // Deferred so focus and editing start after the table has processed the change and
          // selection above.
          SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							table.requestFocus();
              table.editCellAt(row,"colname");
						}
					});


				}
			}));

    pane.add(new JButton(new AbstractAction("由表视图生成列"){
      public void actionPerformed(ActionEvent e){
        importColumnsFromView();
      }
    }));

    pane.add(new JButton(new AbstractAction("设置计算表达式"){
      public void actionPerformed(ActionEvent e){
        editCalcExpr();
      }
    }));




    pane.add(new JButton(new AbstractAction("列上移"){
      public void actionPerformed(ActionEvent e){
        moveUp();
      }
    }));

    pane.add(new JButton(new AbstractAction("列下移"){
      public void actionPerformed(ActionEvent e){
        moveDown();
      }
    }));

    pane.add(Box.createHorizontalStrut(30));
    pane.add(new JButton(new AbstractAction("删除列"){
      public void actionPerformed(ActionEvent e){
        table.stopEdit();
        int []rows=table.getSelectedRows();
        if((rows==null)||(rows.length==0)) return;

        if (!YesnoDialog.yesno("警告", "确定删除列?")) return;

        for(int i=0;i<rows.length;i++){
          int row=rows[i];

          // Rows are flagged first and removed together by clearDeleted, so the indices in rows
          // stay valid while flagging.
          model.getRecordThunk(row).setDbdeleted(1);
        }
        model.clearDeleted();
        table.tableChanged(new TableModelEvent(model));


        // Reselects at the first deleted index, or the last row if that index is gone. With 5
        // rows, deleting 3 and 4 leaves 3 rows and selects row 2.
        int row=rows[0];
        if(model.getRowCount()>0){
          if ((model.getRowCount() - 1) >= row) {
			  table.changeSelection(row, 0, false, false);
		  } else {
            table.changeSelection(model.getRowCount() - 1, 0, false, false);
          }
        }
      }
    }));



    return pane;
  }

  protected void moveDown() {
    int row=this.table.getRow();
    if(row<0) return;
    if(row>=(this.model.getRowCount()-1)) return;

    // The confirm drops blank-named rows and the bind below reloads from the list, so those rows
    // vanish from the table after a move.
    if(this.onconfirm()!=0) return;
    // A blank-named row, or a row with only blank-named rows below it, has no place to move to.
    row=this.columnIndex(row);
    if((row<0)||(row>=(this.dataWrap.columns.size()-1))) return;
    DBColumnInfo info=this.dataWrap.columns.remove(row);
    // Example: list A, B, C with B at index 1 becomes A, C, B. Row 2 is then selected, since bind
    // loads the list in order.
    this.dataWrap.columns.insertElementAt(info,row+1);

    this.bind(this.dataWrap);
    this.table.changeSelection(row+1,0,false,false);
  }


  protected void moveUp() {
    int row=this.table.getRow();
    // Row 0 cannot move up. The check after columnIndex repeats this for the list position, which
    // can be smaller than the table row when blank rows sit above.
    if(row<=0) return;

    if(this.onconfirm()!=0) return;
    row=this.columnIndex(row);
    if(row<=0) return;
    DBColumnInfo info=this.dataWrap.columns.remove(row);
    this.dataWrap.columns.insertElementAt(info,row-1);

    this.bind(this.dataWrap);
    this.table.changeSelection(row-1,0,false,false);
  }


  /**
   * The place of a table row in dataWrap.columns after onconfirm, which leaves out blank-named
   * rows; -1 for a blank-named row.
   */
  int columnIndex(int row){
    return Paramsetuppane.namedIndex(this.model,"colname",row);
  }

  void importColumnsFromView(){
    //选一个视图
    this.table.stopEdit();

    SelectcolumnHov hov = new SelectcolumnHov();
    DBTableModel infomodel = hov.showDialog(null, "选择表视图和列", "", "", "");
    // A null result ends the import; otherwise row 0's tname is the chosen table or view name.
    if (infomodel == null) return;

    String viewname=infomodel.getItemValue(0,"tname");


    DBtable dbtable=new DBtable();
    dbtable.setTablename(viewname);
    try{
      // Column definitions are read from the database for that name; any failure is shown and
      // nothing is imported.
      dbtable.createColumnFromDB();
      dbtable.fillCnname();
    }catch(Exception ex){
      CMessageDialog.errorMessage(null,"错误",ex.getMessage());
      return;
    }


    // The columns to import are the rows selected in the dialog's detail table, matched to the
    // loaded definitions by name, ignoring case. A name with no match is skipped.
    CTable dtltable=hov.getDtltable();
    DBTableModel dtlmodel=(DBTableModel)dtltable.getModel();
    int[] rows=dtltable.getSelectedRows();
    if(rows.length==0) return;


    for(int i=0;i<rows.length;i++){
      int row=rows[i];
      String colname=dtlmodel.getItemValue(row,"cname");
       for(Iterator<DBColumnInfo> iter=dbtable.getDbcolumns().iterator();iter.hasNext();){
        DBColumnInfo dbcol=iter.next();
        if(dbcol.getColumnname().equalsIgnoreCase(colname)){
          int rowcount=this.model.getRowCount();
          // Only colname, coltype, cnname, precision and scale are filled. Names already in the
          // table are not checked here; onconfirm rejects any clash.
          this.model.appendRow();

          this.model.setItemValue(rowcount,"colname",dbcol.getColumnname());
          this.model.setItemValue(rowcount,"coltype",dbcol.getColtype());
          this.model.setItemValue(rowcount,"cnname",dbcol.getCnname());
          this.model.setItemValue(rowcount,"precision",""+dbcol.getPrecision());
          this.model.setItemValue(rowcount,"scale",""+dbcol.getScale());
          break;
          }
       }

    }

    this.table.tableChanged(new TableModelEvent(this.model));
  }



  public void onSaved(){
    this.table.stopEdit();

    for(int i=0;i<this.model.getRowCount();i++){
      // Every row gets status 0, the same unchanged status bind gives to loaded rows.
      this.model.setdbStatus(i,0);
    }
    this.table.tableChanged(new TableModelEvent(this.model));
  }





  //计算列
  void editCalcExpr(){
    this.table.stopEdit();
    int row=this.table.getRow();
    // A selected row is needed; -1 or an index past the end returns.
    if((row<0)||(row>(this.model.getRowCount()-1))) return;

    String calcexpr=this.model.getItemValue(row,"calcexpr");
    RptcalcexprDlg dlg=new RptcalcexprDlg(this.dataWrap,calcexpr);
    dlg.pack();
    dlg.setVisible(true);
    if(!dlg.isOk()) return;
    calcexpr=dlg.getExpr();
    this.model.setItemValue(row,"calcexpr",calcexpr);

    // calccol follows the expression: a non-empty result sets "1", and an empty one sets "0".
    if(calcexpr.length()>0){
      this.model.setItemValue(row,"calccol","1");
    }else{
      this.model.setItemValue(row,"calccol","0");
    }

    this.table.tableChanged(new TableModelEvent(this.model,row));
  }



  class TableMouseHandler extends MouseAdapter{
		public void mouseClicked(MouseEvent e){
			// Only double clicks (click count 2 or more) are handled.
			if(e.getClickCount()<=1) return;


      int row=table.rowAtPoint(e.getPoint());
      int col=table.columnAtPoint(e.getPoint());
			if((row<0)||(row>(model.getRowCount()-1))) return;
      if(col<0) return;
      // Converted to the model index so the check still finds calcexpr when the view's column
      // order differs from the model's.
      int modelcol=table.convertColumnIndexToModel(col);
			DBColumnDisplayInfo colinfo=model.getDisplaycolumninfos().get(modelcol);
			
			// editCalcExpr acts on table.getRow(), not on the clicked row.
			if(colinfo.getColname().equalsIgnoreCase("calcexpr")){
				editCalcExpr();
			}
			return;
		}
	}



}
