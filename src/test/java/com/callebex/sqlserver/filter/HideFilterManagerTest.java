/*
 * Checks on PostgreSQL that selects drop rows whose goods or supplier ids are in the hide tables
 * when the user's account set has datahideflag '1'. setUp creates the tables if missing, inserts
 * account set 990001 with the flag, hides goods 2 and supplier 30, and registers a ServerContext
 * carrying that account set. tearDown releases the context and rolls everything back.
 * HideFilterManager.instance is cleared in both so no cached manager carries over between tests.
 */
package com.callebex.sqlserver.filter;

import static org.junit.Assert.assertEquals;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.ServerContext;
import com.callebex.sqlserver.PgTestDb;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 账套datahideflag=1时隐藏t_sys_hide_goods/t_sys_hide_supply中的商品和供应商(PostgreSQL)
 */
public class HideFilterManagerTest {
	static final String ACCSET = "990001";
	Connection con;

	@Before
	public void setUp() throws Exception {
		// Makes SqlExecHelper and the filter use the PostgreSQL dialect.
		SqlapiFactory.defaultdb = SqlapiFactory.POSTGRESQL;
		HideFilterManager.instance = null;
		con = PgTestDb.open();
		// Of the rows (1,10,a), (2,20,b) and (3,30,c), row 2 is hidden by goods id and row 3 by
		// supplier 30, which leaves only 'a'.
		PgTestDb.exec(con, "create table if not exists t_sys_accountset(accountsetid numeric primary key)",
				"alter table t_sys_accountset add column if not exists datahideflag varchar(1)",
				"create table if not exists t_sys_hide_goods(goodsid numeric)",
				"create table if not exists t_sys_hide_supply(supplyid numeric)",
				"insert into t_sys_accountset(accountsetid,datahideflag) values(" + ACCSET + ",'1')",
				"insert into t_sys_hide_goods values(2)", "insert into t_sys_hide_supply values(30)",
				"create table sqltest_goods(goodsid numeric, supplyid numeric, name varchar(10))",
				"insert into sqltest_goods values(1,10,'a'),(2,20,'b'),(3,30,'c')");
		TUserinfo ui = new TUserinfo();
		ui.setAccountsetid(ACCSET);
		ServerContext ctx = new ServerContext("test");
		ctx.setUserinfo(ui);
		// doSelect receives no account set, so account set 990001 reaches it only through this
		// registered context.
		ServerContext.regServercontext(ctx);
	}

	@After
	public void tearDown() throws Exception {
		ServerContext.releaseServercontext();
		HideFilterManager.instance = null;
		con.rollback();
		con.close();
	}

	@Test
	public void filterSelectHidesRowsAndKeepsCallersSelect() throws Exception {
		SqlSelect sel = new SqlSelect("sqltest_goods g");
		sel.column("g.name").orderAsc("g.name");
		// Runs twice to show that reusing the same SqlSelect still yields exactly one row.
		for (int i = 0; i < 2; i++) {
			DBTableModel m = SqlExecHelper.doSelect(con, sel);
			assertEquals(1, m.getRowCount());
			assertEquals("a", m.getItemValue(0, "name"));
		}
		// The hide conditions must not be added to the caller's where object, so existsubs stays
		// empty after both runs.
		assertEquals(0, sel.where.existsubs.size());
		// 有or子条件时隐藏条件对每一项都成立
		sel = new SqlSelect("sqltest_goods g").column("g.name").where("g.goodsid", "=", "2", 0);
		sel.where.addSubcond(new SqlWhereORsubcond("g.goodsid", "=", "1", 0));
		assertEquals(1, SqlExecHelper.doSelect(con, sel).getRowCount());
	}

	/**
	 * The timeout guards against filterHovsql never returning on a nested union query.
	 */
	@Test(timeout = 10000)
	public void filterHovsqlEnds() throws Exception {
		// The union of the table with itself yields goodsid 1, 2 and 3. After filtering, the
		// single expected row holds 1.
		String sql = HideFilterManager.getInstance().filterHovsql(con, "select * from (select g.goodsid from sqltest_goods g"
				+ " union select h.goodsid from sqltest_goods h) t order by coalesce(t.goodsid,0)", ACCSET);
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			assertEquals(1, rs.getInt(1));
			assertEquals(false, rs.next());
		}
	}
}
