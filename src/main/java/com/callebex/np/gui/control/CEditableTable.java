/*
 * Table whose columns are edited through their DBColumnDisplayInfo. Each column gets a cached
 * editor that wraps the column's single edit component, and checkbox, combobox and line-number
 * columns get cached special renderers. Edits are upper-cased when the column requires it and
 * dropped if unchanged. Otherwise they are written to the model and then reported through
 * onitemchanged. Row navigation ignores the trailing total row, because the data count is taken
 * from the inner model of a Sumdbmodel.
 */
package com.callebex.np.gui.control;

import com.callebex.np.gui.CTableLinenoRender;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * 可编辑表格。模型通常是Sumdbmodel;每列按其DBColumnDisplayInfo的编辑控件、宽度、
 * 只读和大写设置编辑,编辑结果写回模型(行状态随之变为修改)后调用onitemchanged。
 */
public class CEditableTable extends CTable {
	private boolean readonly = false;
	/**
	 * Both caches are created on first use and keyed by column definition, giving one editor and
	 * one renderer per column.
	 */
	private HashMap<DBColumnDisplayInfo, TableCellEditor> editors;
	private HashMap<DBColumnDisplayInfo, TableCellRenderer> renderers;

	public CEditableTable(TableModel model) {
		super(model);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setFillsViewportHeight(true); // 空表也占满视口,拖放落在表上
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * 视图列的列定义,模型不是DBTableModel时为null
	 */
	DBColumnDisplayInfo getColumninfo(int column) {
		if (!(getModel() instanceof DBTableModel))
			return null;
		// The view index is mapped to the model index, so moved columns still find their own
		// definition.
		return ((DBTableModel) getModel()).getDisplaycolumninfos().get(convertColumnIndexToModel(column));
	}

	/**
	 * 数据行数(不含合计行)
	 */
	int getDatarowcount() {
		TableModel m = getModel();
		return m instanceof Sumdbmodel ? ((Sumdbmodel) m).getDbmodel().getRowCount() : m.getRowCount();
	}

	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		if (!(getModel() instanceof DBTableModel))
			return;
		DBTableModel dm = (DBTableModel) getModel();
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn tc = getColumnModel().getColumn(i);
			// Initial widths come from each column definition's table width; without a
			// DBTableModel the JTable defaults are kept.
			tc.setPreferredWidth(dm.getDisplaycolumninfos().get(tc.getModelIndex()).getTablecolumnwidth());
		}
	}

	/**
	 * 当前行,没有或在合计行上时为-1
	 */
	public int getRow() {
		int row = getSelectedRow();
		// No selection gives -1 from getSelectedRow, which already passes the check. A selected
		// total row, whose index equals the data count, also becomes -1.
		return row < getDatarowcount() ? row : -1;
	}

	public void setRow(int row) {
		// An out-of-range row clears the selection instead of throwing.
		if (row < 0 || row >= getRowCount())
			clearSelection();
		else
			changeSelection(row, 0, false, false);
	}

	public void nextRow() {
		int row = getRow();
		// With no current row (-1) and at least one data row, this moves to row 0. On the last
		// data row it stays put.
		if (row < getDatarowcount() - 1)
			setRow(row + 1);
	}

	public void priorRow() {
		int row = getRow();
		if (row > 0)
			setRow(row - 1);
	}

	/**
	 * 结束正在进行的编辑,把值写回模型
	 */
	public void stopEdit() {
		if (isEditing())
			getCellEditor().stopCellEditing();
	}

	public boolean editCellAt(int row, String colname) {
		// Returns false when the column name is not in the model.
		int col = ((DBTableModel) getModel()).getColumnindex(colname);
		if (col < 0)
			return false;
		return editCellAt(row, convertColumnIndexToView(col));
	}

	/**
	 * 某行某列的值被编辑修改之后调用
	 */
	protected void onitemchanged(int row, String colname) {
	}

	public boolean isCellEditable(int row, int column) {
		return !readonly && super.isCellEditable(row, column);
	}

	public void setValueAt(Object value, int row, int column) {
		DBColumnDisplayInfo info = getColumninfo(column);
		if (info == null) {
			super.setValueAt(value, row, column);
			return;
		}
		String s = value == null ? "" : value.toString();
		if (info.isUppercase())
			s = s.toUpperCase();
		// An unchanged value is dropped here, so the model is not written and onitemchanged is not
		// called. For example, typing "ab" into an upper-case column holding "AB" does nothing.
		if (s.equals(((DBTableModel) getModel()).getItemValue(row, info.getColname())))
			return;
		super.setValueAt(s, row, column);
		onitemchanged(row, info.getColname());
		repaint();
	}

	public TableCellEditor getCellEditor(int row, int column) {
		DBColumnDisplayInfo info = getColumninfo(column);
		// Line-number columns and columns that already have their own editor keep the standard
		// JTable editor.
		if (info == null || info instanceof CLinenoDisplayinfo
				|| getColumnModel().getColumn(column).getCellEditor() != null)
			return super.getCellEditor(row, column);
		if (editors == null)
			editors = new HashMap<DBColumnDisplayInfo, TableCellEditor>();
		// Reusing the editor matters because the edit component is one object per column and
		// already carries this editor's listener.
		TableCellEditor ed = editors.get(info);
		if (ed == null) {
			ed = new ColumnEditor(info);
			editors.put(info, ed);
		}
		return ed;
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		DBColumnDisplayInfo info = getColumninfo(column);
		if (info == null || getColumnModel().getColumn(column).getCellRenderer() != null)
			return super.getCellRenderer(row, column);
		String type = info.getEditcomptype();
		// Only line-number, checkbox and combobox columns need a special renderer; all others use
		// the default one.
		if (!(info instanceof CLinenoDisplayinfo) && !type.equals("checkbox") && !type.equals("combobox"))
			return super.getCellRenderer(row, column);
		if (renderers == null)
			renderers = new HashMap<DBColumnDisplayInfo, TableCellRenderer>();
		TableCellRenderer r = renderers.get(info);
		if (r == null) {
			if (info instanceof CLinenoDisplayinfo)
				r = new CTableLinenoRender((DBTableModel) getModel());
			else if (type.equals("checkbox"))
				r = new CheckboxRenderer();
			else
				r = new ComboboxRenderer(info);
			renderers.put(info, r);
		}
		return r;
	}

	/**
	 * 用列定义的编辑控件编辑,值为字符串(checkbox为"1"/"0",combobox为选项值)
	 */
	static class ColumnEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
		/**
		 * Value exchange goes through the column definition, which holds the single edit
		 * component.
		 */
		DBColumnDisplayInfo info;

		ColumnEditor(DBColumnDisplayInfo info) {
			this.info = info;
			JComponent comp = info.getEditComponent();
			// This is the Swing client property that makes a combo box behave as a table cell
			// editor. It is set on every component type but only affects combo boxes.
			comp.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
			// An action event, such as Enter in a text field, a checkbox click or a combo
			// selection, ends editing at once through actionPerformed.
			if (comp instanceof JTextField)
				((JTextField) comp).addActionListener(this);
			else if (comp instanceof JCheckBox)
				((JCheckBox) comp).addActionListener(this);
			else if (comp instanceof CComboBox)
				((CComboBox) comp).addActionListener(this);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			info.setEditvalue(value == null ? "" : value.toString());
			return info.getEditComponent();
		}

		public Object getCellEditorValue() {
			return info.getEditvalue();
		}

		public boolean isCellEditable(EventObject e) {
			// Text columns start editing with the mouse only on a double-click, while checkbox and
			// combobox columns react to a single click. Keyboard and other events always start
			// editing.
			if (e instanceof MouseEvent && info.getEditComponent() instanceof JTextField)
				return ((MouseEvent) e).getClickCount() >= 2;
			return true;
		}

		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}

	static class CheckboxRenderer extends JCheckBox implements TableCellRenderer {
		CheckboxRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// Only the string "1" shows as checked; null or any other value shows unchecked.
			setSelected("1".equals(value));
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return this;
		}
	}

	/**
	 * 显示选项的标签而不是选项值
	 */
	static class ComboboxRenderer extends DefaultTableCellRenderer {
		DBColumnDisplayInfo info;

		ComboboxRenderer(DBColumnDisplayInfo info) {
			this.info = info;
		}

		protected void setValue(Object value) {
			// Null is looked up as "", and a value with no matching option is shown as it stands.
			super.setValue(info.getDisplayvalue(value == null ? "" : value.toString()));
		}
	}
}
