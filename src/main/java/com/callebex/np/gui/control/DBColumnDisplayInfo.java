/*
 * Describes one column: its name, type, title, width, flags, sequence name and edit control type.
 * writeData and readData move these fields in a fixed order, with the five booleans packed into
 * one int. For Swing it also owns a single lazily built edit component per column. That component
 * holds combobox options, opens a value-list picker or a date picker on double-click, and passes
 * focus changes to an optional listener. Values go in and out of the component as strings, through
 * setEditvalue and getEditvalue.
 */
package com.callebex.np.gui.control;

import com.callebex.np.communicate.CommandFactory;
import com.callebex.np.gui.ste.Hovdefine;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;

/**
 * 列定义:列名,类型(varchar/number/date),标题,显示宽度,只读,大写,主键,序列,是否数据库列
 */
public class DBColumnDisplayInfo {
	private String colname;
	private String coltype;
	private String title;
	private int tablecolumnwidth = 80;
	private boolean readonly = false;
	private boolean uppercase = false;
	private boolean ispk = false;
	private String seqname = "";
	/**
	 * dbcolumn and updateable have no setters here and can only change through readData.
	 */
	private boolean dbcolumn = true;
	private boolean updateable = true;
	private String editcomptype = "";

	public DBColumnDisplayInfo(String colname, String coltype) {
		this(colname, coltype, colname);
	}

	public DBColumnDisplayInfo(String colname, String coltype, String title) {
		this.colname = colname;
		this.coltype = coltype;
		this.title = title;
	}

	public String getColname() {
		return colname;
	}

	public String getColtype() {
		return coltype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTablecolumnwidth() {
		return tablecolumnwidth;
	}

	public void setTablecolumnwidth(int tablecolumnwidth) {
		this.tablecolumnwidth = tablecolumnwidth;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isUppercase() {
		return uppercase;
	}

	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}

	public boolean isIspk() {
		return ispk;
	}

	public void setIspk(boolean ispk) {
		this.ispk = ispk;
	}

	public String getSeqname() {
		return seqname;
	}

	public void setSeqname(String seqname) {
		this.seqname = seqname == null ? "" : seqname;
	}

	public boolean isDbcolumn() {
		return dbcolumn;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	public String getEditcomptype() {
		return editcomptype;
	}

	public void setEditcomptype(String editcomptype) {
		this.editcomptype = editcomptype == null ? "" : editcomptype;
	}

	void writeData(OutputStream out) throws Exception {
		CommandFactory.writeString(colname, out);
		CommandFactory.writeString(coltype, out);
		CommandFactory.writeString(title, out);
		CommandFactory.writeInt(tablecolumnwidth, out);
		// Bit 1 is readonly, 2 uppercase, 4 primary key, 8 database column and 16 updateable. For
		// example, a read-only key column that is a database column but not updateable writes
		// 1|4|8 = 13.
		CommandFactory.writeInt((readonly ? 1 : 0) | (uppercase ? 2 : 0) | (ispk ? 4 : 0)
				| (dbcolumn ? 8 : 0) | (updateable ? 16 : 0), out);
		CommandFactory.writeString(seqname, out);
		CommandFactory.writeString(editcomptype, out);
	}

	static DBColumnDisplayInfo readData(InputStream in) throws Exception {
		// Java evaluates these arguments left to right, so name, type and title are read in the
		// order writeData wrote them.
		DBColumnDisplayInfo c = new DBColumnDisplayInfo(CommandFactory.readString(in),
				CommandFactory.readString(in), CommandFactory.readString(in));
		c.tablecolumnwidth = CommandFactory.readInt(in);
		int f = CommandFactory.readInt(in);
		c.readonly = (f & 1) != 0;
		c.uppercase = (f & 2) != 0;
		c.ispk = (f & 4) != 0;
		c.dbcolumn = (f & 8) != 0;
		c.updateable = (f & 16) != 0;
		c.seqname = CommandFactory.readString(in);
		c.editcomptype = CommandFactory.readString(in);
		return c;
	}

	// ---- 编辑控件(Swing) ----

	private transient JComponent editcomponent;
	/** combobox选项:{值,标签} */
	private transient Vector<String[]> comboitems;
	private transient Hovdefine hovdefine;
	private transient HovListener hovlistener;
	private transient HovcondIF hovcondif;
	private transient boolean nocomp1firehov;

	/**
	 * combobox选项,显示标签,取值为value
	 */
	static class Comboitem {
		String value;
		String label;

		Comboitem(String value, String label) {
			this.value = value;
			this.label = label;
		}

		/**
		 * The combo box shows the label while getEditvalue returns the value.
		 */
		public String toString() {
			return label;
		}
	}

	private Vector<String[]> items() {
		if (comboitems == null)
			comboitems = new Vector<String[]>();
		return comboitems;
	}

	public void addComboxBoxItem(String value, String label) {
		// The pair is always stored, and is also appended to a combo box that already exists; a
		// combo box built later is filled from the stored list.
		items().add(new String[] { value, label });
		if (editcomponent instanceof CComboBox)
			((CComboBox) editcomponent).addItem(new Comboitem(value, label));
	}

	/**
	 * 本列的编辑控件(每列一个):combobox为CComboBox,checkbox为JCheckBox,其他为CFormatTextField。
	 * 文本框双击时弹出HOV或日期选择。
	 */
	public JComponent getEditComponent() {
		// The type is chosen on the first call and the component is reused after that, so set the
		// edit type and options before the first call.
		if (editcomponent != null)
			return editcomponent;
		if (getEditcomptype().equals("combobox")) {
			CComboBox cb = new CComboBox();
			for (String[] it : items())
				cb.addItem(new Comboitem(it[0], it[1]));
			editcomponent = cb;
		} else if (getEditcomptype().equals("checkbox")) {
			editcomponent = new JCheckBox();
		} else {
			CFormatTextField tf = new CFormatTextField();
			tf.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Single clicks are ignored, and so are double-clicks while suppressed. A
					// value-list picker takes priority over the date picker for a date column.
					if (e.getClickCount() < 2 || nocomp1firehov)
						return;
					if (isUsehov())
						showHovDialog();
					else if ("date".equalsIgnoreCase(getColtype()))
						showDatedialog();
				}
			});
			tf.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					// Focus changes reach the listener only when one has been set.
					if (hovlistener != null)
						hovlistener.gainFocus(DBColumnDisplayInfo.this);
				}

