/*
 * Builds a five-column model (line number, upper-casing name, quantity, combo type, checkbox flag)
 * holding two rows and wraps it in a Sumdbmodel that totals qty. It then edits each kind of cell
 * through CEditableTable and checks the value written back, the row status, the live total and the
 * onitemchanged calls. It ends with cells that must refuse editing.
 */
package com.callebex.np.gui.control;

import static org.junit.Assert.*;

import com.callebex.np.communicate.RecordTrunk;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

public class CEditableTableTest {
	String changed = "";

	@Test
	public void editWritesBackToModelAndTotals() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new CLinenoDisplayinfo());
		DBColumnDisplayInfo name = new DBColumnDisplayInfo("colname", "varchar", "列名");
		name.setUppercase(true);
		cols.add(name);
		cols.add(new DBColumnDisplayInfo("qty", "number", "数量"));
		DBColumnDisplayInfo type = new DBColumnDisplayInfo("coltype", "varchar", "类型");
		type.setEditcomptype("combobox");
		type.addComboxBoxItem("number", "数字");
		type.addComboxBoxItem("date", "日期");
		cols.add(type);
		DBColumnDisplayInfo flag = new DBColumnDisplayInfo("calcsum", "number", "合计");
		flag.setEditcomptype("checkbox");
		cols.add(flag);
		DBTableModel dm = new DBTableModel(cols);
		dm.addRecord(new RecordTrunk(new Vector<String>(Arrays.asList("", "a", "5", "number", "0"))));
		dm.addRecord(new RecordTrunk(new Vector<String>(Arrays.asList("", "b", "7", "number", "0"))));
		Sumdbmodel sm = new Sumdbmodel(dm, new Vector<String>(Arrays.asList("qty")));
		// The anonymous subclass appends row:column on each onitemchanged call, so the expected
		// string also fixes the order of the calls.
		CEditableTable table = new CEditableTable(sm) {
			protected void onitemchanged(int row, String colname) {
				changed += row + ":" + colname + ";";
			}
		};
		// Two data rows plus the totals row; the total is 5+7=12.
		assertEquals(3, table.getRowCount());
		assertEquals("12", sm.getItemValue(2, "qty"));

		assertTrue(table.editCellAt(0, "colname"));
		((JTextField) name.getEditComponent()).setText("abc");
		table.stopEdit();
		// The uppercase flag turns abc into ABC, and only row 0 becomes modified (status 2).
		assertEquals("ABC", dm.getItemValue(0, "colname"));
		assertEquals(2, dm.getdbStatus(0));
		assertEquals(0, dm.getdbStatus(1));

		assertTrue(table.editCellAt(1, "qty"));
		((JTextField) dm.getColumninfo("qty").getEditComponent()).setText("10");
		table.stopEdit();
		// Row 1's qty goes from 7 to 10, so the total becomes 5+10=15.
		assertEquals("15", sm.getItemValue(2, "qty"));

		assertTrue(table.editCellAt(1, "coltype"));
		((CComboBox) type.getEditComponent()).setSelectedIndex(1);
		assertFalse("choosing an item ends the edit", table.isEditing());
		assertEquals("date", dm.getItemValue(1, "coltype"));
		assertEquals("日期", type.getDisplayvalue("date"));

		assertTrue(table.editCellAt(1, "calcsum"));
		((JCheckBox) flag.getEditComponent()).doClick();
		assertEquals("1", dm.getItemValue(1, "calcsum"));
		assertEquals("0:colname;1:qty;1:coltype;1:calcsum;", changed);

		// The totals row and column 0, the line number, refuse editing; selecting the totals row
		// leaves no row selected, and a read-only table refuses every cell.
		assertFalse("totals row", table.editCellAt(2, "qty"));
		assertFalse("line number", table.editCellAt(0, 0));
		table.setRow(2);
		assertEquals(-1, table.getRow());
		table.setReadonly(true);
		assertFalse(table.editCellAt(0, "qty"));
	}
}
