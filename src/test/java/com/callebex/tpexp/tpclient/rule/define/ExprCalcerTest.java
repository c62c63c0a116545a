/*
 * Checks ExprCalcer evaluation. Arithmetic results print without trailing zeros, comparisons and
 * logic return "1" or "0", and an incomplete expression throws. ${column} references are read from
 * the given row of a DBTableModel, and a null model is enough when no column is referenced.
 */
package com.callebex.tpexp.tpclient.rule.define;

import static org.junit.Assert.*;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

import org.junit.Test;

public class ExprCalcerTest {

	@Test
	public void arithmeticComparisonLogic() throws Exception {
		ExprCalcer c = new ExprCalcer(null);
		assertEquals("3", c.calc(0, "1+2"));
		// "7/2" gives "3.5", so division is not integer division, and "2.5*4" gives "10", not
		// "10.0".
		assertEquals("3.5", c.calc(0, "7/2"));
		assertEquals("20", c.calc(0, "(2+3)*4"));
		assertEquals("10", c.calc(0, "2.5*4"));
		assertEquals("1", c.calc(0, "120.5>100"));
		assertEquals("0", c.calc(0, "3<=2"));
		assertEquals("0", c.calc(0, "1==1 && 2>3"));
		assertEquals("1", c.calc(0, "1>2 || !(0>1)"));
		try {
			// An incomplete expression must throw, and any Exception type is accepted.
			c.calc(0, "1+");
			fail();
		} catch (Exception e) {
		}
	}

	@Test
	public void columnValuesOfTheRow() throws Exception {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("qty", "number"));
		cols.add(new DBColumnDisplayInfo("price", "number"));
		DBTableModel dm = new DBTableModel(cols);
		dm.appendRow();
		dm.appendRow();
		dm.setItemValue(1, "qty", "4");
		dm.setItemValue(1, "price", "2.5");
		// Values come from the row index passed in, which is row 1, not the empty row 0: 4*2.5
		// gives "10".
		assertEquals("10", new ExprCalcer(dm).calc(1, "${qty}*${price}"));
	}
}
