/*
 * Checks LargeselectHelper.readModel on a deflate-compressed large-query file (a zero-row header
 * model followed by rows), and DBHelper.addWheres adding a condition to SQL.
 */
package com.callebex.np.util;

import static org.junit.Assert.assertEquals;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DBHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class LargeselectHelperTest {

	/** 大数据量查询文件:0行表头后接各行直到文件尾,取得的块拼起来再解压读出 */
	@Test
	public void readsLargequeryFile() throws Exception {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("goodsid", "number", "goodsid"));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DeflaterOutputStream os = new DeflaterOutputStream(file);
		new DBTableModel(cols).writeData(os);
		for (int i = 0; i < 3; i++)
			new RecordTrunk(new Vector<String>(Arrays.asList(String.valueOf(i)))).writeData(os);
		// finish completes the deflate stream before its bytes are taken.
		os.finish();
		DBTableModel m = LargeselectHelper.readModel(file.toByteArray());
		assertEquals(3, m.getRowCount());
		// Column names match regardless of case; loaded rows are unchanged, status 0.
		assertEquals("2", m.getItemValue(2, "GOODSID"));
		assertEquals(0, m.getdbStatus(2));
	}

	@Test
	public void addWheresKeepsOrderbyAndGroupsOldCondition() {
		// The old where clause is wrapped in parentheses and order by stays last; with no where,
		// one is put before group by; a where inside a subquery is not taken as the outer one.
		assertEquals("select a from t where (x=1 or y=2) and (z=3) order by a",
				DBHelper.addWheres("select a from t where x=1 or y=2 order by a", "z=3"));
		assertEquals("select a from t where z=3 group by a",
				DBHelper.addWheres("select a from t group by a", "z=3"));
		assertEquals("select a from (select b from u where b>0) v where z=3",
				DBHelper.addWheres("select a from (select b from u where b>0) v", "z=3"));
	}
}
