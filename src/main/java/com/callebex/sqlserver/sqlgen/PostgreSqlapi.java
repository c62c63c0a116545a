/*
 * Turns query-description objects (select, join select, insert, update, delete) into PostgreSQL
 * SQL text with a matching list of bind values, and runs them on a given JDBC connection. It also
 * writes a table model's edited rows back to a table and turns result sets into table models or
 * files. Each builder appends text to a buffer and adds each "?" value to a Vector in the same
 * left-to-right order, so the bind list stays aligned with the placeholders. buildWhere and its
 * helpers are shared by select, delete and update, and they recurse into sub-selects with the same
 * Vector. saveDbmodel drives saveRecord row by row, choosing insert, update or delete from each
 * record's dbstatus, and re-reads the saved row when a view name is given.
 */
package com.callebex.sqlserver.sqlgen;

import com.callebex.ndbi.postgresql.PostgresqlHelper;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.sqlserver.filter.HideFilterManager;
import com.callebex.sqlserver.sqlapi.ResultSetWrap;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlSelectColumn;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnAddvalue;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnMultivalue;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhere;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereInValue;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlWherevalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * The class holds no instance fields; all statement state lives in locals and in the buffers and
 * Vectors passed between the private builders, and only the static logger is shared.
 */
public class PostgreSqlapi implements SqlapiIF {
	static Category logger = Category.getInstance(PostgreSqlapi.class);
	/**
	 * Saves every row of dbmodel through saveRecord and catches each row's failure, so one bad row
	 * does not stop the rest. The result code is 0 when no row failed (including an empty model),
	 * 2 when some rows succeeded and some failed, and 1 when all failed. Example: 5 rows with 2
	 * failures give result 2, and the message is prefixed with the partial-success text and holds
	 * both error messages. No commit or rollback is issued here.
	 */
	public ResultCommand saveDbmodel(Connection con, DBTableModel dbmodel,
			String tablename, String viewname) throws Exception {
		ResultCommand rc = new ResultCommand();
		int iOk = 0;
		int iFailed = 0;

		Vector displaycolumninfos = dbmodel.getDisplaycolumninfos();
		try {
			for (int i = 0; i < dbmodel.getRowCount(); i++) {
				try {
					RecordTrunk rt = saveRecord(con, tablename, viewname,
							displaycolumninfos, dbmodel, i);
					// A saved row, which may be a refreshed copy from saveRecord, is reported with
					// save result 0 and dbstatus 0.
					rt.setSaveresult(0, "保存成功");
					rt.setDbstatus(0);
					rc.addLineResult(rt);

					iOk++;
				} catch (Exception e) {
					logger.error("保存失败", e);
					// On failure the model's own record, not a copy, is reported with code 1 and
					// the exception text; the text is also appended to the overall message.
					RecordTrunk rt = dbmodel.getRecordThunk(i);
					rt.setSaveresult(1, e.getMessage());
					rc.addLineResult(rt);
					rc.setMessage(rc.getMessage() + e.getMessage());
					iFailed++;
				}

			}
		} catch (Exception e) {
			// Reached only by exceptions thrown outside the per-row try, such as from getRowCount.
			return new ResultCommand(1, e.getMessage());
		}
		// 计算最终保存结果
		if (iFailed == 0) {
			rc.setResult(0);
		} else {
			// iFailed is always greater than 0 in this branch, so the choice depends only on
			// whether any row succeeded.
			if (iFailed > 0 && iOk > 0) {
				rc.setResult(2);
				rc.setMessage("部分成功:" + rc.getMessage());
			} else {
				rc.setResult(1);
				rc.setMessage("失败:" + rc.getMessage());
			}

		}
		return rc;
	}

	/**
	 * Runs a select built from sqlselect after HideFilterManager has had the chance to replace it
	 * with a filtered version. The returned ResultSetWrap holds both the statement and the result
	 * set. When con is null the SQL is only built and logged, and null is returned.
	 */
	public ResultSet execSelect(Connection con, SqlSelect sqlselect)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		Vector bindvalues = new Vector();
		sqlselect = HideFilterManager.getInstance()
				.filterSelect(con, sqlselect);

