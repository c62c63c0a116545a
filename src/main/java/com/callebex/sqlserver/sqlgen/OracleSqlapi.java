/*
 * Turns the project's select, join-select, insert, update and delete description objects into SQL
 * text with ? placeholders and runs it over a JDBC Connection. Bound string values are collected
 * in a Vector in the same left-to-right order as the placeholders. buildWhereClause assembles join
 * conditions, plain and grouped sub-conditions, in lists and exists subqueries, recursing into
 * nested selects so their bind values land in the shared list at the right position. saveDbmodel
 * walks a table model row by row and lets saveRecord insert, update or delete each row by its
 * status and then re-read it from a view. The createFromRS methods copy result-set rows into a
 * DBTableModel or a file, with skipping and a row limit that sets a has-more flag.
 */
package com.callebex.sqlserver.sqlgen;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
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
import com.callebex.sqlserver.sqlapi.SqlapiIF;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;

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
 * 提供了生成sql语句和得到记录条目的方法
 * 
 */
public class OracleSqlapi implements SqlapiIF {
	/**
	 * Shared log4j category: generated statements and their bind values are logged at info level
	 * before they run, and failures at error level.
	 */
	static Category log = Category.getInstance(OracleSqlapi.class);

	/**
	 * 进行Dbmodel存储
	 * @param conn
	 * @param dbmodel
	 * @param tablename
	 * @param viewname
	 * @return
	 */
	@Override
	public ResultCommand saveDbmodel(Connection conn, 
			DBTableModel dbmodel,String tablename, String viewname) throws Exception {
		ResultCommand result = new ResultCommand();
		// successnum and errornum count rows that saved or failed; together they choose the final
		// result code after the loop.
		int successnum = 0;
		int errornum = 0;
		Vector<DBColumnDisplayInfo> displaycolumninfos = dbmodel
				.getDisplaycolumninfos();
		try {
			// Each row is saved on its own: an exception from one row is caught inside the loop,
			// recorded on that row with code 1, and its message is appended to the overall message
			// before the loop moves on. Rows already written are not undone by this method, which
			// never commits or rolls back.
			for (int i = 0; i < dbmodel.getRowCount(); i++) {
				try {
					// 组织sql
					RecordTrunk record = saveRecord(conn, tablename, viewname,
							displaycolumninfos, dbmodel, i);
					// The record returned by saveRecord may be a fresh copy re-read from the view;
					// it is marked with save result 0 and status 0 before being reported.
					record.setSaveresult(0, "保存成功");
					record.setDbstatus(0);
					result.addLineResult(record);
					successnum++;
				} catch (Exception e) {
					log.error("保存失败", e);
					// saveRecord produced no record for the failed row, so the model's own record
					// for row i is reported with the error message.
					RecordTrunk record = dbmodel.getRecordThunk(i);
					record.setSaveresult(1, e.getMessage());
					result.addLineResult(record);
					result.setMessage(result.getMessage() + e.getMessage());
					errornum++;
				}
			}
		} catch (Exception e) {
			// Only errors outside the per-row handling, such as getRowCount failing, reach here;
			// they replace the whole result with code 1.
			return new ResultCommand(1, e.getMessage());
		}
		// Result code: 0 when no row failed (an empty model included), 2 when some rows failed and
		// some succeeded, 1 when every row failed. Example: 5 rows with 2 failures give 2 and a
		// message starting with 部分成功.
		if (errornum == 0) {
			// 全部成功
			result.setResult(0);
		} else if (errornum > 0 && successnum > 0) {
			result.setResult(2);
			result.setMessage("部分成功:" + result.getMessage());
		} else {
			// 失败
			result.setResult(1);
			result.setMessage("失败:" + result.getMessage());
		}
		return result;
	}

	/**
	 * @param sqlselect
	 * @param conn
	 * @return 使用Filter实现假删除
	 * @throws Exception
	 */
	@Override
	public ResultSet execSelect(Connection conn, SqlSelect sqlselect)
			throws Exception {
		// genSelectSql fills sb and puts one string into bindvalues for each ? placeholder, in the
		// order the placeholders appear.
		StringBuffer sb = new StringBuffer();
		Vector<String> bindvalues = new Vector<String>();
		
		// delete just hide records
		sqlselect = HideFilterManager.getInstance().filterSelect(conn,
				sqlselect);
		
		// Generation must use the SqlSelect returned by HideFilterManager, which may differ from
		// the one passed in, so any conditions it adds end up in the SQL and the bind list.
		String sql = genSelectSql(sqlselect, sb, bindvalues);
		log.info("\n执行SQL:" + sql + "\nbindvalues:" + bindvalues.toString());
		/** 环境变量 statement 和 resultset 需要以返回值的方式传递 **/
		if (conn != null) {
			PreparedStatement statement = null;
			try {
				statement = conn.prepareStatement(sql);

				// Every value is bound with setString at 1-based positions; type conversion is
				// left to the SQL text, e.g. to_date around date placeholders.
				for (int i = 0; i < bindvalues.size(); i++) {
					statement.setString(i + 1, bindvalues.elementAt(i));
				}
				// The statement is not closed here because closing a JDBC statement closes its
				// result set; both are handed to ResultSetWrap together instead.
				return new ResultSetWrap(statement, statement.executeQuery());
			} catch (Exception e) {
				// On failure the statement opened here is closed and the original exception is
				// rethrown unchanged.
				if (statement != null) {
					statement.close();
					statement = null;
				}
				log.error("Error", e);
				throw e; // re-throw
			}
		} else
			return null;
	}

