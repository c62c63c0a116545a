/*
 * Shows report test results in a table whose model is given the names of the columns flagged for
 * summing. The constructor builds the content at once, so the report model and its column list
 * must be non-null when it is created.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class ViewrptFrm extends JFrame {
	DatabridgerptdatamodelWrap rptDataModel = null;
	DBTableModel resultModel;

	public ViewrptFrm(DatabridgerptdatamodelWrap rptdatamodel,
			DBTableModel dmresult) {
		super("报表测试结果");
		this.rptDataModel = rptdatamodel;
		this.resultModel = dmresult;
		buildContent();

	}

	void buildContent() {
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		// 获取需要汇总的列
		Vector v = new Vector();
		for (DBColumnInfo info : rptDataModel.columns) {
			if (info.isCalcsum()) {
				v.add(info.getColumnname());
			}
		}
		Sumdbmodel sm = new Sumdbmodel(resultModel, v);
		CEditableTable t = new CEditableTable(sm);
		c.add(new JScrollPane(t), BorderLayout.CENTER);

	}

	@Override
	public Dimension getPreferredSize() {
		// A fixed preferred size is returned whatever the table contents are.
		return new Dimension(1024, 800);
	}
}
