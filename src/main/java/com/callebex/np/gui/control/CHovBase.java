/*
 * Base class for a value-list picker. A subclass sets the query text and the returned column
 * names. showDialog runs the query on the server, shows the rows read-only in a modal OK/Cancel
 * dialog, and returns copies of the chosen rows. The OK button and a double-click on a row both
 * confirm, and query errors are reported to the user instead of being thrown.
 */
package com.callebex.np.gui.control;

import com.callebex.np.communicate.RemotesqlHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * HOV(值列表选择)基类。子类给出查询语句sql和返回列columns;
 * showDialog在服务器上查询,显示列表,确定后返回选中的行。
 */
public class CHovBase {
	Category logger = Category.getInstance(CHovBase.class);
	/**
	 * Row limit passed to every query.
	 */
	static final int MAXROWS = 10000;
	/** 查询语句 */
	protected String sql = "";
	/** HOV返回的列名 */
	protected String[] columns = new String[0];

	public String[] getColumns() {
		return columns;
	}

	/**
	 * 查询数据;otherwheres是附加的where条件
	 */
	protected DBTableModel querydata(String otherwheres) throws Exception {
		String s = sql;
		// Extra conditions wrap the query as a subquery. For example, "select a,b from t" with
		// "a='1'" becomes "select * from (select a,b from t) hovt where a='1'". Blank conditions
		// leave the query as it is.
		if (otherwheres != null && otherwheres.trim().length() > 0)
			s = "select * from (" + sql + ") hovt where " + otherwheres;
		// Start row 0 and the MAXROWS limit are passed to the remote select.
		return new RemotesqlHelper().doSelect(s, 0, MAXROWS);
	}

	/**
	 * 对话框的主体,缺省为列表本身
	 */
	protected JComponent createContent(CEditableTable table) {
		return new JScrollPane(table);
	}

	/**
	 * 显示列表,先选中colname列等于value的行。取消或没有选中时返回null。
	 */
	public DBTableModel showDialog(Component owner, String title, String colname, String value,
			String otherwheres) {
		DBTableModel dm;
		try {
			// A query error is logged, shown in an error box and turned into a null result.
			dm = querydata(otherwheres);
		} catch (Exception e) {
			logger.error("HOV查询失败", e);
			CMessageDialog.errorMessage(owner, "错误", e.getMessage());
			return null;
		}
		final CEditableTable table = new CEditableTable(new Sumdbmodel(dm));
		table.setReadonly(true);
		// No search column means no search. A negative result from the search falls back to
		// selecting row 0.
		int row = colname == null || colname.length() == 0 ? -1 : dm.searchColumnvalue(colname, value);
		table.setRow(row >= 0 ? row : 0);

		// Components that are not windows give their enclosing window as the dialog owner.
		Window w = owner == null || owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
		final CDialogOkcancel dlg = new CDialogOkcancel(w, title, true);
		JComponent content = createContent(table);
		content.setPreferredSize(new Dimension(500, 400));
		dlg.getContentPane().add(content, BorderLayout.CENTER);
		dlg.getContentPane().add(dlg.createOkcancelPane(), BorderLayout.SOUTH);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() > 1)
					dlg.onOk();
			}
		});
		dlg.pack();
		dlg.localCenter();
		// The dialog is modal, so this blocks until OK, Cancel or a double-click disposes it.
		dlg.setVisible(true);
		int[] rows = table.getSelectedRows();
		if (!dlg.isOk() || rows.length == 0)
			return null;
		// The result keeps the query's structure, and each row is copied so the caller gets rows
		// independent of the dialog's model.
		DBTableModel result = dm.copyStruct();
		for (int i = 0; i < rows.length; i++)
			result.appendRecord(dm.getRecordThunk(rows[i]).copy());
		return result;
	}
}