	/**
	 * Appends select, from, where, group by, order by and the optional for update to sb in that
	 * order and returns the whole buffer, so anything already in sb would prefix the result.
	 */
	protected String genSelectSql(SqlSelect sqlselect, StringBuffer sb,
			Vector<String> bindvalues) {
		// 得到select语句
		sb.append("select ");
		appendColumns(sqlselect.columns, sb);
		// 得到from表
		sb.append("\nfrom ");
		sb.append(sqlselect.table.tablename);
		// 得到where 条件
		String wherecond = buildWhereClause(sqlselect.where, bindvalues);
		// The structured where and the raw otherwheres text are combined: with both present the
		// result is (structured) and (otherwheres), the parentheses stopping an or on either side
		// from binding across the and. With only one present it is used alone, and with neither
		// the where keyword is left out. Example: a = ? with otherwheres b is null gives where (a
		// = ?) and (b is null).
		if (wherecond.length() > 0) {
			// 有附加where条件
			if (sqlselect.otherwheres.length() > 0)
				wherecond = "(" + wherecond + ") and (" + sqlselect.otherwheres + ")";
			sb.append("\nwhere " + wherecond);
		} else {
			// 有附加where条件
			if (sqlselect.otherwheres.length() > 0)
				sb.append("\nwhere " + sqlselect.otherwheres);
		}
		String groupconds = buildGroupClause(sqlselect.groupcolumns);
		if (groupconds.length() > 0) {
			// group by 字段
			sb.append("\ngroup by " + groupconds);
		}
		String orderconds = buildOrderClause(sqlselect.ordercolumns);
		if (orderconds.length() > 0) {
			// order by 字段
			sb.append("\norder by " + orderconds);
		}

		// for update is appended last, after order by, which is where SQL places it; being
		// protected, addForUpdate can be overridden.
		addForUpdate(sqlselect, sb);

		return sb.toString();
	}
	

	protected void addForUpdate(SqlSelect sqlselect, StringBuffer sb) {
		if (sqlselect.isForupdate()) {
			sb.append("\nfor update");
		}
	}

	/**
	 * Each column is written as ,name direction and the leading comma is removed at the end. An
	 * empty vector gives an empty string, which callers read as no order by. Example: a asc and b
	 * desc produce a asc,b desc.
	 */
	private String buildOrderClause(Vector<SqlOrdercolumn> ordercolumns) {
		StringBuffer orderconds = new StringBuffer();
		for (Enumeration<SqlOrdercolumn> it = ordercolumns.elements(); it
				.hasMoreElements();) {
			SqlOrdercolumn ordercolumn = it.nextElement();
			orderconds.append(",").append(ordercolumn.colname).append(" ")
					.append(ordercolumn.direction);

		}
		if (orderconds.length() > 0) {
			orderconds.replace(0, 1, ""); // delete the first comma
		}
		return orderconds.toString();
	}

	/**
	 * Same comma handling as buildOrderClause, names only. Example: dept and job produce dept,job;
	 * an empty vector gives no group by.
	 */
	private String buildGroupClause(Vector<SqlGroupcolumn> groupcolumns) {
		StringBuffer groupconds = new StringBuffer();
		for (Enumeration<SqlGroupcolumn> it = groupcolumns.elements(); it
				.hasMoreElements();) {
			SqlGroupcolumn groupcolumn = it.nextElement();
			groupconds.append(",").append(groupcolumn.colname);

		}
		if (groupconds.length() > 0) {
			groupconds.replace(0, 1, ""); // delete the first comma
		}
		return groupconds.toString();
	}

	/**
	 * Returns the condition text without the where keyword, or an empty string for a null or empty
	 * SqlWhere. Parts come in a fixed order: join conditions, sub-conditions, in conditions,
	 * exists conditions. Bind values are added in that same order, which must match the
	 * placeholders' left-to-right order in the text.
	 */
	private String buildWhereClause(SqlWhere where, Vector<String> bindvalues) {
		if (where == null)
			return "";

		StringBuffer wherecond = new StringBuffer();
		// 处理join 条件
		for (Enumeration<SqlWhereJoincond> it = where.joinconds.elements(); it
				.hasMoreElements();) {
			SqlWhereJoincond joincond = it.nextElement();
			// The separator is written only after something has been written, so the first
			// condition gets no leading and.
			if (wherecond.length() > 0) {
				wherecond.append("\nand ");
			}
			wherecond.append(buildJoinCond(joincond));
		}
		// Example for the wrapping below: join a=b, sub-conditions x=? and an or-condition y=?,
		// plus one not exists give (a=b and x=? or y=?) and not exists (...), so the exists test
		// applies to both or branches.
		appendSubconds(where.subconds, bindvalues, wherecond);
		// 有or子条件时前面的条件整体加括号,后面的子查询条件(如隐藏过滤的not exists)对每一项都成立
		if (where.hasOrsubcond() && where.insubs.size() + where.existsubs.size() > 0)
			wherecond.insert(0, "(").append(")");
		// 处理in 条件
		for (Enumeration<SqlWhereInsub> it = where.insubs.elements(); it.hasMoreElements();) {
			// An in condition may be a subquery whose own where adds bind values, so it has to be
			// built at this point to keep the binds aligned with the text.
			SqlWhereInsub insub = it.nextElement();
			if (wherecond.length() > 0) {
				wherecond.append("\nand ");
			}
			wherecond.append(buildInClause(insub, bindvalues));
		}
		// 处理exists 条件
		for (SqlWhereExistsub sub : where.existsubs) {
			if (wherecond.length() > 0) {
				wherecond.append("\nand ");
			}
			// buildExistsClause recurses into buildWhereClause for its subquery, so its bind
			// values follow those of every earlier part.
			wherecond.append(buildExistsClause(sub, bindvalues));
		}
		return wherecond.toString();
	}

