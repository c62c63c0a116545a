/*
 * Lets the user build a select statement: tables and join columns are picked on the first tab, and
 * return columns and filters on the second. It then writes the SQL into a text area on the right,
 * where it can be copied to the clipboard. Both tab panes share one Logictablewrap. genSql reads
 * the table list from it and reads the return-column and filter row models from columnSqlPane.
 * Selecting the second tab calls bind() on the column pane. After a successful generation, the
 * trimmed text is passed to the callback if one is set.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.COpframe;
import com.callebex.npserver.databridge.wrapper.Columnassignwrap;
import com.callebex.npserver.databridge.wrapper.Dbtablewrap;
import com.callebex.npserver.databridge.wrapper.Logictablewrap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Category;

/**
 * select sql语句输入向导，多个表选择，输出格式，再生成sql
 */
public class SelectsqlhelperFrm extends COpframe {
	Category logger = Category.getInstance(SelectsqlhelperFrm.class);
	private CComboBox dataSourceCombo;
	private JSplitPane splitPane;
	private JTabbedPane tabbedPane;
	private Logictablesqlsetuppane logicTableSqlSetupPane;
	Logictablewrap logicTableWrap = null;
	private RptcolumnsqlPane columnSqlPane;
	private JTextArea sqlTextArea;
	/**
	 * Stays null until setSqlhelpcb is called; when null, generating SQL only fills the text area.
	 */
	SqlhelpcbIF sqlHelperCallback = null;

	public SelectsqlhelperFrm() {
		super("select sql语句辅助输入");
		// Must exist before initLayout, because createTabbedPane and createColumnPane hand this
		// same instance to both panes, and those panes then share one table list.
		logicTableWrap = new Logictablewrap();
		initLayout();
	}


	void initLayout() {
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		// init toolbar;
		c.add(createToolBar(), BorderLayout.NORTH);
		c.add(createCenterSplitPane(), BorderLayout.CENTER);
	}