				public void focusLost(FocusEvent e) {
					if (hovlistener != null)
						hovlistener.lostFocus(DBColumnDisplayInfo.this);
				}
			});
			editcomponent = tf;
		}
		return editcomponent;
	}

	/**
	 * 编辑控件的值:checkbox为"1"/"0",combobox为选中项的值,没有选中为""
	 */
	public String getEditvalue() {
		JComponent c = getEditComponent();
		if (c instanceof JCheckBox)
			return ((JCheckBox) c).isSelected() ? "1" : "0";
		if (c instanceof CComboBox) {
			Object o = ((CComboBox) c).getSelectedItem();
			// A combo box with nothing selected, or with a non-option item selected, yields "".
			return o instanceof Comboitem ? ((Comboitem) o).value : "";
		}
		// Every other type is a CFormatTextField, which is a JTextField.
		return ((JTextField) c).getText();
	}

	public void setEditvalue(String value) {
		JComponent c = getEditComponent();
		if (c instanceof JCheckBox) {
			((JCheckBox) c).setSelected("1".equals(value));
		} else if (c instanceof CComboBox) {
			CComboBox cb = (CComboBox) c;
			// The selection is cleared first, so a value matching no option leaves nothing
			// selected and getEditvalue then returns "".
			cb.setSelectedIndex(-1);
			for (int i = 0; i < cb.getItemCount(); i++) {
				if (((Comboitem) cb.getItemAt(i)).value.equals(value)) {
					cb.setSelectedIndex(i);
					break;
				}
			}
		} else {
			((JTextField) c).setText(value);
		}
	}

	/**
	 * combobox列显示的标签,没有对应选项时为值本身
	 */
	public String getDisplayvalue(String value) {
		// For example, with options {"1","Yes"}, "1" shows as "Yes" and "2" shows as "2".
		for (String[] it : items()) {
			if (it[0].equals(value))
				return it[1];
		}
		return value;
	}

	/**
	 * 展开combobox的选项
	 */
	public void selectComboboxData() {
		// The popup opens only when the column is a combobox that is on screen.
		if (getEditComponent() instanceof CComboBox && getEditComponent().isShowing())
			((CComboBox) getEditComponent()).showPopup();
	}

	public void setHovdefine(Hovdefine hovdefine) {
		this.hovdefine = hovdefine;
	}

	public void setHovlistener(HovListener hovlistener) {
		this.hovlistener = hovlistener;
	}

	public void setHovcondif(HovcondIF hovcondif) {
		this.hovcondif = hovcondif;
	}

	public boolean isUsehov() {
		return hovdefine != null;
	}

	/**
	 * 编辑控件自身(双击)是否弹出HOV/日期选择;弹出一次之后恢复
	 */
	public void setComp1firehov(boolean comp1firehov) {
		// Stored inverted so the default false lets a double-click open the picker.
		this.nocomp1firehov = !comp1firehov;
	}

	/**
	 * 由HovcondIF弹出HOV(它把结果填入条件)
	 */
	public void showHovDialog() {
		try {
			// Nothing opens unless a condition handler is set and it allows this column.
			if (hovcondif != null && hovcondif.canInvokehov(getColname()))
				hovcondif.invokeMultimdehov(getColname());
		} finally {
			// Clears the suppression even if the picker throws.
			nocomp1firehov = false;
		}
	}

	/**
	 * 选择日期,结果以yyyy-MM-dd放入编辑控件
	 */
	public void showDatedialog() {
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			try {
				// Text that does not parse leaves today's date as the starting value.
				date = fmt.parse(getEditvalue().trim());
			} catch (ParseException e) {
			}
			// No lower or upper bound, and the arrows step one day at a time.
			SpinnerDateModel dm = new SpinnerDateModel(date, null, null, Calendar.DAY_OF_MONTH);
			JSpinner spinner = new JSpinner(dm);
			spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
			CDialogOkcancel dlg = new CDialogOkcancel(SwingUtilities.getWindowAncestor(getEditComponent()),
					getTitle(), true);
			dlg.getContentPane().add(spinner, BorderLayout.CENTER);
			dlg.getContentPane().add(dlg.createOkcancelPane(), BorderLayout.SOUTH);
			dlg.pack();
			dlg.localCenter();
			dlg.setVisible(true);
			// The field changes only on OK; the chosen date is written back as yyyy-MM-dd.
			if (dlg.isOk())
				setEditvalue(fmt.format(dm.getDate()));
		} finally {
			nocomp1firehov = false;
		}
	}
}