	/**
	 * A SqlwhereCondgroup is rendered recursively into its own buffer and added in parentheses
	 * after and; an empty group adds nothing, not even the separator. Other conditions are joined
	 * with or when they are SqlWhereORsubcond and with and otherwise. The first item written gets
	 * no connector, so an or-condition at the start of the list is written as a plain condition.
	 */
	private void appendSubconds(Vector<SqlWheresubcond> subconds,
			Vector<String> bindvalues, StringBuffer wherecond) {
		for (Enumeration<SqlWheresubcond> it = subconds.elements(); it.hasMoreElements();) {
			SqlWheresubcond subcond =  it.nextElement();
			if (subcond instanceof SqlwhereCondgroup) {
				// 子条件组
				SqlwhereCondgroup group = (SqlwhereCondgroup)subcond;
				StringBuffer smallwherecond = new StringBuffer();
				// The group's text goes to a separate buffer while its bind values go straight
				// into the shared list; the order stays right because the buffer is appended right
				// after.
				appendSubconds(group.getConds(), bindvalues, smallwherecond);
				if (smallwherecond.length() > 0) {
					if (wherecond.length() > 0) {
						wherecond.append("\nand ");
					}
					wherecond.append("(").append(smallwherecond.toString()).append(")");
				}
				
			} else {
				if (wherecond.length() > 0)	{
					if (subcond instanceof SqlWhereORsubcond)
						wherecond.append("\nor ");
					else
						wherecond.append("\nand ");
				}
				wherecond.append(buildCondition(subcond, bindvalues));
			}
		}
	}

	/**
	 * Writes [not] exists (select columns from table [where ...]) and merges the subquery's
	 * structured where with its otherwheres the same way genSelectSql does, without group by,
	 * order by or for update.
	 */
	private String buildExistsClause(SqlWhereExistsub sub,
			Vector<String> bindvalues){
		StringBuffer result = new StringBuffer();
		// The spaces around not and exists keep the text apart from the and written before it.
		if (sub.isNot())
			result.append(" not ");
		
		result.append(" exists (");
		SqlSelect subSelect = sub.getSubSelect();
        // 得到select语句
		result.append("select ");
		appendColumns(subSelect.columns, result);
        // 得到from表
		result.append("\nfrom ");
		result.append(subSelect.table.tablename);
        // 得到where 条件
        String wherecond = buildWhereClause(subSelect.where, bindvalues);
        if (wherecond.length() > 0)
        {
            // 有附加where条件
            if (subSelect.otherwheres.length() > 0)
                wherecond = "(" + wherecond + ") and (" + subSelect.otherwheres + ")";
            result.append("\nwhere " + wherecond);
        }
        else
        {
            // 有附加where条件
            if (subSelect.otherwheres.length() > 0)
            	result.append("\nwhere " + subSelect.otherwheres);
        }

        result.append(")");
		
		return result.toString();
	}

	/**
	 * insql 创建, 一般是 in 子查询 或者简单的字符串写入
	 * @param insub
	 * @param bindvalues
	 * @return
	 */
	private String buildInClause(SqlWhereInsub insub, Vector<String> bindvalues) {
		// A value list goes to buildInValueClause; a subquery becomes column [not] in (select ...
		// from ... [where ...]), with the inner where built recursively so its bind values are
		// added in place.
		if (!insub.isSubSelect()){
			return buildInValueClause(insub, bindvalues);
		} else {
			// 是子查询
			StringBuffer wherecond = new StringBuffer();
			// 处理in 条件
			wherecond.append(insub.getColumnname());
			if (insub.isNot())
				wherecond.append(" not ");
			wherecond.append(" in (");
			// 1.子查询生成 select $1 from $2 where $3
			SqlSelect subSelect = insub.getSubSelect();
			// select 子句
			wherecond.append("select ");
			appendColumns(subSelect.columns, wherecond);
			wherecond.append("\nfrom ");
			wherecond.append(subSelect.table.tablename);
			// 得到where 条件
			String subwherecond = buildWhereClause(subSelect.where,
					bindvalues);
			if (subwherecond.length() > 0) {
				// 有附加where条件
				if (subSelect.otherwheres.length() > 0)
					subwherecond = "(" + subwherecond + ") and (" + subSelect.otherwheres + ")";
				wherecond.append("\nwhere " + subwherecond);
			} else {
				// 有附加where条件
				if (subSelect.otherwheres.length() > 0)
					wherecond.append("\nwhere " + subSelect.otherwheres);
			}
			// 2. 连接到上一个表达式中
			wherecond.append(")");
			return wherecond.toString();
		}
	}

	/**
	 * inlabel 直接传入字符串
	 * @param insub
	 * @param bindvalues
	 * @return
	 */
	private String buildInValueClause(SqlWhereInsub insub,
			Vector<String> bindvalues) {
		// The instr text is copied verbatim between the parentheses and adds no bind values, so
		// bindvalues is left untouched. Example: column status with instr 1,2 gives status in
		// (1,2).
		StringBuffer wherecond = new StringBuffer();
		// 1.处理columnname
		wherecond.append(insub.getColumnname());
		if (insub.isNot())
			wherecond.append(" not ");
		// 2.拼 instr
		wherecond.append(" in (");
		wherecond.append(insub.getInstr());
		wherecond.append(")");
		return wherecond.toString();
	}

	/**
	 * Produces leftcolumn op value. For BETWEEN in any letter case the second bound rightvalue1
	 * follows and, and its bind value is added after the first. Example: age BETWEEN 18 and 30
	 * gives age BETWEEN ? and ? and binds 18 then 30.
	 */
	private String buildCondition(SqlWheresubcond subcond,
			Vector<String> bindvalues) {
		String result = "";
		result += subcond.leftcolumn.colname;
		result += " " + subcond.op + " ";
		// buildValueExpr appends to the string passed in and returns the extended string.
		result = buildValueExpr(subcond.rightvalue, result, bindvalues);
		if (subcond.op.equalsIgnoreCase("BETWEEN")) {
			// between合成
			result += " and ";
			result += buildValueExpr(subcond.rightvalue1, "", bindvalues);
		}
		return result;
	}

