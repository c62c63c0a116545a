/*
 * A lookup dialog for picking a table or view while showing its columns. querydata fetches every
 * tname/cname row once into allcols and reduces it to a one-column list of table names.
 * createContent sets that list beside a read-only column table, and each selection change refills
 * the column table from allcols without another query. fillColumns reads allcols, so it depends on
 * querydata having run first.
 */
package com.callebex.np.anyprint;

import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

/**
 * 选择表或视图(tname)和它的列。返回选中的表,选中的列在getDtltable()里(列cname)。
 */
public class SelectcolumnHov extends CHovBase {
	/**
	 * Every tname/cname row from the last querydata call; both lists are built from it.
	 */
	DBTableModel allcols;
	DBTableModel dtlmodel;
	CEditableTable dtltable;

	public SelectcolumnHov() {
		sql = "select tname,cname from col order by tname,colno";
		columns = new String[] { "tname" };
	}

	/**
	 * 一次取全部表的列,表清单取其中不同的tname
	 */
	protected DBTableModel querydata(String otherwheres) throws Exception {
		allcols = new RemotesqlHelper().doSelect(sql, 0, 100000);
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("tname", "varchar", "表或视图"));
		DBTableModel tables = new DBTableModel(cols);
		String last = null;
		for (int i = 0; i < allcols.getRowCount(); i++) {
			String t = allcols.getItemValue(i, "tname");
			// Skips a name equal to the previous row's; the query orders by tname, so each table
			// appears once, e.g. rows a,a,b give a,b.
			if (t.equals(last))
				continue;
			tables.appendRow();
			tables.setItemValue(tables.getRowCount() - 1, "tname", t);
			last = t;
		}
		return tables;
	}

	protected JComponent createContent(final CEditableTable table) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("cname", "varchar", "列名"));
		dtlmodel = new DBTableModel(cols);
		dtltable = new CEditableTable(new Sumdbmodel(dtlmodel));
		dtltable.setReadonly(true);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// With no row selected, an empty name is used.
				fillColumns(table.getRow() < 0 ? "" : ((DBTableModel) table.getModel()).getItemValue(table.getRow(), "tname"));
			}
		});
		// A row already selected when the content is built has fired no selection event yet, so
		// its columns are filled here.
		if (table.getRow() >= 0)
			fillColumns(((DBTableModel) table.getModel()).getItemValue(table.getRow(), "tname"));
		return new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(table), new JScrollPane(dtltable));
	}

	void fillColumns(String tname) {
		dtlmodel.clearAll();
		for (int i = 0; i < allcols.getRowCount(); i++) {
			if (!allcols.getItemValue(i, "tname").equals(tname))
				continue;
			dtlmodel.appendRow();
			dtlmodel.setItemValue(dtlmodel.getRowCount() - 1, "cname", allcols.getItemValue(i, "cname"));
		}
		// Tells the table its model changed so the new rows are shown.
		dtltable.tableChanged(new TableModelEvent(dtlmodel));
	}

	public CTable getDtltable() {
		return dtltable;
	}
}