		// The whole statement text passes through OraColConvert after it is built.
		// PostgreSqlUtils.bindValues then receives that text together with bindvalues, and its
		// result is what gets prepared. No setXxx calls are made on the statement here.
		String sqlstr = PostgresqlHelper.OraColConvert(genSelectSql(sqlselect, sql,
				bindvalues));
		logger.info("\n执行SQL:" + sqlstr + "\nbindvalues:" + bindvalues.toString());
		if (con != null) {
			PreparedStatement pstmt = null;
			try {
				pstmt = con.prepareStatement(PostgreSqlUtils.bindValues(sqlstr,
						bindvalues));
				return new ResultSetWrap(pstmt, pstmt.executeQuery());
			} catch (Exception e) {
				// The statement is closed here only when preparing or executing fails; on success
				// it is handed to the ResultSetWrap.
				if (pstmt != null) {
					pstmt.close();
				}
				logger.error("Error", e);
				throw e;
			}
		}
		return null;
	}

	/**
	 * Appends the select text to sql and fills bindvalues in placeholder order. The structured
	 * where and the raw otherwheres string are each wrapped in parentheses when both exist.
	 * Example: a where of 'a=?' and otherwheres of 'b>1' give 'where (a=?) and (b>1)'. The buffer
	 * is appended to, not cleared.
	 */
	protected String genSelectSql(SqlSelect sqlselect, StringBuffer sql,
			Vector<String> bindvalues) {
		// -------生成查询sql---------
		sql.append("select ");
		// 获取查询字段
		appendColumns(sqlselect.columns, sql);

		sql.append("\nfrom ");
		sql.append(sqlselect.table.tablename);

		String where = buildWhere(sqlselect.where, bindvalues);
		if (where.length() > 0) {
			if (sqlselect.otherwheres.length() > 0) {
				where = "(" + where + ") and (" + sqlselect.otherwheres + ")";
			}
			sql.append("\nwhere " + where);

		} else if (sqlselect.otherwheres.length() > 0) {
			sql.append("\nwhere " + sqlselect.otherwheres);
		}
		// 生成groupby
		String groupby = buildGroupBy(sqlselect.groupcolumns);
		if (groupby.length() > 0) {
			sql.append("\ngroup by " + groupby);
		}
		// 生成orderby
		String orderby = buildOrderBy(sqlselect.ordercolumns);
		if (orderby.length() > 0) {
			sql.append("\norder by " + orderby);
		}
		// The locking clause goes after order by, which is where PostgreSQL's select syntax places
		// it.
		addForUpdate(sqlselect, sql);

		return sql.toString();
	}

	protected void addForUpdate(SqlSelect sqlselect, StringBuffer sql) {
		if (sqlselect.isForupdate()) {
			sql.append("\nfor update");
		}
	}

	/**
	 * Writes each column with a leading comma and then removes the first character. Example: two
	 * columns give 'a asc,b desc'. The direction is appended exactly as stored. An empty vector
	 * yields an empty string, which callers treat as having no order by clause.
	 */
	private String buildOrderBy(Vector ordercolumns) {
		StringBuffer sb = new StringBuffer();
		Enumeration enum1 = ordercolumns.elements();
		while (enum1.hasMoreElements()) {
			SqlOrdercolumn oc = (SqlOrdercolumn) enum1.nextElement();

			sb.append(",").append(oc.colname).append(" ").append(oc.direction);
		}
		if (sb.length() > 0) {
			sb.replace(0, 1, "");
		}
		return sb.toString();
	}

	/**
	 * Uses the same leading-comma technique as buildOrderBy, but writes column names only.
	 */
	private String buildGroupBy(Vector groupcolumns) {
		StringBuffer sb = new StringBuffer();
		Enumeration enum1 = groupcolumns.elements();
		while (enum1.hasMoreElements()) {
			SqlGroupcolumn gc = (SqlGroupcolumn) enum1.nextElement();

			sb.append(",").append(gc.colname);
		}
		if (sb.length() > 0) {
			sb.replace(0, 1, "");
		}
		return sb.toString();
	}

	/**
	 * Joins the parts of a SqlWhere with and, in a fixed order: join conditions, then plain and
	 * grouped subconditions, then in-subqueries, then exists subqueries. Bind values are added in
	 * that same order, so they match the ? marks. A null where yields an empty string.
	 */
	private String buildWhere(SqlWhere where, Vector bindvalues) {
		if (where == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		// --生成连接条件
		Enumeration enum1 = where.joinconds.elements();
		while (enum1.hasMoreElements()) {
			SqlWhereJoincond sw = (SqlWhereJoincond) enum1.nextElement();
			if (sb.length() > 0) {
				sb.append("\nand ");
			}
			System.out.println(sb.toString());
			// Join conditions name columns on both sides and add no bind values.
			sb.append(PostgresqlHelper.OraColConvert(buildJoinCond(sw)));
		}
		// 生成普通子条件
		appendSubconds(where.subconds, bindvalues, sb);
		// 有or子条件时前面的条件整体加括号,后面的子查询条件(如隐藏过滤的not exists)对每一项都成立
		if (where.hasOrsubcond() && where.insubs.size() + where.existsubs.size() > 0)
			sb.insert(0, "(").append(")");
		// 生成包含子查询
		Enumeration enum2 = where.insubs.elements();
		// The parentheses added just above keep an 'or' among the subconditions from swallowing
		// the subquery terms appended here. Example: 'a=?' followed by an or-condition 'b=?', plus
		// one in-subquery, gives '(a=?\nor b=?)\nand c in (...)', so the subquery applies to both
		// alternatives.
		while (enum2.hasMoreElements()) {
			SqlWhereInsub si = (SqlWhereInsub) enum2.nextElement();
			if (sb.length() > 0) {
				sb.append("\nand ");
			}
			sb.append(buildInSub(si, bindvalues));
		}
		// 生成exists相关子查询
		for (SqlWhereExistsub se : where.existsubs) {
			if (sb.length() > 0) {
				sb.append("\nand ");
			}
			// Each exists subquery passes through OraColConvert as a whole, while in-subqueries
			// are appended as built.
			sb.append(PostgresqlHelper.OraColConvert(buildExistsSub(se, bindvalues)));
		}
		return sb.toString();
	}

	/**
	 * Appends each subcondition to sb. The connector is chosen by the condition being added: 'or'
	 * for a SqlWhereORsubcond and 'and' otherwise. Example: A, B (or), C gives 'A\nor B\nand C'
	 * with no parentheses, so SQL precedence groups B with C. A SqlwhereCondgroup is rendered
	 * recursively into its own buffer and then added in parentheses. An empty group adds nothing,
	 * not even a connector.
	 */
	private void appendSubconds(Vector subconds, Vector bindvalues,
			StringBuffer sb) {
		Enumeration enum1 = subconds.elements();
		while (enum1.hasMoreElements()) {
			SqlWheresubcond sh = (SqlWheresubcond) enum1.nextElement();
			if (sh instanceof SqlwhereCondgroup) {
				StringBuffer sb1 = new StringBuffer();
				appendSubconds(((SqlwhereCondgroup) sh).getConds(), bindvalues,
						sb1);
				if (sb1.length() > 0) {
					if (sb.length() > 0) {
						sb.append("\nand ");
					}
					sb.append("(");
					sb.append(sb1.toString());
					sb.append(")");
				}
			} else {
				// The first condition in a buffer gets no connector, so an or-condition placed
				// first reads the same as a plain one.
				if (sb.length() > 0) {
					if (sh instanceof SqlWhereORsubcond) {
						sb.append("\nor ");
					} else {
						sb.append("\nand ");
					}
				}
				sb.append(buildSubcond(sh, bindvalues));
			}
		}
	}

	/**
	 * Renders '[not] exists (select ... from ... where ...)' with the same where and otherwheres
	 * merging as genSelectSql. bindvalues is the caller's Vector, so the subquery's values land
	 * between the outer values in textual order. The sub-select's group by, order by and for
	 * update are not written.
	 */
	private String buildExistsSub(SqlWhereExistsub se, Vector bindvalues) {
		StringBuffer sb = new StringBuffer();
		if (se.isNot()) {
			sb.append(" not ");
		}
		sb.append(" exists (");
		SqlSelect ss = se.getSubSelect();
		sb.append("select ");
		appendColumns(ss.columns, sb);
		sb.append("\nfrom ");
		sb.append(ss.table.tablename);

		String where = buildWhere(ss.where, bindvalues);
		if (where.length() > 0) {
			if (ss.otherwheres.length() > 0) {
				where = "(" + where + ") and (" + ss.otherwheres + ")";
			}
			sb.append("\nwhere " + where);

		} else if (ss.otherwheres.length() > 0) {
			sb.append("\nwhere " + ss.otherwheres);
		}
		sb.append(")");
		return sb.toString();

	}

	/**
	 * When the insub has no sub-select, it falls back to a literal value list. Otherwise it builds
	 * 'col [not] in (select ...)' the same way as buildExistsSub, recursing through buildWhere
	 * with the shared bind vector.
	 */
	private String buildInSub(SqlWhereInsub si, Vector bindvalues) {
		if (!si.isSubSelect()) {
			return buildInValueList(si, bindvalues);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(si.getColumnname());
		if (si.isNot()) {
			sb.append(" not ");
		}
		sb.append(" in (");
		SqlSelect ss = si.getSubSelect();
		sb.append("select ");
		appendColumns(ss.columns, sb);
		sb.append("\nfrom ");
		sb.append(ss.table.tablename);

		String where = buildWhere(ss.where, bindvalues);
		if (where.length() > 0) {
			if (ss.otherwheres.length() > 0) {
				where = "(" + where + ") and (" + ss.otherwheres + ")";
			}
			sb.append("\nwhere " + where);

		} else if (ss.otherwheres.length() > 0) {
			sb.append("\nwhere " + ss.otherwheres);
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Puts getInstr() inside the parentheses as literal text and adds no bind value.
	 */
	private String buildInValueList(SqlWhereInsub si, Vector bindvalues) {
		StringBuffer sb = new StringBuffer();
		sb.append(si.getColumnname());
		if (si.isNot()) {
			sb.append(" not ");
		}
		sb.append(" in (");
		sb.append(si.getInstr());
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Writes 'column op value'. For BETWEEN, matched in any case, a second value from rightvalue1
	 * follows ' and ', so 'x BETWEEN ? and ?' adds two bind values in that order. The whole
	 * fragment then passes through OraColConvert.
	 */
	private String buildSubcond(SqlWheresubcond sh, Vector bindvalues) {
		String sql = "";
		sql += sh.leftcolumn.colname;
		sql += " " + sh.op + " ";

		sql = buildValue(sh.rightvalue, sql, bindvalues);
		if (sh.op.equalsIgnoreCase("BETWEEN")) {
			sql += " and ";
			sql = buildValue(sh.rightvalue1, sql, bindvalues);
		}

		return PostgresqlHelper.OraColConvert(sql);
	}

	/**
	 * Returns sql with the value appended. An in-value list becomes '(?,?,...)' with one bind
	 * value per entry, and adds nothing at all when the list is empty. A column name is written
	 * inline, a date becomes null, to_date or to_timestamp, and any other type becomes a single
	 * '?'.
	 */
	private String buildValue(SqlWherevalue wv, String sql, Vector bindvalues) {
		if (wv instanceof SqlWhereInValue) {
			SqlWhereInValue iv = (SqlWhereInValue) wv;
			StringBuffer sb = new StringBuffer();
			for (String v : iv.values) {
				sb.append(",?");
				bindvalues.add(v);
			}
			if (sb.length() > 0) {
				sb.delete(0, 1);
			}
			if (sb.length() > 0) {
				sql += "(";
				sql += sb.toString();
				sql += ")";
			}

		} else {
			switch (wv.datatype) {
			case SqlWherevalue.COLNAME:

				// Column references go into the text unbound, as in a comparison between two
				// columns.
				sql += wv.value;

				break;

			case SqlWherevalue.DATE:
				// An empty date string becomes SQL null with no bind value, which keeps the bind
				// count equal to the placeholder count. A value of up to 10 characters, such as a
				// yyyy-mm-dd string, is parsed as a date; anything longer is parsed as a timestamp
				// with seconds.
				if (wv.value.length() == 0) {
					sql += "null";
				} else {
					if (wv.value.length() <= 10) {
						sql += "to_date(?,'yyyy-mm-dd')";
						bindvalues.add(wv.value);
					} else {
						sql += "to_timestamp(?,'yyyy-mm-dd hh24:mi:ss')";
						bindvalues.add(wv.value);
					}
				}
				break;
			default:
				sql += "?";
				bindvalues.add(wv.value);
				break;
			}
		}
		return sql;
	}

	/**
	 * Produces 'left=right' from two column names and adds '(+)' after the right column when the
	 * condition is flagged outer. No bind values are involved.
	 */
	private String buildJoinCond(SqlWhereJoincond sw) {
		String sql = "";
		sql += sw.leftcolumn.colname;
		sql += "=";
		sql += sw.rightcolumn.colname;

		if (sw.outjoin) {
			sql += "(+)";
		}
		return sql;
	}

	/**
	 * Writes the select list comma-separated, passing each column name through OraColConvert. i
	 * counts the columns already written, so only the first one has no comma before it.
	 */
	private void appendColumns(Vector columns, StringBuffer sql) {
		int i = 0;
		Enumeration enum1 = columns.elements();
		while (enum1.hasMoreElements()) {
			SqlSelectColumn c = (SqlSelectColumn) enum1.nextElement();
			if (i++ > 0) {
				sql.append(",");
			}
			sql.append(PostgresqlHelper.OraColConvert(c.columnname));
		}
	}

	/**
	 * Works like execSelect but over several tables: appendJoinFrom writes the from clause and the
	 * where, and then group by and order by follow. The text is logged before OraColConvert runs,
	 * so the logged text can differ from what is prepared. A null con returns null after logging.
	 */
	public ResultSet execJoinSelect(Connection con, SqlJoinSelect sqlselect)
			throws Exception {
		sqlselect = HideFilterManager.getInstance().filterJoinSelect(con,
				sqlselect);

		StringBuffer sql = new StringBuffer();
		// -------生成查询sql---------
		sql.append("select ");
		// 获取查询字段
		appendColumns(sqlselect.columns, sql);

		sql.append("\nfrom ");
		Vector bindvalues = new Vector();

		appendJoinFrom(sqlselect, sql, bindvalues);

		// 生成groupby
		String groupby = buildGroupBy(sqlselect.groupcolumns);
		if (groupby.length() > 0) {
			sql.append("\ngroup by " + groupby);
		}
		// 生成orderby
		String orderby = buildOrderBy(sqlselect.ordercolumns);
		if (orderby.length() > 0) {
			sql.append("\norder by " + orderby);
		}
		logger.info("\n执行SQL:" + sql.toString() + "\nbindvalues:"
				+ bindvalues.toString());
		String sqlstr = PostgresqlHelper.OraColConvert(sql
				.toString());
		if (con != null) {
			PreparedStatement pstmt = null;
			try {
				pstmt = con.prepareStatement(PostgreSqlUtils.bindValues(sqlstr,
						bindvalues));
				// As in execSelect, the statement is closed here only on failure; after success
				// the wrap holds it.
				return new ResultSetWrap(pstmt, pstmt.executeQuery());
			} catch (Exception e) {
				if (pstmt != null) {
					pstmt.close();
				}
				logger.error("Error", e);
				throw e;
			}
		}
		return null;
	}

	/**
	 * Chooses between two forms of the from clause. With no outer join condition, the tables are
	 * listed comma-separated and every join condition goes into the where through buildWhere. With
	 * any outer join condition, explicit joins are written, and the where is built by
	 * buildWhereInto, which leaves the join conditions out because they are already in on clauses.
	 */
	private void appendJoinFrom(SqlJoinSelect sqlselect, StringBuffer sql,
			Vector bindvalues) {
		boolean isoutjoin = false;
		Enumeration enum1 = sqlselect.where.joinconds.elements();
		while (enum1.hasMoreElements()) {
			if (((SqlWhereJoincond) enum1.nextElement()).outjoin) {
				isoutjoin = true;
				break;
			}
		}
		if (!isoutjoin) {
			sql.append(joinTableNames(sqlselect.getTables()));
			String where = buildWhere(sqlselect.where, bindvalues);
			if (where.length() > 0) {
				sql.append("\nwhere " + where);
			}
		} else {
			int i = 0;
			// Table k is joined to table k+1 on join condition i, so the code needs at least one
			// fewer join condition than tables, in table order; otherwise get(i) throws. Example:
			// tables A, B, C with conditions c0 (outer), c1, c2 give 'A  left  join B on c0 join C
			// on c1 and c2'. These on-conditions are written from raw column names, without
			// OraColConvert.
			for (int j = 0, k = 0; j < sqlselect.getTables().size() - 1; j++) {
				SqlTable table = sqlselect.getTables().get(k);
				if (j == 0) {
					sql.append(table.tablename + " ");
				}

				if (sqlselect.where.joinconds.get(i).outjoin) {
					sql.append(" left ");
				}
				sql.append(" join ");
				k++;
				sql.append(sqlselect.getTables().get(k)
						.getTablename());
				sql.append(" on "
						+ sqlselect.where.joinconds.get(i).leftcolumn.colname
						+ "="
						+ sqlselect.where.joinconds.get(i).rightcolumn.colname);
				i++;
			}
			// Join conditions beyond the table pairs are appended as extra 'and' terms of the last
			// on clause.
			for (; i < sqlselect.where.joinconds.size(); i++) {
				sql.append(" and "
						+ sqlselect.where.joinconds.get(i).leftcolumn.colname
						+ "="
						+ sqlselect.where.joinconds.get(i).rightcolumn.colname);

			}
			// 生成条件
			String where = buildWhereInto(sqlselect.where, bindvalues,
					new StringBuffer());
			if (where.length() > 0) {
				sql.append("\nwhere " + where);
			}
		}
	}

	/**
	 * Does the same as buildWhere minus the join conditions. It appends to sb and returns the
	 * whole buffer. Unlike buildWhere, exists subqueries here are not passed through
	 * OraColConvert.
	 */
	private String buildWhereInto(SqlWhere where, Vector bindvalues,
			StringBuffer sb) {
		// 生成普通子条件
		appendSubconds(where.subconds, bindvalues, sb);
		// 有or子条件时前面的条件整体加括号,后面的子查询条件(如隐藏过滤的not exists)对每一项都成立
		if (where.hasOrsubcond() && where.insubs.size() + where.existsubs.size() > 0)
			sb.insert(0, "(").append(")");
		// 生成包含子查询
		Enumeration enum2 = where.insubs.elements();
		while (enum2.hasMoreElements()) {
			SqlWhereInsub si = (SqlWhereInsub) enum2.nextElement();
			if (sb.length() > 0) {
				sb.append("\nand ");
			}
			sb.append(buildInSub(si, bindvalues));
		}
		// 生成exists相关子查询
		for (SqlWhereExistsub se : where.existsubs) {
			if (sb.length() > 0) {
				sb.append("\nand ");
			}
			sb.append(buildExistsSub(se, bindvalues));
		}
		return sb.toString();
	}

	/**
	 * Builds comma-separated table names in vector order, for example 'A,B,C'. It is used only for
	 * the inner-join form, where join conditions go into the where.
	 */
	private String joinTableNames(Vector tables) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tables.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(((SqlTable) tables.get(i)).tablename);
		}

		return sb.toString();
	}

	/**
	 * Builds 'insert into t(cols)values(vals)' with one value expression per column value, in
	 * vector order. It executes the statement through PostgreSqlUtils.executeSql only when con is
	 * non-null. Only the date and default types add bind values, in the same order as their ?
	 * marks.
	 */
	public void execInsert(Connection con, SqlInsert sqlinsert)
			throws Exception {
		StringBuffer columnnames = new StringBuffer();
		StringBuffer columnvalues = new StringBuffer();
		Vector bindvalues = new Vector();

		int i = 0;
		Enumeration enum1 = sqlinsert.columnvalues.elements();
		while (enum1.hasMoreElements()) {
			SqlInsertColumnvalue cv = (SqlInsertColumnvalue) enum1
					.nextElement();
			if (i++ > 0) {
				columnnames.append(",");
				columnvalues.append(",");
			}
			columnnames.append(cv.columname);
			switch (cv.columntype) {
			case SqlInsertColumnvalue.DATE:
				if (cv.value.length() == 0) {
					columnvalues.append("null");
				} else {
					if (cv.value.length() <= 10) {
						columnvalues.append("to_date(?,'yyyy-mm-dd')");
						bindvalues.add(cv.value);
					} else {
						columnvalues
								.append("to_timestamp(?,'yyyy-mm-dd hh24:mi:ss')");
						bindvalues.add(cv.value);
					}
				}

				break;
			// A SEQUENCE value ending in 'seq', in any case, is taken as a sequence name and
			// wrapped in nextval; otherwise it is written into the SQL unchanged. Example:
			// 'del_test01_seq' becomes nextval('del_test01_seq'), while '2' becomes 2.
			case SqlInsertColumnvalue.SEQUENCE:
				if (cv.value.toLowerCase().endsWith("seq")) {
					columnvalues.append("nextval('" + cv.value + "')");
				} else {
					columnvalues.append(cv.value);
				}

				break;
			// SYSDATE maps to now(), which the database evaluates; no bind value is added.
			case SqlInsertColumnvalue.SYSDATE:
				columnvalues.append("now()");

				break;
			default:
				columnvalues.append("?");
				bindvalues.add(cv.value);
				break;

			}

		}

		StringBuilder sql = new StringBuilder();
		sql.append("insert into ");
		sql.append(sqlinsert.table.tablename);
		sql.append("(");
		sql.append(columnnames.toString());
		sql.append(")values(");
		sql.append(columnvalues.toString());
		sql.append(")");

		logger.info("\n执行SQL:" + sql.toString() + "\nbindvalues:"
				+ bindvalues.toString());
		if (con != null) {
			PostgreSqlUtils.executeSql(con, sql.toString(), bindvalues);
		}

	}

	/**
	 * Builds a delete on the table with an optional where from buildWhere. When the where is null
	 * or renders empty, no where clause is written, and the statement applies to every row of the
	 * table.
	 */
	public void execDelete(Connection con, SqlDelete sqldelete)
			throws Exception {
		StringBuffer sql = new StringBuffer();

		sql.append(" delete ");

		sql.append(" from ");

		sql.append(" " + sqldelete.table.tablename);
		Vector bindvalues = new Vector();
		// 生成条件
		String where = buildWhere(sqldelete.where, bindvalues);
		if (where.length() > 0) {

			sql.append("\nwhere " + where);
		}

		logger.info("\n执行SQL:" + sql.toString() + "\nbindvalues:"
				+ bindvalues.toString());
		if (con != null) {
			PostgreSqlUtils.executeSql(con, sql.toString(), bindvalues);
		}
	}

	/**
	 * Builds 'update t set c1=...,c2=...' followed by an optional where. Set values are bound
	 * before where values, which matches the placeholder order. Add and multi column values wrap
	 * the current column in coalesce(col,0) followed by + or *. So 'qty=coalesce(qty,0)+?' adds to
	 * the stored value and treats null as 0.
	 */
	public void execUpdate(Connection con, SqlUpdate sqlupdate) throws Exception {

		StringBuffer sql = new StringBuffer();
		sql.append("update ");
		sql.append(sqlupdate.table.tablename);
		sql.append(" set \n");
		Vector bindvalues = new Vector();
		int i = 0;
		Enumeration enum1 = sqlupdate.columnvalues.elements();
		while (enum1.hasMoreElements()) {
			SqlUpdateColumnvalue cv = (SqlUpdateColumnvalue) enum1
					.nextElement();
			if (i++ > 0) {
				sql.append(",");
			}
			sql.append(cv.columname + "=");
			if (cv instanceof SqlUpdateColumnAddvalue) {
				sql.append("coalesce(" + cv.columname + ",0)" + "+"); // 将null变为0进行运算
			}
			if (cv instanceof SqlUpdateColumnMultivalue) {
				sql.append("coalesce(" + cv.columname + ",0)" + "*"); // 将null变为0进行运算;
			}

			switch (cv.columntype) {
			case SqlUpdateColumnvalue.DATE:
				if (cv.value.length() == 0) {
					sql.append("null");
				} else {
					if (cv.value.length() <= 10) {
						sql.append("to_date(?,'yyyy-mm-dd')");
						bindvalues.add(cv.value);
					} else {
						sql.append("to_timestamp(?,'yyyy-mm-dd hh24:mi:ss')");
						bindvalues.add(cv.value);
					}
				}

				break;
			// Unlike execInsert, SEQUENCE here always wraps the value in nextval, and EXPR writes
			// the value into the SQL as raw text.
			case SqlUpdateColumnvalue.SEQUENCE:
				sql.append("nextval('" + cv.value + "')");

				break;
			case SqlUpdateColumnvalue.EXPR:
				sql.append(cv.value);
				break;
			case SqlUpdateColumnvalue.SYSDATE:
				sql.append("now()");

				break;
			default:
				sql.append("?");
				// For an add value, a null or empty value is bound as '0', so the expression adds
				// zero.
				if (cv instanceof SqlUpdateColumnAddvalue) {
					String value = cv.value;
					if (value == null || value.length() == 0) {
						value = "0";
					}
					bindvalues.add(value);
				} else {

					bindvalues.add(cv.value);
				}
				break;

			}

		}
		// 生成条件
		String where = buildWhere(sqlupdate.where, bindvalues);
		if (where.length() > 0) {

			sql.append("\nwhere " + where);
		}

		logger.info("\n执行SQL:" + sql.toString() + "\nbindvalues:"
				+ bindvalues.toString());
		if (con != null) {
			PostgreSqlUtils.executeSql(con, sql.toString(), bindvalues);
		}

	}

	/**
	 * Writes one row of dbmodel according to its record's dbstatus. Status 1 inserts, 2 updates
	 * the modified columns keyed by the primary key columns, and 3 deletes by primary key; any
	 * other status builds no SQL. values keeps the bound value per column so the written row can
	 * be found again in viewname. It returns the deleted record marked, the same record when
	 * viewname is null, or a refreshed copy otherwise.
	 */
	private RecordTrunk saveRecord(Connection con, String tablename,
			final String viewname, Vector displaycolumninfos,
			DBTableModel dbmodel, int row) throws Exception {

		StringBuffer sql = new StringBuffer();
		Vector bindvalues = new Vector();
		StringBuffer wheresb = new StringBuffer();

		RecordTrunk rt = dbmodel.getRecordThunk(row);

		HashMap values = new HashMap();
		boolean needexec = false;
		if (rt.getDbstatus() == 1) {
			sql.append("insert into ").append(tablename).append("(");
			StringBuffer sbcolumns = new StringBuffer();
			StringBuffer sbvalues = new StringBuffer();
			Enumeration enum1 = displaycolumninfos.elements();
			while (enum1.hasMoreElements()) {
				DBColumnDisplayInfo info = (DBColumnDisplayInfo) enum1
						.nextElement();
				// An insert skips non-db columns, column types PostgreSqlUtils rejects,
				// non-updateable columns, and columns whose value is null. An empty string still
				// counts as a value.
				if (!info.isDbcolumn()
						|| !PostgreSqlUtils.validDbcolumntype(info.getColtype())) {
					continue;
				}
				if (!info.isUpdateable()) {
					continue;
				}
				// 确定更新的字段值
				String value = dbmodel
						.getItemValueWithoutformat(row, info.getColname());
				// 如果字段值为空，则不提交字段
				if (value == null) {
					continue;
				}
				if (sbcolumns.length() > 0) {
					sbcolumns.append(",");
					sbvalues.append(",");
				}

				sbcolumns.append(info.getColname());

				// An empty value on a column with a sequence name is replaced by the next sequence
				// value. That value is also written back into the model, so the row shows the
				// generated key.
				if (info.getSeqname().length() > 0 && value.length() == 0) {
					value = PostgreSqlUtils.getSeqvalue(con, info.getSeqname());
					dbmodel.setItemValue(row, info.getColname(), value);
				}
				// Each column adds one bind value, in step with the placeholder text that
				// buildColumnSqlvar returns for it.
				sbvalues.append(PostgreSqlUtils.buildColumnSqlvar(info));
				String qvalue = PostgreSqlUtils.buildColumnSqlvalue(info,
						value);
				bindvalues.add(qvalue);
				values.put(info.getColname(), qvalue);
				needexec = true;
			}

			// If no column qualified, needexec stays false and this insert text is not executed.
			sql.append(sbcolumns.toString()).append(")");
			sql.append("values(").append(sbvalues.toString()).append(")");
		} else if (rt.getDbstatus() == 2) {

			sql.append("update ").append(tablename).append(" set ");

			StringBuffer sbcolumns = new StringBuffer();
			Enumeration enum1 = displaycolumninfos.elements();
			while (enum1.hasMoreElements()) {
				DBColumnDisplayInfo info = (DBColumnDisplayInfo) enum1
						.nextElement();
				if (!PostgreSqlUtils.validDbcolumntype(info.getColtype())) {
					continue;
				}
				String value = dbmodel
						.getItemValueWithoutformat(row, info.getColname());
				// Primary key values are recorded for the where and the re-read, and are never
				// placed in the set list, whether or not they changed.
				if (info.isIspk()) {
					values.put(info.getColname(), value);
					continue;
				}
				if (info.isUpdateable() && info.isDbcolumn()) {
					// Only columns the model marks as modified in this row are set. If none are,
					// nothing is executed, but the re-read below still runs.
					if (!dbmodel.isColumnmodified(row, info.getColname())) {
						continue;
					}
					if (sbcolumns.length() > 0) {
						sbcolumns.append(",");
					}
					sbcolumns.append(info.getColname()).append("=")
							.append(PostgreSqlUtils.buildColumnSqlvar(info));

					String qvalue = PostgreSqlUtils.buildColumnSqlvalue(info,
							value);
					bindvalues.add(qvalue);
					values.put(info.getColname(), qvalue);
					needexec = true;
				}

			}
			sql.append(sbcolumns.toString());

			// A second pass builds the where from the primary key columns. Its bind values are
			// added after all set values, matching their order in the text.
			enum1 = displaycolumninfos.elements();
			while (enum1.hasMoreElements()) {
				DBColumnDisplayInfo info = (DBColumnDisplayInfo) enum1
						.nextElement();
				if (!PostgreSqlUtils.validDbcolumntype(info.getColtype())) {
					continue;
				}
				if (!info.isIspk()) {
					continue;
				}
				if (wheresb.length() > 0) {
					wheresb.append(" and ");
				}

				wheresb.append(info.getColname()).append("=")
						.append(PostgreSqlUtils.buildColumnSqlvar(info));
				bindvalues.add(PostgreSqlUtils.buildColumnSqlvalue(info,
						dbmodel.getItemValueWithoutformat(row, info
								.getColname())));

			}
			sql.append(" where ").append(wheresb.toString());

		} else if (rt.getDbstatus() == 3) {
			sql.append("delete from ").append(tablename);

			Enumeration enum1 = displaycolumninfos.elements();
			while (enum1.hasMoreElements()) {
				DBColumnDisplayInfo info = (DBColumnDisplayInfo) enum1
						.nextElement();
				if (!PostgreSqlUtils.validDbcolumntype(info.getColtype())) {
					continue;
				}
				if (!info.isIspk()) {
					continue;
				}
				String value = dbmodel.getItemValueWithoutformat(row,
						info.getColname());
				if (wheresb.length() > 0) {
					wheresb.append(" and ");
				}

				wheresb.append(info.getColname()).append("=")
						.append(PostgreSqlUtils.buildColumnSqlvar(info));
				String qvalue = PostgreSqlUtils.buildColumnSqlvalue(info,
						value);
				bindvalues.add(qvalue);
				values.put(info.getColname(), qvalue);

			}
			// needexec is set for every delete, without checking how many key columns were found.
			needexec = true;
			sql.append(" where ").append(wheresb.toString());
		}

		String exesql = sql.toString();
		if (needexec) {
			// 更新数据库

			logger.info("Exec sql:" + exesql);

			PostgreSqlUtils.executeSql(con, exesql, bindvalues);

		}

		// 如果是删除的数据，则默认不再刷新数据！
		if (rt.getDbstatus() == 3) {
			// Deleted rows are flagged and returned without a re-read.
			rt.setDbdeleted(1); // 该记录已经被删除
			return rt;
		} else {
			// Without a view name, the record is returned with its dbstatus unchanged; saveDbmodel
			// then sets it to 0.
			if (viewname == null) {
				return rt;
			}
			// 重新读取修改过的数据
			StringBuffer sb = new StringBuffer();
			StringBuffer cols = new StringBuffer();
			// 确定重新处理的字段
			Enumeration enum1 = displaycolumninfos.elements();
			// The re-read selects every db column from the view, not only the columns just
			// written.
			while (enum1.hasMoreElements()) {
				DBColumnDisplayInfo info = (DBColumnDisplayInfo) enum1
						.nextElement();
				if (!info.isDbcolumn()) {
					continue;
				}
				if (cols.length() > 0) {
					cols.append(",");
				}

				cols.append(info.getColname());
			}
			// 生成主键格式;
			Vector wheres = new Vector();
			// wheresb is cleared and rebuilt from primary key columns that are also db columns.
			// Their values come from values, that is, as they were bound during the write.
			wheresb.delete(0, wheresb.length());
			enum1 = displaycolumninfos.elements();
			while (enum1.hasMoreElements()) {
				DBColumnDisplayInfo info = (DBColumnDisplayInfo) enum1
						.nextElement();
				if (!info.isDbcolumn()) {
					continue;
				}
				if (!info.isIspk()) {
					continue;
				}
				if (wheresb.length() > 0) {
					wheresb.append(" and ");
				}
				wheresb.append(info.getColname()).append("=")
						.append(PostgreSqlUtils.buildColumnSqlvar(info));
				wheres.add(values.get(info.getColname()));

			}

			// ===========重新刷新数据==================
			sb.append("select ").append(cols.toString()).append(" from ")
					.append(viewname);

			// 生成相关数据，根据查询update的数据！
			if (wheresb != null && !"".equals(wheresb.toString())) {
				sb.append(" where ").append((wheresb.toString()));
			}

			logger.debug("write db ok ,reselect sql:" + sb.toString());
			PreparedStatement pstmt = null;
			ResultSet rsw = null;
			try {
				pstmt = con.prepareStatement(PostgreSqlUtils.bindValues(sb.toString(),
						wheres));
				rsw = pstmt.executeQuery();
				// Refreshed data goes into a copy, so the model's own record is left untouched. If
				// the view returns no row, the copy is returned unchanged apart from dbstatus 0.
				RecordTrunk newrt = rt.copy();
				if (rsw.next()) {
					// 更新修改的值

					// ------ 赋值过程 -----------------

					int colindex = 0;
					// colindex follows the position of each display column, including non-db ones.
					// It must therefore advance on every path, including when a column is missing
					// from the result set.
					Enumeration enum2 = displaycolumninfos.elements();
					while (enum2.hasMoreElements()) {
						DBColumnDisplayInfo info = (DBColumnDisplayInfo) enum2
								.nextElement();
						if (!info.isDbcolumn()) {
							colindex++;
							continue;
						}
						String field = info.getColname();
						String value = "";
						try {
							value = rsw.getString(field);
						} catch (SQLException e) {
							logger.error("ERROR", e);
							colindex++;
							continue;
						}
						// 如果是日期类型并且长度大于19，则将毫秒丢弃
						if (info.getColtype().equalsIgnoreCase("date")
								&& value != null && value.length() > 19) {
							value = value.substring(0, 19);
						}
						// The fresh value is stored both as the current value and in the db value
						// vector at the same position.
						newrt.setElementAt(value, colindex);

						newrt.getdbValues().setElementAt(value, colindex);
						colindex++;
					}

				}
				newrt.setDbstatus(0);
				return newrt;

			} finally {
				// The result set and the statement are closed whether the re-read returns or
				// throws.
				if (rsw != null) {
					rsw.close();
					rsw = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			}

		}

	}

	/**
	 * Reads from the current cursor position, up to 10000000 rows, into a model.
	 */
	@Override
	public DBTableModel createFromRS(ResultSet rs) throws Exception {
		return createFromRS(rs, 0, 10000000);
	}

	/**
	 * Streams a result set into file instead of keeping it in memory. It writes a header, then for
	 * each row adds it to a one-row model, writes the body and clears it, and finally writes a
	 * tail. It returns false without reading rs when file is null, and otherwise reports whether a
	 * row existed past maxrowcount. The stream is closed in finally on both success and error.
	 */
	@Override
	public boolean createFileFromRS(ResultSet rs, int startrow,
			int maxrowcount, File file) throws Exception {
		if (file == null)
			return false;
		FileOutputStream fos = new FileOutputStream(file);
		boolean hasmore = false;
		try {

			ResultSetMetaData meta = rs.getMetaData();
			int coln = meta.getColumnCount();

			// -----构造虚拟栏位-----------
			Vector columninfos = new Vector();// 临时表用

			// Columns are described from metadata, using the column name as both name and title
			// and PostgreSqlUtils.getColumntype to map the JDBC type.
			for (int i = 1; i <= coln; i++) {
				columninfos.add(new DBColumnDisplayInfo(meta.getColumnName(i),
						PostgreSqlUtils.getColumntype(meta.getColumnType(i)), meta
								.getColumnName(i)));

			}
			DBTableModel dbtmp = new DBTableModel(columninfos);
			dbtmp.writeDataHeadV2(fos, maxrowcount);
			// --------- Jump to startrow---------
			for (int i = 0; i < startrow; i++) {
				// Skips startrow rows. If the result runs out first, the next loop finds no rows
				// and only the header and tail are written.
				if (!rs.next()) {
					break;
				}
			}
			long t1 = System.currentTimeMillis();
			long t2 = t1;
			// The loop runs up to maxrowcount+1 times so it can read one extra row; if that row
			// exists, hasmore is set and the row is not written. Example: a maxrowcount of 2 with
			// 3 remaining rows writes 2 rows and returns true, while exactly 2 remaining rows
			// returns false.
			for (int row = 0; row < maxrowcount + 1; row++) {
				if (!rs.next()) {
					break;
				}
				t2 = System.currentTimeMillis();
				if (row == maxrowcount) {
					hasmore = true;
					break;
				}

				Vector rs4one = new Vector();
				// 建立虚拟临时表结构（一个字段表达一个记录）；
				for (int col = 0; col < coln; col++) {

					String value = rs.getString(col + 1);

					// Database nulls become empty strings.
					if (value == null)
						value = "";
					String dbcolumntype = dbtmp.getColumnDBType(col);
					// 如果是日期类型并且长度大于19，则将毫秒丢弃
					if (dbcolumntype.equalsIgnoreCase("date")
							&& value.length() > 19) {
						value = value.substring(0, 19);
					}
					rs4one.add(value);
				}
				// The row is added, written and cleared in that order before the next row is read.
				dbtmp.appendRecord(new RecordTrunk(rs4one));
				dbtmp.writeDataBodyV2(fos);
				dbtmp.clearAll(); // 清除数据
			}
			dbtmp.setHasmore(hasmore);
			dbtmp.writeDataTail(fos);
			dbtmp.freeMemory(); // 释放内存
			return hasmore;
		} catch (Exception e) {
			logger.error("error", e);
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Uses the same row-window logic as createFileFromRS, but keeps every row in the returned
	 * model through addRecord. startrow rows are skipped from the current cursor position, and
	 * hasmore tells whether a row beyond maxrowcount existed.
	 */
	@Override
	public DBTableModel createFromRS(ResultSet rs, int startrow, int maxrowcount)
			throws Exception {
		ResultSetMetaData meta = rs.getMetaData();
		int coln = meta.getColumnCount();

		// -----构造虚拟栏位-----------
		Vector columninfos = new Vector();// 临时表用

		for (int i = 1; i <= coln; i++) {
			columninfos.add(new DBColumnDisplayInfo(meta.getColumnName(i),
					PostgreSqlUtils.getColumntype(meta.getColumnType(i)), meta
							.getColumnName(i)));

		}
		DBTableModel dbtmp = new DBTableModel(columninfos);

		// --------- Jump to startrow---------
		for (int i = 0; i < startrow; i++) {
			if (!rs.next()) {
				break;
			}
		}
		long t1 = System.currentTimeMillis();
		long t2 = t1;
		boolean hasmore = false;
		for (int row = 0; row < maxrowcount + 1; row++) {
			if (!rs.next()) {
				break;
			}
			t2 = System.currentTimeMillis();
			if (row == maxrowcount) {
				hasmore = true;
				break;
			}

			Vector rs4one = new Vector();
			// 建立虚拟临时表结构（一个字段表达一个记录）；
			for (int col = 0; col < coln; col++) {

				String value = rs.getString(col + 1);

				if (value == null)
					value = "";
				String dbcolumntype = dbtmp.getColumnDBType(col);
				// 如果是日期类型并且长度大于19，则将毫秒丢弃
				if (dbcolumntype.equalsIgnoreCase("date") && value.length() > 19) {
					value = value.substring(0, 19);
				}
				rs4one.add(value);
			}
			dbtmp.addRecord(new RecordTrunk(rs4one));
		}
		dbtmp.setHasmore(hasmore);

		return dbtmp;
	}

	/**
	 * Delegates to PostgreSqlUtils.createFromRS rather than to this class's own createFromRS.
	 */
	@Override
	public DBTableModel resultset2dbmodel(ResultSet rs, int startrow,
			int maxrowcount) throws Exception {
		return PostgreSqlUtils.createFromRS(rs, startrow, maxrowcount);
		
	}

	/**
	 * Takes a pooled connection and prints its driver name. It then inserts one row into
	 * del_test01 through whichever SqlapiIF SqlapiFactory.getDefault returns, and commits.
	 */
	public static void main(String[] args) throws Exception {

		Connection con = DBConnectPoolFactory.getInstance().getConnection();
		System.out.println(con.getMetaData().getDriverName());
		
		SqlInsert sqlinsert=new SqlInsert();
		sqlinsert.table=new SqlTable("del_test01");
		// The key is fetched from del_test01_seq first; since the fetched value does not end in
		// 'seq', the SEQUENCE type writes it into the SQL unchanged.
		sqlinsert.columnvalue("tid", SequenceService.genPostgresqlSequence(con, "del_test01_seq"), SqlInsertColumnvalue.SEQUENCE);
		sqlinsert.columnvalue("memo", "aaa", SqlInsertColumnvalue.VARCHAR);
		// With the SEQUENCE type, '2' does not end in 'seq', so it is written into the SQL
		// unquoted instead of being bound.
		sqlinsert.columnvalue("usestatus", "2", SqlInsertColumnvalue.SEQUENCE);
		sqlinsert.columnvalue("createdate", "2018-01-01", SqlInsertColumnvalue.DATE);
		
		SqlapiFactory.getDefault().execInsert(con, sqlinsert);
		
		con.commit();
	}
}