	/**
	 * @param value
	 * @param strTemp
	 * @param bindvalues
	 * @return 生产value合成
	 */
	private String buildValueExpr(SqlWherevalue value,
			String strTemp, Vector<String> bindvalues) {
		// 处理 inValue
		if (value instanceof SqlWhereInValue) {
			// An in-value list becomes (?,?,...) with one placeholder and one bind value per
			// element; an empty list appends nothing after the operator. Example: values a, b, c
			// give (?,?,?) and bind a, b, c.
			SqlWhereInValue inValue = (SqlWhereInValue) value;
			// for 连接到上 加快性能
			StringBuffer sqlTemp = new StringBuffer();
			for (String itemvalue : inValue.values) {
				sqlTemp.append(",?");
				bindvalues.add(itemvalue);
			}
			if (sqlTemp.length() > 0) {
				sqlTemp.delete(0, 1);
			}

			if (sqlTemp.length() > 0) {
				strTemp += "(";
				strTemp += sqlTemp.toString();
				strTemp += ")";
			}
		} else {
			// 处理单value
			switch (value.datatype) {
			// Dates are bound as strings and converted in SQL. An empty value gives to_date(null)
			// with no bind. Up to 10 characters uses the date-only mask, so a yyyy-mm-dd string
			// fits. Longer values, such as 19 characters with the time, use the mask with time.
			case SqlWherevalue.DATE:
				if (value.value.length() == 0)
					strTemp += "to_date(null)";
				else if (value.value.length() <= 10) {
					strTemp += "to_date(?,'yyyy-mm-dd')";
					bindvalues.add(value.value);
				} else {
					strTemp += "to_date(?,'yyyy-mm-dd hh24:mi:ss')";
					bindvalues.add(value.value);
				}
				break;
			// The value is written into the SQL as is, without binding, so a condition can compare
			// two columns.
			case SqlWherevalue.COLNAME:
				strTemp += value.value;
				break;
			// Every other type is bound as a string, leaving the conversion to the database.
			default:
				strTemp += "?";
				bindvalues.add(value.value);
				break;
			}
		}
		return strTemp;
	}

	/**
	 * Equality between two columns with no bind values. When outjoin is set, (+) follows the right
	 * column, which in this outer-join notation marks the right side as the one that may be
	 * missing.
	 */
	private String buildJoinCond(SqlWhereJoincond joincond) {
		String result = "";
		result += joincond.leftcolumn.colname;
		result += "=";
		result += joincond.rightcolumn.colname;
		if (joincond.outjoin)
			result += "(+)";
		return result;
	}

	/**
	 * Column names are written comma-separated with no leading comma; an empty vector writes
	 * nothing.
	 */
	private void appendColumns(Vector<SqlSelectColumn> columns, StringBuffer sb) {
		int index = 0;
		for (Enumeration<SqlSelectColumn> it = columns.elements(); it.hasMoreElements();) {
			SqlSelectColumn column = it.nextElement();
			if (index++ > 0)
				sb.append(",");
			sb.append(column.columnname);
		}
	}

	/**
	 * Same flow as execSelect, but the from list holds several tables separated by commas, joined
	 * through conditions in the where. There is no otherwheres merge and no for update, and the
	 * join select returned by HideFilterManager is the one used.
	 */
	@Override
	public ResultSet execJoinSelect(Connection conn, SqlJoinSelect sqlselect)
			throws Exception {

		// delete just hide records
		sqlselect = HideFilterManager.getInstance().filterJoinSelect(conn,
				sqlselect);
		StringBuffer sql = new StringBuffer();
		// 得到select语句
		sql.append("select ");
		appendColumns(sqlselect.columns, sql);
		// 得到from表
		sql.append("\nfrom ");
		sql.append(buildTableList(sqlselect.getTables()));
		// 得到where 条件
		Vector<String> bindvalues = new Vector<String>();
		String wherecond = buildWhereClause(sqlselect.where, bindvalues);
		if (wherecond.length() > 0)
			sql.append("\n" + "where " + wherecond);

		String groupconds = buildGroupClause(sqlselect.groupcolumns);
		if (groupconds.length() > 0) {
			// group by 字段
			sql.append("\ngroup by " + groupconds);
		}
		String orderconds = buildOrderClause(sqlselect.ordercolumns);
		if (orderconds.length() > 0) {
			// order by 字段
			sql.append("\norder by " + orderconds);
		}
		String sqlString = sql.toString();
		log.info("\n执行SQL:" + sqlString + "\nbindvalues:"
				+ bindvalues.toString());
		if (conn != null) {
			PreparedStatement statement = null;
			try {
				statement = conn.prepareStatement(sqlString);
				for (int i = 0; i < bindvalues.size(); i++) {
					statement.setString(i + 1, bindvalues.elementAt(i));
				}
				return new ResultSetWrap(statement, statement.executeQuery());
			} catch (Exception e) {
				if (statement != null)
					statement.close();
				log.error("Error", e);
				throw e; // re-throw
			}
		} else
			return null;
	}

	/**
	 * Table names are written verbatim and comma-separated, in vector order.
	 */
	private String buildTableList(Vector<SqlTable> tables) {
		StringBuffer sql = new StringBuffer();
		for (int i = 0; i < tables.size(); i++) {
			if (i > 0)
				sql.append(",");
			SqlTable table = tables.get(i);
			sql.append(table.tablename);
		}
		return sql.toString();
	}

