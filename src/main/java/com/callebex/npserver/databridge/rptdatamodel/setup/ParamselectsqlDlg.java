/*
 * Modal dialog for editing a select statement, with the SQL in a text area on the left and a
 * searchable list of placeholders on the right. The list holds report parameters entered by hand
 * or set by the system, followed by the system parameters. Clicking a placeholder inserts it into
 * the SQL at the caret and replaces any selected text. getExpr returns the edited text trimmed.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptparamWrap;
import com.callebex.npserver.databridge.setup.SearchablecolumnPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class ParamselectsqlDlg extends CDialogOkcancel{
	DatabridgerptdatamodelWrap rptdatamodel;
	String selectSql;
	private JTextArea sqlTextArea;
	private DBTableModel paramModel;
	private CEditableTable paramTable;
    public ParamselectsqlDlg(DatabridgerptdatamodelWrap rptdatamodel,String selectsql) throws HeadlessException{
    	super((Frame)null,"设置生成条件select语句",true);
    	this.rptdatamodel=rptdatamodel;
    	this.selectSql=selectsql;
        buildContent();
        this.localCenter();
    }
    void buildContent(){
    	Container cp=getContentPane();
    	cp.setLayout(new BorderLayout());
    	JSplitPane splitPane=new JSplitPane();
    	cp.add(splitPane,BorderLayout.CENTER);
    	sqlTextArea=new JTextArea();
    	sqlTextArea.setText(selectSql);
    	sqlTextArea.setAutoscrolls(true);
    	sqlTextArea.setWrapStyleWord(true);
    	JScrollPane scrollPane=new JScrollPane(sqlTextArea);
        scrollPane.setPreferredSize(new Dimension(500,300));
        splitPane.setLeftComponent(scrollPane);
    	splitPane.setRightComponent(buildParamPane());
    	splitPane.setDividerLocation(500);
    	cp.add(createOkcancelPane(),BorderLayout.SOUTH);
    }
    
    JPanel buildParamPane(){
    	
	    Vector vector=new Vector();
	    DBColumnDisplayInfo dbColumnDisplayInfo = new DBColumnDisplayInfo("paramname", "varchar", "参数名");
	    dbColumnDisplayInfo.setTablecolumnwidth(250);
	    dbColumnDisplayInfo.setUppercase(true);
	    vector.add(dbColumnDisplayInfo);
        
        paramModel = new DBTableModel(vector);
        paramTable = new CEditableTable(new Sumdbmodel(paramModel));
        paramTable.setReadonly(true);
	    
		paramTable.addMouseListener(new ParamTableClickAdapter());

		// Only parameters whose inputmethod is 手工输入 or 系统参数 are listed, each as ${条件.name}; for
		// example, a parameter named year gives ${条件.year}.
		for(RptparamWrap rptparamWrap:rptdatamodel.params){
        	if(!rptparamWrap.inputmethod.equals("手工输入")&&
        			!rptparamWrap.inputmethod.equals("系统参数"))continue;
        	int row=paramModel.getRowCount();
        	paramModel.appendRow();
        	paramModel.setItemValue(row, "paramname", "${条件."+rptparamWrap.paramname+"}");
        }
        // One ${系统.name} entry follows for each system parameter name, after the report
        // parameters.
        for(String str:RptsystemParam.systemparams){
        	int row=paramModel.getRowCount();
        	paramModel.appendRow();
        	paramModel.setItemValue(row, "paramname", "${系统."+str+"}");
        }
        
        //同一个map既作为查询标识也作为查询项
        HashMap keycols=new HashMap();
        keycols.put("paramname","paramname");
		
		return new SearchablecolumnPane("trancodecol",paramTable,paramModel,keycols,keycols,null);
    }
    
    
    class ParamTableClickAdapter extends MouseAdapter{
		@Override
		public void mouseClicked(MouseEvent e){
			// The clicked row is read from the table's selection. A negative row means none, and
			// nothing is inserted.
			int row=paramTable.getRow();
			if(row<0)return;
			String paramname=paramModel.getItemValue(row, "paramname");
			// replaceSelection inserts at the caret when no text is selected, and otherwise
			// overwrites the selection.
			sqlTextArea.replaceSelection(paramname);
			// Focus goes back to the text area so typing continues after the inserted text.
			sqlTextArea.requestFocus();
		}
    }

	public String getExpr(){
		// Leading and trailing whitespace is dropped from the returned SQL.
		return sqlTextArea.getText().trim();
	}
}