	JPanel createToolBar() {
		JPanel toolbar = new JPanel();
		toolbar.setLayout(new FlowLayout(FlowLayout.LEADING));
		toolbar.add(new JLabel("数据源"));
		dataSourceCombo = new CComboBox();
		// This is the only data source entry, so the item listener fires only when that selection
		// changes.
		dataSourceCombo.addItem("主连接");
		toolbar.add(dataSourceCombo);
		dataSourceCombo.addItemListener(new ComboItemListener());
		toolbar.add(new JButton(new AbstractAction("清空") {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearAll();
				// After clearing, the view returns to table selection, since the column tab has
				// nothing to bind to.
				tabbedPane.setSelectedIndex(0);
			}
		}));
		return toolbar;
	}

	JSplitPane createCenterSplitPane() {
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		tabbedPane = createTabbedPane();
		splitPane.setLeftComponent(tabbedPane);
		splitPane.setRightComponent(createRightPanel());
		// A 1000-pixel divider gives most of the width to the tabs and leaves the rest for the SQL
		// text.
		splitPane.setDividerLocation(1000);
		return splitPane;
	}

	private Component createRightPanel() {
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		JPanel buttonPanel = new JPanel();
		rightPanel.add(buttonPanel, BorderLayout.NORTH);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		JButton button = new JButton(new AbstractAction("生成sql") {

			@Override
			public void actionPerformed(ActionEvent e) {
				// If genSql stops on an error, the text area keeps its previous contents, and the
				// callback is not called.
				if (genSql() && sqlHelperCallback != null) {
					// The text is read after genSql has replaced it, so the callback gets the
					// freshly built statement, not stale text.
					sqlHelperCallback.onGened(sqlTextArea.getText().trim());
				}
			}
		});
		buttonPanel.add(button);
		button = new JButton(new AbstractAction("复制到剪裁板") {

			@Override
			public void actionPerformed(ActionEvent e) {
				copyTosysboard();
			}
		});
		buttonPanel.add(button);
		sqlTextArea = new JTextArea();
		sqlTextArea.setWrapStyleWord(true);
		rightPanel.add(new JScrollPane(sqlTextArea), BorderLayout.CENTER);
		return rightPanel;
	}

	private Component createColumnPane() {
		columnSqlPane = new RptcolumnsqlPane(logicTableWrap);
		return columnSqlPane;
	}

	JTabbedPane createTabbedPane() {
		tabbedPane = new JTabbedPane();
		logicTableSqlSetupPane = new Logictablesqlsetuppane(null, logicTableWrap);
		tabbedPane.add("选择表", logicTableSqlSetupPane);
		// The column pane must stay at index 1, because TabChangeListener rebinds only when index
		// 1 is selected.
		tabbedPane.add("定义返回列", createColumnPane());
		tabbedPane.addChangeListener(new TabChangeListener());
		return tabbedPane;
	}

	class ComboItemListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			// This puts the existing table-selection pane back at tab 0; no new pane is built, so
			// the shared table list is kept.
			tabbedPane.setComponentAt(0, logicTableSqlSetupPane);
		}
	}

	/**
	 * Builds the SQL from the table list in order, with the first table as the root. Every later
	 * table needs at least one foreign column pair, and each pair becomes "src=target" joined by
	 * "and". With no return columns the select list is "*". "group by" is added only when some
	 * column is summed and some is not, and it lists every non-summed column.
	 */
	protected boolean genSql() {
		// With no tables, the method returns false before touching the text area, so the button
		// skips the callback.
		if (logicTableWrap.dbtables.size() == 0) {
			CMessageDialog.errorMessage(this, "错误", "请先定义表");
			return false;
		}
		StringBuffer selectpart = new StringBuffer();
		StringBuffer tablepart = new StringBuffer();
		StringBuffer joinpart = new StringBuffer();
		StringBuffer groupbypart = new StringBuffer();
		int i = 0;
		// Each row of this model holds one return column, with colname, sumflag and aliasname
		// values.
		DBTableModel dbm = columnSqlPane.getDbmodel();
		// 1.组装select
		boolean haveSum = false;
		while (i < logicTableWrap.dbtables.size()) {
			Dbtablewrap tw = logicTableWrap.dbtables.get(i);
			// Tables go into a comma-separated from list, and the joins are expressed as
			// conditions in the where clause.
			if (tablepart.length() > 0) {
				tablepart.append(",");
			}
			tablepart.append(tw.tablename);
			// Only the root table at index 0 may lack foreign column pairs; any later table
			// without them stops generation.
			if (i > 0) {
				if (tw.foreigncols.size() == 0) {
					CMessageDialog.errorMessage(this, "错误", "请先表和上级表的外键关系:" + tw.tablename);
					return false;
				}
			}
			// 包含外键
			for (Columnassignwrap cwrap : tw.foreigncols) {
				if (joinpart.length() > 0) {
					joinpart.append("\nand ");
				}
				String tmpStr = cwrap.srccolname;
				// A source written as a placeholder is reduced to the text between "${" and the
				// last "}". For example, "${a.id}" with target "b.aid" gives "a.id=b.aid".
				int m = tmpStr.indexOf("${");
				if (m >= 0) {
					tmpStr = tmpStr.substring(m + 2,
							tmpStr.lastIndexOf("}"));
				}
				joinpart.append(tmpStr).append("=")
						.append(cwrap.targetcolname);
			}
			i++;
		}
		// 1.1select 部分
		i = 0;
		// With no return columns, groupbypart stays empty and haveSum stays false, so no group by
		// is emitted.
		if (dbm.getRowCount() == 0) {
			selectpart.append("*");
		} else {
			while (i < dbm.getRowCount()) {
				String colname = dbm.getItemValue(i, "colname");
				// Only the exact value "1" marks a summed column; anything else is treated as a
				// plain column.
				boolean sumflag = dbm.getItemValue(i, "sumflag")
						.equals("1");
				String aliasname = dbm.getItemValue(i, "aliasname")
						.trim();
				if (sumflag) {
					haveSum = true;

				}
				if (selectpart.length() > 0) {
					selectpart.append(",\n");

				}
				if (sumflag) {
					selectpart.append("sum(").append(colname).append(")");
				} else {
					selectpart.append(colname);
				}

				// A summed column with no alias gets a default alias from the text after the last
				// dot. For example, "t.amount" gives "sum(t.amount) amount".
				if (sumflag && aliasname.length() == 0) {
					// 指定别名
					String tmpName = colname;
					int m = tmpName.lastIndexOf(".");
					if (m >= 0) {
						tmpName = tmpName.substring(m + 1);
					}
					selectpart.append(" ").append(tmpName);
				}
				// An explicit alias is appended after the expression, whether or not the column is
				// summed.
				if (aliasname.length() > 0) {
					selectpart.append(" ").append(aliasname);
				}
				// Non-summed columns are collected every time, but they are used only when haveSum
				// is set.
				if (!sumflag) {
					// 非汇总的列，才组装 groupby
					if (groupbypart.length() > 0) {
						groupbypart.append(",\n");					
					}
					groupbypart.append(colname);
				}
				i++;
			}
		}

		StringBuffer filterpart = new StringBuffer();// 生成查询条件
		DBTableModel wheredbmodel = columnSqlPane.getWheresDbmodel();
		int ii = 0;
		while (ii < wheredbmodel.getRowCount()) {
			String colname = wheredbmodel.getItemValue(ii, "colname");
			String opvalue = wheredbmodel.getItemValue(ii, "opvalue");
			String value = wheredbmodel.getItemValue(ii, "value");
			// The column type from the logic table decides how the value is written: quoted for
			// varchar, wrapped in to_date with a yyyy-mm-dd format for date, and inserted as-is
			// otherwise.
			String valuetyp = logicTableWrap.getColumntype(colname);
			if (filterpart.length() > 0) {
				filterpart.append("\nand ");
			}
			filterpart.append(colname).append(" ").append(opvalue).append(" ");
			if (valuetyp.equals("varchar")) {
				filterpart.append("'").append(value).append("'");
			} else if (valuetyp.equals("date")) {
				filterpart.append("to_date('").append(value)
						.append("','yyyy-mm-dd')");
			} else {
				filterpart.append(value);
			}
			ii++;
		}

		// 3 总的SQL组装
		StringBuffer mainsqlwrap = new StringBuffer();
		mainsqlwrap.append("select\n");
		mainsqlwrap.append(selectpart.toString());
		mainsqlwrap.append("\nfrom ").append(tablepart);
		// This flag records whether "where" was already written for joins, so that filters then
		// start with "and" instead of a second "where".
		boolean wherejoin = false;
		if (joinpart.length() > 0) {
			mainsqlwrap.append("\nwhere ").append(joinpart.toString());
			wherejoin = true;
		}
		if (filterpart.length() > 0) {
			if (wherejoin) {
				mainsqlwrap.append("\nand ").append(filterpart.toString());
			} else {
				mainsqlwrap.append("\nwhere ").append(filterpart.toString());
			}
		}
		// Group by is added only when there is both a summed column and at least one plain column;
		// all summed columns give no group by.
		if (haveSum && groupbypart.length() > 0) {
			mainsqlwrap.append("\ngroup by ").append(groupbypart.toString());
		}
		// The text area changes only here, on success.
		sqlTextArea.setText(mainsqlwrap.toString());
		return true;
	}

	protected void copyTosysboard() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clip = toolkit.getSystemClipboard();
		// This copies whatever the text area holds, including manual edits or an empty string.
		Transferable tText = new StringSelection(sqlTextArea.getText());
		clip.setContents(tText, null);
	}

	class TabChangeListener implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			// Rebinding runs every time the second tab is shown, so table changes made on the
			// first tab are picked up.
			if (tabbedPane.getSelectedIndex() == 1) {
				// 切换到第二页时重新绑定列定义
				columnSqlPane.bind();
			}
		}
	}

	private void clearAll() {
		// The shared table list is cleared first, so both panes then clear against an empty list.
		logicTableWrap.dbtables.clear();
		logicTableSqlSetupPane.clear();
		columnSqlPane.clear();
		sqlTextArea.setText("");
	}

	public SqlhelpcbIF getSqlhelpcb() {
		return sqlHelperCallback;
	}

	public void setSqlhelpcb(SqlhelpcbIF sqlhelpcb) {
		this.sqlHelperCallback = sqlhelpcb;
	}

}