	/**
	 * tempcols and temputs are built in step, so entry k of the column list and entry k of the
	 * values list belong to the same SqlInsertColumnvalue. Bind values follow column order.
	 */
	@Override
	public void execInsert(Connection conn, SqlInsert sqlinsert)
			throws Exception {
		// pre-run
		StringBuffer tempcols = new StringBuffer();
		StringBuffer temputs = new StringBuffer();
		Vector<String> bindvalues = new Vector<String>();
		int index = 0;
		for (Enumeration<SqlInsertColumnvalue> it = sqlinsert.columnvalues
				.elements(); it.hasMoreElements();) {
			SqlInsertColumnvalue insertcolumn = it.nextElement();
			if (index++ > 0) {
				tempcols.append(",");
				temputs.append(",");
			}
			tempcols.append(insertcolumn.columname);
			// add one column
			switch (insertcolumn.columntype) {
			case SqlInsertColumnvalue.DATE:
				if (insertcolumn.value.length() == 0)
					temputs.append("to_date(null)");
				else if (insertcolumn.value.length() <= 10) {
					temputs.append("to_date(?,'yyyy-mm-dd')");
					bindvalues.add(insertcolumn.value);
				} else {
					temputs.append("to_date(?,'yyyy-mm-dd hh24:mi:ss')");
					bindvalues.add(insertcolumn.value);
				}
				break;
			// A value ending in seq, in any case, is treated as a sequence name and gets .nextval;
			// any other value is written verbatim. Example: order_seq becomes order_seq.nextval,
			// while order_seq.currval stays as it is.
			case SqlInsertColumnvalue.SEQUENCE:
				if (insertcolumn.value.toLowerCase().endsWith("seq"))
					temputs.append(insertcolumn.value + ".nextval");
				else
					temputs.append(insertcolumn.value);
				break;
			// Uses the database clock and binds nothing.
			case SqlInsertColumnvalue.SYSDATE:
				temputs.append("sysdate");
				break;
			default:
				temputs.append("?");
				bindvalues.add(insertcolumn.value);
				break;
			}
		}
		StringBuilder sql = new StringBuilder();
		sql.append("insert into ");
		sql.append(sqlinsert.table.tablename);
		sql.append("(");
		sql.append(tempcols.toString());
		sql.append(")");
		sql.append("values(");
		sql.append(temputs.toString());
		sql.append(")");
		String sqlString = sql.toString();
		log.info("\n执行SQL:" + sqlString + "\nbindvalues:"
				+ bindvalues.toString());
		// With a null connection the insert is only built and logged.
		if (conn != null)
			OracleSqlUtils.executeSql(conn, sqlString, bindvalues);
	}

