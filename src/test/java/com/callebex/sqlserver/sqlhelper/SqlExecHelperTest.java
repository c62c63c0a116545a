/*
 * Checks that doSelectToFile writes a select larger than one batch as consecutive data segments.
 * With filebatchrows set to 2, five rows become segments of 2, 2 and 1. The file is read back by
 * calling readData on one DBTableModel until hasmore is false, and the stream must end right after
 * the last segment.
 */
package com.callebex.sqlserver.sqlhelper;

import static org.junit.Assert.assertEquals;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.PgTestDb;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class SqlExecHelperTest {
	@Test
	public void doSelectToFileKeepsAllBatches() throws Exception {
		SqlapiFactory.defaultdb = SqlapiFactory.POSTGRESQL;
		File f = File.createTempFile("sqltest", ".dat");
		// filebatchrows is static, so its original value is restored in finally for other tests.
		int batchrows = SqlExecHelper.filebatchrows;
		try (Connection con = PgTestDb.open()) {
			PgTestDb.exec(con, "create temp table sqltest_file as select generate_series(1,5) n");
			SqlExecHelper.filebatchrows = 2;
			SqlExecHelper.doSelectToFile(con, new SqlSelect("sqltest_file").column("n").orderAsc("n"), f);
			// Rollback drops the temp table, but the file has already been written.
			con.rollback();
		} finally {
			SqlExecHelper.filebatchrows = batchrows;
		}
		// 每批一段V2数据，段尾hasmore为真时后面还有一段
		List<String> rows = new ArrayList<String>();
		int parts = 0;
		try (InputStream in = new FileInputStream(f)) {
			DBTableModel m = new DBTableModel(new Vector());
			do {
				m.readData(in);
				parts++;
				for (int i = 0; i < m.getRowCount(); i++) {
					rows.add(m.getItemValue(i, "n"));
				}
			} while (m.hasmore());
			// -1 shows that no bytes follow the segment whose hasmore is false.
			assertEquals(-1, in.read());
		} finally {
			f.delete();
		}
		assertEquals(3, parts);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), rows);
	}
}
