/*
 * Checks the SQL text that the Oracle and SQL Server dialects produce, without a database, by
 * passing a null connection to each exec call. dryrun attaches a log4j appender that collects
 * every message the dialect class logs. runAll issues one select, insert, update and delete, and
 * each test compares the four collected messages in order. The expectations show how the value
 * types render: type 2 becomes to_date on Oracle and a plain placeholder on SQL Server, and type 4
 * with an empty value becomes the current-date function with nothing bound.
 */
package com.callebex.sqlserver.sqlgen;

import static org.junit.Assert.assertEquals;

import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * Oracle和SQL Server只查生成的SQL：连接为null时只记日志不执行
 */
public class DialectSqlTextTest {
	/**
	 * A fresh test instance means a fresh list, so each test sees only the messages from its own
	 * run.
	 */
	final List<String> logged = new ArrayList<String>();

	private SqlapiIF dryrun(String db, Class<?> logclass) {
		Category c = Category.getInstance(logclass);
		// DEBUG level makes the dialect's SQL log be emitted whatever level is configured
		// elsewhere.
		c.setLevel(Level.DEBUG);
		c.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				logged.add(String.valueOf(e.getMessage()));
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		// The returned api is not tied to the category. logclass must be the class that logs for
		// db, or nothing is collected.
		return SqlapiFactory.getSqlapi(db);
	}

	private void runAll(SqlapiIF api) throws Exception {
		SqlSelect sel = new SqlSelect("t_goods g");
		sel.columns(new String[] { "substr(g.name,1,2) s", "substring(g.name,1,2) s2", "g.maxlength", "length(g.name) l", "g.length" });
		// nvl, substr and length are calls to rewrite, while substring, g.maxlength and g.length
		// must stay as written.
		sel.where("nvl(g.qty,0)", ">", "1", 0).where("g.createdate", ">=", "2018-01-02", 2).orderAsc("g.goodsid");
		sel.otherwheres = "g.qty < 9";
		// For update renders as a trailing "for update" on Oracle and as WITH(UPDLOCK) after the
		// table on SQL Server.
		sel.setForupdate(true);
		// With a null connection, execSelect returns null instead of a model.
		assertEquals(null, api.execSelect(null, sel));
		api.execInsert(null, new SqlInsert().table("t_goods").columnvalue("goodsid", "7", 0)
				.columnvalue("name", "x", 1).columnvalue("createdate", "", 4));
		api.execUpdate(null, new SqlUpdate().table("t_goods").columnaddvalue("qty", "2", 0)
				.columnvalue("createdate", "2018-01-02 03:04:05", 2).where("goodsid", "=", "7", 0));
		api.execDelete(null, new SqlDelete().table("t_goods").where("goodsid", "=", "7", 0));
	}

	@Test
	public void oracleText() throws Exception {
		// Bind lists hold only the ? values, so the insert binds 7 and x, and createdate becomes
		// sysdate.
		runAll(dryrun(SqlapiFactory.ORACLE, OracleSqlapi.class));
		assertEquals(Arrays.asList(
				"\n执行SQL:select substr(g.name,1,2) s,substring(g.name,1,2) s2,g.maxlength,length(g.name) l,g.length\nfrom t_goods g"
						+ "\nwhere (nvl(g.qty,0) > ?\nand g.createdate >= to_date(?,'yyyy-mm-dd')) and (g.qty < 9)\norder by g.goodsid asc\nfor update"
						+ "\nbindvalues:[1, 2018-01-02]",
				"\n执行SQL:insert into t_goods(goodsid,name,createdate)values(?,?,sysdate)\nbindvalues:[7, x]",
				"\n执行SQL:update t_goods set \nqty=nvl(qty,0)+?,createdate=to_date(?,'yyyy-mm-dd hh24:mi:ss')\nwhere goodsid = ?"
						+ "\nbindvalues:[2, 2018-01-02 03:04:05, 7]",
				"\n执行SQL: delete t_goods\nwhere goodsid = ?\nbindvalues:[7]"), logged);
	}

	@Test
	public void sqlserverText() throws Exception {
		// Same statements as the Oracle case. Here nvl becomes ISNULL and dates are bound as-is.
		runAll(dryrun(SqlapiFactory.SQLSERVER, SqlServerSqlapi.class));
		// 只换函数调用：substring、maxlength和列length不变
		assertEquals(Arrays.asList(
				"\n执行SQL:select SUBSTRING(g.name,1,2) s,substring(g.name,1,2) s2,g.maxlength,LEN(g.name) l,g.length\nfrom t_goods g"
						+ "\nWITH(UPDLOCK)\nwhere (ISNULL(g.qty,0) > ?\nand g.createdate >= ?) and (g.qty < 9)\norder by g.goodsid asc"
						+ "\nbindvalues:[1, 2018-01-02]",
				"\n执行SQL:insert into t_goods(goodsid,name,createdate)values(?,?,GETDATE())\nbindvalues:[7, x]",
				"\n执行SQL:update t_goods set \nqty=ISNULL(qty,0)+?,createdate=?\nwhere goodsid = ?"
						+ "\nbindvalues:[2, 2018-01-02 03:04:05, 7]",
				"\n执行SQL: delete t_goods\nwhere goodsid = ?\nbindvalues:[7]"), logged);
	}
}