	/**
	 * Produces delete table followed by the where when there is one; with an empty where the
	 * statement has no where clause and applies to every row of the table.
	 */
	@Override
	public void execDelete(Connection conn, SqlDelete sqldelete)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		// 得到delete语句
		sql.append(" delete ");
		sql.append(sqldelete.table.tablename);
		// 得到where 条件
		Vector<String> bindvalues = new Vector<String>();
		String wherecond = buildWhereClause(sqldelete.where, bindvalues);
		if (wherecond.length() > 0)
			sql.append("\n" + "where " + wherecond);
		String sqlString = sql.toString();
		log.info("\n执行SQL:" + sqlString + "\nbindvalues:"
				+ bindvalues.toString());
		if (conn != null)
			OracleSqlUtils.executeSql(conn, sqlString, bindvalues);
	}

	/**
	 * The set pairs are written first and the where after them, so the set bind values come before
	 * the where bind values, matching the order of the placeholders.
	 */
	@Override
	public void execUpdate(Connection conn, SqlUpdate sqlupdate)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		// pre-run
		sql.append("update ");
		sql.append(sqlupdate.table.tablename);
		sql.append(" set \n");
		Vector<String> bindvalues = new Vector<String>();
		int index = 0;
		for (Enumeration<SqlUpdateColumnvalue> it = sqlupdate.columnvalues
				.elements(); it.hasMoreElements();) {
			SqlUpdateColumnvalue updatecolumn = it.nextElement();
			if (index++ > 0) {
				sql.append(",");
			}
			// update column
			sql.append(updatecolumn.columname + "=");
			// fix for +
			if (updatecolumn instanceof SqlUpdateColumnAddvalue) {
				// Add-value columns become col=nvl(col,0)+value so a null column counts as 0;
				// Multivalue does the same with *. Example: adding 5 to a null qty gives
				// qty=nvl(qty,0)+? bound to 5, which stores 5.
				sql.append("nvl(" + updatecolumn.columname + ",0)" + "+");
			}
			// fix for *
			if (updatecolumn instanceof SqlUpdateColumnMultivalue) {
				sql.append("nvl(" + updatecolumn.columname + ",0)" + "*");
			}
			// add one column
			switch (updatecolumn.columntype) {
			case SqlUpdateColumnvalue.DATE:
				if (updatecolumn.value.length() == 0)
					sql.append("to_date(null)");
				else if (updatecolumn.value.length() <= 10) {
					sql.append("to_date(?,'yyyy-mm-dd')");
					bindvalues.add(updatecolumn.value);
				} else {
					sql.append("to_date(?,'yyyy-mm-dd hh24:mi:ss')");
					bindvalues.add(updatecolumn.value);
				}
				break;
			case SqlUpdateColumnvalue.SEQUENCE:
				// Unlike insert, .nextval is appended here without checking the name.
				sql.append(updatecolumn.value + ".nextval");
				break;
			case SqlUpdateColumnvalue.SYSDATE:
				sql.append("sysdate");
				break;
			case SqlUpdateColumnvalue.EXPR:
				// The expression is written verbatim and binds nothing.
				sql.append(updatecolumn.value);
				break;
			default:
				sql.append("?");
				// An empty or null add-value is bound as 0, so the column ends up as nvl(col,0).
				// Multivalue has no such default and binds its value as it is.
				if (updatecolumn instanceof SqlUpdateColumnAddvalue) {
					String addvalue = updatecolumn.value;
					if (addvalue == null || addvalue.length() == 0)
						addvalue = "0";
					bindvalues.add(addvalue);
				} else {
					bindvalues.add(updatecolumn.value);
				}
				break;
			}// switch
		}// for
		// The where clause adds its bind values after all the set bind values.
		String wherecond = buildWhereClause(sqlupdate.where, bindvalues);
		if (wherecond.length() > 0)
			sql.append("\n" + "where " + wherecond);

		String sqlString = sql.toString();
		log.info("\n执行SQL:" + sqlString + "\nbindvalues:"
				+ bindvalues.toString());
		if (conn != null)
			OracleSqlUtils.executeSql(conn, sqlString, bindvalues);
	}

	/**
	 * 根据每条记录的不同保存策略，保存每条记录
	 * 
	 * @param conn
	 * @param tablename
	 * @param viewname 
	 * @param displaycolumninfos
	 * @param dbmodel
	 * @param i
	 * @return
	 */
	private RecordTrunk saveRecord(Connection conn,
			String tablename, 
			String viewname, 
			Vector<DBColumnDisplayInfo> displaycolumninfos, DBTableModel dbmodel,
			int i) throws Exception {
		// Writes row i according to its status: 1 inserts, 2 updates the modified columns keyed by
		// primary-key columns, 3 deletes by primary key, and any other status writes nothing. map
		// keeps the values used for written and key columns. After anything but a delete, and only
		// when viewname is given, the row is selected again from the view by primary key and
		// returned as a new RecordTrunk with status 0.
		String sql;
		Vector<String> bindvalues = new Vector<String>();
		StringBuffer selectsql = new StringBuffer();
		String colvalue_v;
		// operation stays 0 when there is nothing to write, such as an update with no modified
		// columns or an insert with no usable column; then no statement runs.
		int operation = 0;
		// create where
		StringBuffer where = new StringBuffer();
		RecordTrunk dbrecord = dbmodel.getRecordThunk(i);
		HashMap<String, String> map = new HashMap<String, String>();// 用于存储需要重发的新纪录

		StringBuffer sqlbuf = new StringBuffer();
		if (dbrecord.getDbstatus() == 1) {
			// 插入记录
			sqlbuf.append("insert into " + tablename + "(");
			StringBuffer colnames = new StringBuffer();
			StringBuffer colvartemp = new StringBuffer();
			Enumeration<DBColumnDisplayInfo> it = displaycolumninfos.elements();
			while (it.hasMoreElements()) {
				DBColumnDisplayInfo columninfo = it.nextElement();
				// Insert skips non-database columns, unsupported types, non-updateable columns and
				// columns whose value is null; an empty string is still inserted.
				if (!columninfo.isDbcolumn()
						|| !OracleSqlUtils.validDbcolumntype(columninfo
								.getColtype()) || !columninfo.isUpdateable())
					continue;
				colvalue_v = dbmodel.getItemValueWithoutformat(i,
						columninfo.getColname());
				if (colvalue_v == null)
					continue;
				if (colnames.length() > 0) {
					colnames.append(",");
					colvartemp.append(",");
				}
				colnames.append(columninfo.getColname());
				// 序列号字段为空时取序列值
				if (columninfo.getSeqname().length() > 0
						&& colvalue_v.length() == 0) {
					// An empty value on a column with a sequence name takes the next sequence
					// value. It is also written back into the model, so the new key is there for
					// the re-select and for the caller.
					colvalue_v = OracleSqlUtils.getSeqvalue(conn, columninfo.getSeqname());
					
					// 相关pk处理
					dbmodel.setItemValue(i, columninfo.getColname(), colvalue_v);
				}
				// buildColumnSqlvar gives the placeholder expression for the column and
				// buildColumnSqlvalue the matching bound string, so both are called for the same
				// column in step.
				colvartemp.append(OracleSqlUtils.buildColumnSqlvar(columninfo));

				colvalue_v = OracleSqlUtils.buildColumnSqlvalue(columninfo,
						colvalue_v);
				bindvalues.add(colvalue_v);
				// map keeps each bound value by column name; the re-select later reads its key
				// values from here.
				map.put(columninfo.getColname(), colvalue_v);
				operation = 1;

			}
			sqlbuf.append(colnames.toString());
			sqlbuf.append(")values(").append(colvartemp.toString()).append(")");

		} else if (dbrecord.getDbstatus() == 2) {
			// 更新记录
			sqlbuf.append("update " + tablename + " set ");
			StringBuffer updatevalues = new StringBuffer();
			Enumeration<DBColumnDisplayInfo> it = displaycolumninfos.elements();
			while (it.hasMoreElements()) {
				DBColumnDisplayInfo columninfo = it.nextElement();
				if (!OracleSqlUtils.validDbcolumntype(columninfo.getColtype()))
					continue;
				colvalue_v = dbmodel.getItemValueWithoutformat(i, columninfo
						.getColname());
				// Primary-key columns are never set by the update; their current model value goes
				// into map for the re-select.
				if (columninfo.isIspk()) {
					map.put(columninfo.getColname(), colvalue_v);
					continue;
				}
				// Only columns that are updateable, are database columns and are reported modified
				// are written. If there are none, operation stays 0 and the statement is never
				// executed.
				if (columninfo.isUpdateable() && columninfo.isDbcolumn()
						&& dbmodel.isColumnmodified(i, columninfo.getColname())) {
					// 只有在需要更新的字段，才进行更新
					if (updatevalues.length() > 0) {
						updatevalues.append(",");
					}
					updatevalues.append(columninfo.getColname() + "="
							+ OracleSqlUtils.buildColumnSqlvar(columninfo));
					colvalue_v = OracleSqlUtils.buildColumnSqlvalue(columninfo,
							colvalue_v);
					bindvalues.add(colvalue_v);
					map.put(columninfo.getColname(), colvalue_v);
					operation = 1;
				}
			}
			sqlbuf.append(updatevalues.toString());
			// A second pass builds the where from primary-key columns; these bind values come
			// after all the set bind values, matching the placeholder order.
			it = displaycolumninfos.elements();
			while (it.hasMoreElements()) {
				DBColumnDisplayInfo columninfo = it.nextElement();
				if (!OracleSqlUtils.validDbcolumntype(columninfo.getColtype())) {
					continue;
				}

				if (columninfo.isIspk()) {
					if (where.length() > 0) {
						where.append(" and ");
					}
					where.append(columninfo.getColname() + "="
							+ OracleSqlUtils.buildColumnSqlvar(columninfo));
					colvalue_v = dbmodel.getItemValueWithoutformat(i,
							columninfo.getColname());
					bindvalues.add(OracleSqlUtils.buildColumnSqlvalue(
							columninfo, colvalue_v));
				}
			}
			sqlbuf.append(" where ").append(where.toString());

		} else if (dbrecord.getDbstatus() == 3) {
			// 删除该纪录
			sqlbuf.append("delete " + tablename);

			// Delete keys on primary-key columns only and always executes, because operation is
			// set to 1 regardless of what was found.
			Enumeration<DBColumnDisplayInfo> it = displaycolumninfos.elements();
			while (it.hasMoreElements()) {
				DBColumnDisplayInfo columninfo = it.nextElement();
				if (!OracleSqlUtils.validDbcolumntype(columninfo.getColtype())) {
					continue;
				}
				// 是pk，加入刷新集合
				if (columninfo.isIspk()) {
					colvalue_v = dbmodel.getItemValueWithoutformat(i,
							columninfo.getColname());
					if (where.length() > 0) {
						where.append(" and ");
					}
					where.append(columninfo.getColname() + "="
							+ OracleSqlUtils.buildColumnSqlvar(columninfo));
					colvalue_v = OracleSqlUtils.buildColumnSqlvalue(
							columninfo, colvalue_v);
					bindvalues.add(colvalue_v);
					map.put(columninfo.getColname(), colvalue_v);
				}
			}
			operation = 1;
			sqlbuf.append(" where ").append(where.toString());
		}
		sql = sqlbuf.toString();
		if (operation != 0) {
			log.info("Exec sql:" + sql);
			OracleSqlUtils.executeSql(conn, sql, bindvalues);
		}
		// 如果是删除，立即返回
		if (dbrecord.getDbstatus() == 3) {
			// A deleted row is only flagged and returned; it is not re-read.
			dbrecord.setDbdeleted(1);
			return dbrecord;
		}
		// 如果源视图是空的，不用继续往下走
		if (viewname == null)
			return dbrecord;
		// 得到更新过的字段,有可能多次更新服务器，立即刷新到界面

		StringBuffer bufcolnames = new StringBuffer();
		// The re-select lists every database column in display order, and the columns are read
		// back by name below.
		Enumeration<DBColumnDisplayInfo> it = displaycolumninfos.elements();
		while (it.hasMoreElements()) {
			DBColumnDisplayInfo columninfo = it.nextElement();
			if (!columninfo.isDbcolumn()) {
				continue;
			}
			if (bufcolnames.length() > 0) {
				bufcolnames.append(",");
			}
			bufcolnames.append(columninfo.getColname());
		}
		bindvalues = new Vector<String>();
		where.delete(0, where.length());
		// 得到where子串
		it = displaycolumninfos.elements();
		// The where uses only primary-key database columns, bound with values from map: the values
		// just inserted, or the keys read during the update. A key column missing from map, such
		// as one skipped on insert for a null value, binds null.
		while (it.hasMoreElements()) {
			DBColumnDisplayInfo columninfo = it.nextElement();
			if (!columninfo.isDbcolumn()) {
				continue;
			}
			if (!columninfo.isIspk())
				continue;
			if (where.length() > 0) {
				where.append(" and ");
			}
			where.append(columninfo.getColname() + "="
					+ OracleSqlUtils.buildColumnSqlvar(columninfo));
			bindvalues.add(map.get(columninfo.getColname()));

		}
		selectsql.append("select ").append(bufcolnames.toString()).append(
				" from ").append(viewname);
		// With no primary-key columns the select has no where, and the first row the view returns
		// is used.
		if (where != null && !"".equals(where.toString())) {
			selectsql.append(" where ").append(where);
		}

		sql = selectsql.toString();
		log.debug("write db ok ,reselect sql:" + sql);
		PreparedStatement statement1 = null;
		ResultSet result1 = null;
		try {
			statement1 = conn.prepareStatement(sql);
			for (int k = 0; k < bindvalues.size(); k++) {
				statement1.setString(k + 1, bindvalues.elementAt(k));
			}
			result1 = statement1.executeQuery();
			// The copy keeps the row's current values; only the columns read from the view are
			// replaced.
			RecordTrunk newrecord = dbrecord.copy();

			// 修改只修改服务器上的相关字段
			if (result1.next()) {
				it = displaycolumninfos.elements();
				// j counts every display column, non-database ones included, so it stays the index
				// of that column in the record.
				int j = 0;
				while (it.hasMoreElements()) {
					DBColumnDisplayInfo columninfo = it.nextElement();
					if (columninfo.isDbcolumn()) {
						String columnname = columninfo.getColname();

						String value = "";
						try {
							value = result1.getString(columnname);
						} catch (SQLException e) {
							log.error("ERROR", e);
							j++;
							continue;
						}
						// 日期格式化为24小时,只保留日期部分
						if (columninfo.getColtype().equalsIgnoreCase("date")
								&& value != null && value.length() > 19) {
							value = value.substring(0, 19);
						}
						// The record element and its dbValues entry both get the value from the
						// view.
						newrecord.setElementAt(value, j);
						newrecord.getdbValues().setElementAt(value, j);
					}
					j++;
				}
			}
			// If the view returns no row, the copy is returned with only its status changed to 0.
			newrecord.setDbstatus(0);
			return newrecord;
		} finally {
			// The result set and statement are closed on every path. If the re-select throws, the
			// write already done stays, and the exception reaches saveDbmodel, which reports the
			// row as failed.
			if (result1 != null) {
				result1.close();
				result1 = null;
			}
			if (statement1 != null) {
				statement1.close();
				statement1 = null;
			}
		}
	}

	@Override
	public DBTableModel createFromRS(ResultSet resultset) throws Exception {
		// Reads from the first row with a fixed large row limit.
		return createFromRS(resultset, 0, 10000000);
	}
	
	
	// 用文件支持超数据量处理
	@Override
	public boolean createFileFromRS(ResultSet resultset, int startrecord,
			int alllimit, File file) throws Exception {
		// A null file returns false without touching the result set.
		if (file == null)
			return false;
		// The stream is opened before the try and closed in finally, so it is closed even when an
		// exception is rethrown.
		FileOutputStream output = new FileOutputStream(file);
		boolean hasmore = false;
		try {
			// 首先得到数据的长度
			ResultSetMetaData metadata = resultset.getMetaData();
			int length = metadata.getColumnCount();
			// metadata - > vectors
			Vector<DBColumnDisplayInfo> vectors = new Vector<DBColumnDisplayInfo>();
			// JDBC metadata is 1-based; each column name serves as both name and title, and its
			// SQL type is mapped by getColumntype.
			for (int i = 1; i <= length; i++) {
				vectors.add(new DBColumnDisplayInfo(metadata.getColumnName(i),
						OracleSqlUtils.getColumntype(metadata.getColumnType(i)),
						metadata.getColumnName(i)));
			}
			DBTableModel dbmodel = new DBTableModel(vectors);
			// The header is written before any row and is given alllimit.
			dbmodel.writeDataHeadV2(output, alllimit);
			long t1 = System.currentTimeMillis();
			// 跳过前面的记录
			for (int j = 0; j < startrecord; j++) {
				// Skipping stops early if the result set ends, and the loop below then finds no
				// rows.
				if (!resultset.next())
					break;
			}
			// Runs up to alllimit+1 times; the extra pass only checks whether another row exists.
			// Example: alllimit 100 with 150 rows left reads 100 rows, then sees row 101 and sets
			// hasmore. With exactly 100 rows left, the 101st next() fails and hasmore stays false.
			for (int i = 0; i < alllimit + 1; i++) {
				if (!resultset.next())
					break;
				t1 = System.currentTimeMillis();
				if (i == alllimit) {
					// 到alllimit 个时，直接提示，有更多：
					hasmore = true;
					break;
				}

				Vector<String> buf = new Vector<String>();
				String value;
				for (int col = 0; col < length; col++) {
					value = resultset.getString(col + 1);
					// SQL NULL becomes an empty string.
					if (value == null)
						value = "";

					// 日期格式化为24小时,只保留日期部分
					if (dbmodel.getColumnDBType(col).equalsIgnoreCase("date")
							&& value.length() > 19) {
						value = value.substring(0, 19);
					}
					buf.add(value);
				}
				// Each row is appended to the model, written with writeDataBodyV2, and then
				// clearAll is called before the next row, instead of all rows being gathered
				// first.
				dbmodel.appendRecord(new RecordTrunk(buf));
				dbmodel.writeDataBodyV2(output);
				dbmodel.clearAll();
			}
			// hasmore is set on the model before the tail is written, and it is also the return
			// value.
			dbmodel.setHasmore(hasmore);
			dbmodel.writeDataTail(output);
			dbmodel.freeMemory();
			return hasmore;
		} catch (Exception e) {
			log.error("error", e);
			throw e;
		} finally {
			if (output != null)
				output.close();
		}
	}

	@Override
	public DBTableModel createFromRS(ResultSet resultset, int startrecord,
			int limit) throws Exception {
		// Same skip and limit logic as createFileFromRS, but every row read is kept in the
		// returned model. With limit 0 no row is read, and the method only reports whether a row
		// remains.
		ResultSetMetaData metadata = resultset.getMetaData();
		int length = metadata.getColumnCount();
		// metadata - > vectors
		Vector<DBColumnDisplayInfo> vectors = new Vector<DBColumnDisplayInfo>();
		for (int i = 1; i <= length; i++) {
			vectors.add(new DBColumnDisplayInfo(metadata.getColumnName(i),
					OracleSqlUtils.getColumntype(metadata.getColumnType(i)),
					metadata.getColumnName(i)));
		}
		DBTableModel dbmodel = new DBTableModel(vectors);
		long t1 = System.currentTimeMillis();
		// 跳过前面的记录
		for (int j = 0; j < startrecord; j++) {
			if (!resultset.next())
				break;
		}
		boolean hasmore = false;
		// 最多到达limit条就返回，返回后table显示会比较快，
		for (int i = 0; i < limit + 1; i++) {
			if (!resultset.next())
				break;
			t1 = System.currentTimeMillis();
			if (i == limit) {
				// 到limit 个时，直接提示，有更多：
				hasmore = true;
				break;
			}

			Vector<String> buf = new Vector<String>();
			String value;
			for (int col = 0; col < length; col++) {
				value = resultset.getString(col + 1);
				if (value == null)
					value = "";

				// 日期格式化为24小时,只保留日期部分
				if (dbmodel.getColumnDBType(col).equalsIgnoreCase("date")
						&& value.length() > 19) {
					value = value.substring(0, 19);
				}
				buf.add(value);
			}
			dbmodel.addRecord(new RecordTrunk(buf));
		}
		dbmodel.setHasmore(hasmore);
		return dbmodel;
	}

	@Override
	public DBTableModel resultset2dbmodel(ResultSet resultset, int startrecord,
			int limit) throws Exception {
		// Delegates to OracleSqlUtils.createFromRS with the same skip and limit arguments.
		return OracleSqlUtils.createFromRS(resultset, startrecord, limit);
	}
}
