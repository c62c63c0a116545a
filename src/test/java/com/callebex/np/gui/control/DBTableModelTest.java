/*
 * Exercises DBTableModel directly. It covers row status codes (0 unchanged, 1 new, 2 modified, any
 * other value set by setdbStatus), original values kept beside edits, deletion, multi-key sorting
 * with numeric compare, search and index lookup, and Sumdbmodel totals. It also covers three
 * stream layouts: the full model, a large-query file of a header model followed by bare rows, and
 * the V2 head, body and tail layout.
 */
package com.callebex.np.gui.control;

import static org.junit.Assert.*;

import com.callebex.np.communicate.RecordTrunk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class DBTableModelTest {

	/**
	 * id is the primary key; qty is built without a display name.
	 */
	static DBTableModel model() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo id = new DBColumnDisplayInfo("id", "number", "编号");
		id.setIspk(true);
		cols.add(id);
		cols.add(new DBColumnDisplayInfo("name", "varchar", "名称"));
		cols.add(new DBColumnDisplayInfo("qty", "number"));
		return new DBTableModel(cols);
	}

	static DBTableModel loaded(String[][] data) {
		DBTableModel dm = model();
		for (String[] r : data)
			dm.addRecord(new RecordTrunk(new Vector<String>(Arrays.asList(r))));
		return dm;
	}

	@Test
	public void rowStatus() {
		DBTableModel dm = loaded(new String[][] { { "1", "a", "5" }, { "2", "b", "7" } });
		assertEquals(0, dm.getdbStatus(0));
		// Column names match regardless of case, and writing the value already there leaves status
		// 0.
		dm.setItemValue(0, "NAME", "a");
		assertEquals("same value leaves the row unchanged", 0, dm.getdbStatus(0));
		dm.setItemValue(0, "name", "x");
		assertEquals(2, dm.getdbStatus(0));
		assertTrue(dm.isColumnmodified(0, "name"));
		assertFalse(dm.isColumnmodified(0, "qty"));
		// The original database value stays at index 1 of the record while the item value is x.
		assertEquals("a", dm.getRecordThunk(0).getdbValues().get(1));

		dm.appendRow();
		assertEquals(1, dm.getdbStatus(2));
		// appendRow adds a row with status 1 and empty strings; editing it keeps status 1.
		assertEquals("", dm.getItemValue(2, "name"));
		dm.setItemValue(2, "name", "c");
		assertEquals("a new row stays new", 1, dm.getdbStatus(2));

		dm.setdbStatus(1, 3);
		assertEquals(3, dm.getdbStatus(1));

		// Status 0 also clears the per-column modified flags.
		dm.setdbStatus(0, 0);
		assertFalse("clean again after status 0", dm.isColumnmodified(0, "name"));

		dm.getRecordThunk(1).setDbdeleted(1);
		// clearDeleted drops rows whose record is flagged deleted, so the c row moves from index 2
		// to 1.
		dm.clearDeleted();
		assertEquals(2, dm.getRowCount());
		assertEquals("c", dm.getItemValue(1, "name"));
	}

	@Test
	public void dbValueLoad() {
		RecordTrunk r = new RecordTrunk(3);
		r.setDbstatus(0);
		r.setdbValueAt(1, "v");
		DBTableModel dm = model();
		// A record with only its database value set reads that value and counts as unmodified.
		dm.addRecord(r);
		assertEquals("v", dm.getItemValue(0, "name"));
		assertFalse(dm.isColumnmodified(0, "name"));
		assertEquals(-1, dm.getColumnindex("nosuch"));
		assertEquals(null, dm.getItemValueWithoutformat(0, "nosuch"));
	}

	@Test
	public void sortMultiKeyAndNumbers() throws Exception {
		DBTableModel dm = loaded(new String[][] { { "10", "b", "1" }, { "9", "a", "2" }, { "2", "b", "3" },
				{ "", "a", "4" } });
		// The number column compares by value, empty first: ids '',2,9,10 give qty 4,3,2,1.
		dm.sort("id:asc");
		assertEquals("numbers compare by value, empty first", "4,3,2,1", col(dm, "qty"));
		// name descending, then id ascending: the b rows with ids 2,10 give 3,1, and the a rows
		// with ids '',9 give 4,2.
		dm.sort("name:desc:id:asc");
		assertEquals("3,1,4,2", col(dm, "qty"));
		try {
			// An unknown sort column must throw.
			dm.sort("nosuch:asc");
			fail();
		} catch (Exception e) {
		}
	}

	static String col(DBTableModel dm, String c) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dm.getRowCount(); i++)
			sb.append(i > 0 ? "," : "").append(dm.getItemValue(i, c));
		return sb.toString();
	}

	@Test
	public void searchAndIndex() {
		DBTableModel dm = loaded(new String[][] { { "1", "a", "5" }, { "2", "b", "7" }, { "3", "a", "9" } });
		// searchColumnvalue returns the first matching row, or -1.
		assertEquals(1, dm.searchColumnvalue("name", "b"));
		assertEquals(-1, dm.searchColumnvalue("name", "z"));
		assertNull("no index yet", dm.searchByindex(new String[] { "a" }));
		String[] ic = { "name" };
		dm.createIndex(ic);
		// Once createIndex has run, a lookup returns every matching row in order; no match gives
		// null.
		assertArrayEquals(new int[] { 0, 2 }, dm.searchByindex(new String[] { "a" }));
		assertNull(dm.searchByindex(new String[] { "z" }));
		dm.appendRow();
		dm.setItemValue(3, "name", "z");
		// Called with the appended row's index, the index then finds that row.
		dm.createIndex(ic, 3);
		assertArrayEquals(new int[] { 3 }, dm.searchByindex(new String[] { "z" }));
	}

	@Test
	public void sumdbmodelTotals() {
		DBTableModel dm = loaded(new String[][] { { "1", "a", "1.5" }, { "2", "b", "" }, { "3", "c", "2.25" } });
		Sumdbmodel plain = new Sumdbmodel(dm);
		assertEquals("no totals row without sum columns", 3, plain.getRowCount());
		Sumdbmodel sm = new Sumdbmodel(dm, new Vector<String>(Arrays.asList("qty")));
		assertEquals(4, sm.getRowCount());
		// 1.5 + 2.25 = 3.75; the empty qty adds nothing, and columns that are not summed show
		// empty in the totals row.
		assertEquals("3.75", sm.getValueAt(3, 2));
		assertEquals("", sm.getItemValue(3, "name"));
		assertFalse(sm.isCellEditable(3, 2));
		// Column index 1 is name; edits pass through to the inner model.
		sm.setValueAt("x", 0, 1);
		assertEquals("edits reach the inner model", "x", dm.getItemValue(0, "name"));
		dm.appendRow();
		dm.setItemValue(3, "qty", "1");
		// The totals row moves to index 4 and includes the new 1.
		assertEquals("reads the inner model live", "4.75", sm.getValueAt(4, 2));
		assertSame(dm, sm.getDbmodel());
	}

	@Test
	public void writeReadRoundTrip() throws Exception {
		// The null name must survive writing and reading as null, not as an empty string.
		DBTableModel dm = loaded(new String[][] { { "1", "甲", "5" }, { "2", null, "7" } });
		dm.setItemValue(0, "name", "乙");
		dm.appendRow();
		dm.setItemValue(2, "id", "3");
		dm.setHasmore(true);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		dm.writeData(bo);

		// A null column list works here because readData restores the columns, key flag, display
		// names and types from the stream.
		DBTableModel rd = new DBTableModel(null);
		rd.readData(new ByteArrayInputStream(bo.toByteArray()));
		assertEquals(3, rd.getColumnCount());
		assertTrue(rd.getDBColumnDisplayInfo("id").isIspk());
		assertEquals("编号", rd.getColumnName(0));
		assertEquals("number", rd.getColumnDBType(2));
		assertTrue(rd.hasmore());
		assertEquals(3, rd.getRowCount());
		assertEquals("乙", rd.getItemValue(0, "name"));
		// Row statuses 2, 0 and 1 and the modified flag are carried through the stream.
		assertEquals(2, rd.getdbStatus(0));
		assertTrue(rd.isColumnmodified(0, "name"));
		assertNull(rd.getItemValueWithoutformat(1, "name"));
		assertEquals(0, rd.getdbStatus(1));
		assertEquals(1, rd.getdbStatus(2));
	}

	@Test
	public void largequeryAndV2Files() throws Exception {
		// large-query file: an empty model's writeData, then RecordTrunk rows up to the end
		DBTableModel head = model();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		head.writeData(bo);
		for (int i = 0; i < 3; i++)
			new RecordTrunk(new Vector<String>(Arrays.asList("" + i, "n" + i, "1"))).writeData(bo);
		InputStream in = new ByteArrayInputStream(bo.toByteArray());
		DBTableModel rd = new DBTableModel(null);
		rd.readData(in);
		try {
			while (true) {
				// Rows are read one at a time after the header model until EOFException marks the
				// end of the file.
				RecordTrunk r = new RecordTrunk(0);
				r.readData(in);
				rd.appendRecord(r);
			}
		} catch (EOFException e) {
		}
		assertEquals("0,1,2", col(rd, "id"));

		// V2 file: head, body per batch, tail
		bo.reset();
		DBTableModel dm = model();
		dm.writeDataHeadV2(bo, 10);
		for (int i = 0; i < 2; i++) {
			dm.appendRecord(new RecordTrunk(new Vector<String>(Arrays.asList("" + i, "", ""))));
			// Each batch is written as a body, and clearAll empties the model before the next one,
			// so the file holds row 0, then row 1.
			dm.writeDataBodyV2(bo);
			dm.clearAll();
		}
		dm.setHasmore(true);
		// hasmore is set before the tail and reads back true.
		dm.writeDataTail(bo);
		rd.readData(new ByteArrayInputStream(bo.toByteArray()));
		assertEquals("0,1", col(rd, "id"));
		assertTrue(rd.hasmore());
	}
}
