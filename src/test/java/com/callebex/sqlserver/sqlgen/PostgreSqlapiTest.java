/*
 * Runs the PostgreSQL dialect against a real database. setUp creates table sqltest_pg and sequence
 * sqltest_pg_seq on an uncommitted connection, and tearDown rolls them back. Tests cover insert,
 * update and delete with typed values, Oracle-style nvl and sysdate in queries, saving a
 * DBTableModel with modified, deleted and new rows, and passing read errors out of a result-set
 * export. selectAll is the shared read-back, ordered by tid.
 */
package com.callebex.sqlserver.sqlgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.PgTestDb;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlObjectBuilderFactory;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PostgreSqlapiTest {
	Connection con;
	SqlapiIF api;

	@Before
	public void setUp() throws Exception {
		SqlapiFactory.defaultdb = SqlapiFactory.POSTGRESQL;
		// getDefault follows defaultdb, so defaultdb must be set first.
		api = SqlapiFactory.getDefault();
		con = PgTestDb.open();
		// The sequence is created fresh for each test, so the first value drawn is 1, which the
		// tid assertions rely on.
		PgTestDb.exec(con, "create table sqltest_pg(tid numeric primary key, memo varchar(10), createdate timestamp)",
				"create sequence sqltest_pg_seq");
	}

	@After
	public void tearDown() throws Exception {
		con.rollback();
		con.close();
	}

	private DBTableModel selectAll() throws Exception {
		SqlSelect sel = new SqlSelect("sqltest_pg");
		// nvl(memo,'-') shows a NULL memo as '-', which tells a stored NULL apart from text.
		sel.columns(new String[] { "tid", "nvl(memo,'-') memo", "createdate" }).orderAsc("tid");
		// Every row inserted here has a past date, so this filter keeps them all.
		sel.otherwheres = "createdate < sysdate"; // Oracle写法经PostgresqlHelper转换
		return SqlExecHelper.doSelect(con, sel);
	}

	@Test
	public void insertUpdateDeleteSelect() throws Exception {
		// Type 3 treats the value as a sequence name, so tid becomes 1. The quote in "it's" must
		// round-trip unchanged, and type 2 "2018-01-02" reads back as midnight.
		api.execInsert(con, new SqlInsert().table("sqltest_pg").columnvalue("tid", "sqltest_pg_seq", 3)
				.columnvalue("memo", "it's", 1).columnvalue("createdate", "2018-01-02", 2));
		// The empty type-1 memo is stored as NULL. The empty type-4 createdate is filled on insert
		// and then replaced by the update below.
		api.execInsert(con, new SqlInsert().table("sqltest_pg").columnvalue("tid", "50", 0)
				.columnvalue("memo", "", 1).columnvalue("createdate", "", 4));
		api.execUpdate(con, new SqlUpdate().table("sqltest_pg").columnvalue("createdate", "2019-05-06 07:08:09", 2)
				.where("tid", "=", "50", 0));
		// Ordered by tid, the rows come back as 1 and then 50.
		DBTableModel m = selectAll();
		assertEquals(2, m.getRowCount());
		assertEquals("1", m.getItemValue(0, "tid"));
		assertEquals("it's", m.getItemValue(0, "memo"));
		assertEquals("2018-01-02 00:00:00", m.getItemValue(0, "createdate"));
		assertEquals("-", m.getItemValue(1, "memo")); // 空串按NULL存
		assertEquals("2019-05-06 07:08:09", m.getItemValue(1, "createdate"));

		// Deleting by the quoted memo removes tid 1, which leaves only 50.
		api.execDelete(con, new SqlDelete().table("sqltest_pg").where("memo", "=", "it's", 1));
		m = selectAll();
		assertEquals(1, m.getRowCount());
		assertEquals("50", m.getItemValue(0, "tid"));
	}

	@Test
	public void sysdateCondition() throws Exception {
		// Row 1 is in the past and row 2 far in the future, so createdate <= sysdate keeps only
		// 'past'.
		PgTestDb.exec(con, "insert into sqltest_pg values(1,'past','2018-01-01'),(2,'future','2999-01-01')");
		SqlSelect sel = new SqlSelect("sqltest_pg");
		sel.column("memo");
		sel.where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCondSysDate("createdate", "<="));
		DBTableModel m = SqlExecHelper.doSelect(con, sel);
		assertEquals(1, m.getRowCount());
		assertEquals("past", m.getItemValue(0, "memo"));

		// OR条件和附加条件同在：附加条件对整个where成立
		sel = new SqlSelect("sqltest_pg").column("memo").where("tid", "=", "2", 0);
		sel.where.addSubcond(new SqlWhereORsubcond("tid", "=", "1", 0));
		sel.otherwheres = "createdate < sysdate";
		m = SqlExecHelper.doSelect(con, sel);
		assertEquals(1, m.getRowCount());
		assertEquals("past", m.getItemValue(0, "memo"));
	}

	@Test
	public void saveDbmodel() throws Exception {
		PgTestDb.exec(con, "insert into sqltest_pg values(101,'one','2018-01-01'),(102,'two','2018-01-02')");
		DBTableModel m = selectAll();
		// Marking tid as the key and naming its sequence lets saveDbmodel give the appended row a
		// key from sqltest_pg_seq.
		m.getColumninfo("tid").setIspk(true);
		m.getColumninfo("tid").setSeqname("sqltest_pg_seq");
		m.setItemValue(0, "memo", "ONE");
		// Status 3 marks row 1 (tid 102) for deletion.
		m.setdbStatus(1, 3);
		m.appendRow();
		m.setItemValue(2, "memo", "new");
		m.setItemValue(2, "createdate", "2018-03-04");
		ResultCommand rc = api.saveDbmodel(con, m, "sqltest_pg", "sqltest_pg");
		assertEquals(0, rc.getResult());
		assertEquals(3, rc.getLineresults().size());
		assertEquals(1, rc.getLineresults().get(1).getDbdeleted());

		DBTableModel after = selectAll();
		// 101 was updated, 102 was deleted, and the new row got tid 1, so ordering by tid puts the
		// new row first.
		assertEquals(2, after.getRowCount());
		assertEquals("1", after.getItemValue(0, "tid")); // 新行的主键取自序列
		assertEquals("new", after.getItemValue(0, "memo"));
		assertEquals("2018-03-04 00:00:00", after.getItemValue(0, "createdate"));
		assertEquals("ONE", after.getItemValue(1, "memo"));

		// 一行成功一行失败(memo超长)：部分成功，失败行带错误信息
		after.setItemValue(1, "memo", "uno");
		after.appendRow();
		after.setItemValue(2, "memo", "much too long");
		rc = api.saveDbmodel(con, after, "sqltest_pg", null);
		assertEquals(2, rc.getResult());
		assertTrue(rc.getMessage(), rc.getMessage().startsWith("部分成功:"));
		assertEquals(3, rc.getLineresults().size());
	}

	@Test
	public void createFileFromRSReportsReadError() throws Exception {
		File f = File.createTempFile("sqltest", ".dat");
		try (Statement st = con.createStatement()) {
			// Rows are fetched one at a time, and n=2 divides by zero, so the error appears while
			// rows are being read for the export.
			st.setFetchSize(1); // 第2行取数时出错
			ResultSet rs = st.executeQuery("select 1/(2-n) from generate_series(1,3) n");
			api.createFileFromRS(rs, 0, 10, f);
			// Reached only if createFileFromRS returns without throwing.
			fail("导出出错应抛出异常");
		} catch (SQLException e) {
			// 取数出错传给调用者
		} finally {
			// The temp file is removed whether or not the export threw.
			f.delete();
		}
	}
}
