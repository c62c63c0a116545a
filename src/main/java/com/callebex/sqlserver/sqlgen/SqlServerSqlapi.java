/*
 * Turns this project's SQL object models (select, join select, insert, update, delete) into SQL
 * Server statement text with "?" placeholders, runs them over JDBC, and writes edited grid rows
 * back to tables. Each builder writes a placeholder into the text and adds its value, as a string,
 * to a shared bind Vector at the same moment, so helpers must be called in the order their text
 * appears. Selects first pass through HideFilterManager, then build columns, from, where, group by
 * and order by, and the finished text goes through processSql before it is prepared. saveDbmodel
 * drives saveRecordTrunk once per row according to the row's status and can re-read the saved row
 * from a view, with IDENTITY_INSERT switched on around inserts that supply key values. The
 * createFromRS methods turn result sets into DBTableModel pages or streamed files, normalizing
 * number, date and id column text the same way.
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
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Keeps no per-call state besides the shared logger, so every statement is built from fresh
 * buffers and a fresh bind Vector inside the calling method.
 */
public class SqlServerSqlapi implements SqlapiIF {
    static Category logger = Category.getInstance(SqlServerSqlapi.class);
    
  
    /**
     * Saves every row of the model, each through saveRecordTrunk, and sums them into one
     * ResultCommand: result 0 when no row failed, 2 when some failed and some succeeded, 1 when
     * all failed. With zero rows errsize stays 0, so the result is 0 with no line results.
     * Example: 3 rows, one throwing "dup key", gives oksize 2, errsize 1, result 2 and message
     * "部分成功:dup key".
     */
    @Override
    public ResultCommand saveDbmodel(Connection con, DBTableModel dbmodel, String tablename, String viewname) throws Exception {
        ResultCommand outcmd = new ResultCommand();
        int oksize = 0;
        int errsize = 0;
        Vector displaycolumninfos = dbmodel.getDisplaycolumninfos();
        try {
            for (int linenum = 0; linenum < dbmodel.getRowCount(); linenum++) {
                // A failure on one row is caught here so the remaining rows are still attempted;
                // the row's original trunk is reported with result 1 and its message is appended
                // to the overall message.
                try {
                    // The returned trunk may be a fresh copy re-read from the view, so it, not the
                    // model's trunk, is what gets reported as saved.
                    RecordTrunk newtrunk = saveRecordTrunk(con, tablename, viewname, displaycolumninfos, dbmodel, linenum);
                    newtrunk.setSaveresult(0, "保存成功");
                    newtrunk.setDbstatus(0); //保存结果修改标志
                    outcmd.addLineResult(newtrunk);
                    oksize += 1;
                } catch (Exception ee) {
                    logger.error("保存失败", ee);
                    RecordTrunk oldtrunk = dbmodel.getRecordThunk(linenum);
                    oldtrunk.setSaveresult(1, ee.getMessage());
                    outcmd.addLineResult(oldtrunk);
                    outcmd.setMessage(outcmd.getMessage() + ee.getMessage());
                    errsize += 1;
                }
            }
        } catch (Exception e) {
            // Only errors outside the per-row handling land here, and they replace all collected
            // line results with a single failure.
            return new ResultCommand(1, e.getMessage());
        }
        if(errsize==0){
            outcmd.setResult(0);
        }
        else {
            if(errsize>0 && oksize > 0){
                outcmd.setResult(2);
                outcmd.setMessage("部分成功:"+outcmd.getMessage());
            }
            else{
                outcmd.setResult(1);
                outcmd.setMessage("失败:"+outcmd.getMessage());
                
            }
        }  
        return outcmd;
    }
    /** <br> 执行select SQL
     * @param sqlselect <br>SqlSelect
     * @return ResultSet <br>返回查询结果
     * @throws Exception <br>如果select出错抛出异常
     */
    @Override
    public ResultSet execSelect(Connection con,SqlSelect sqlselect) throws Exception {
        StringBuffer sqlbuf = new StringBuffer();
        Vector bindvalues = new Vector();
        // The hide filter may replace the select object, so the SQL must be generated from the
        // returned one.
        sqlselect = HideFilterManager.getInstance().filterSelect(con,sqlselect);
        String sqlstr = genSelectSql(sqlselect, sqlbuf, bindvalues);
        logger.debug("\n执行SQL:" + sqlstr + "\nbindvalues:" + bindvalues.toString());
        if (con != null) {
            PreparedStatement pstmt = null;
            try {
                pstmt = con.prepareStatement(sqlstr);
                for (int i = 0; i < bindvalues.size(); i++) {
                    pstmt.setString(i + 1, (String) bindvalues.elementAt(i));
                }
                // Placeholders were numbered in the order genSelectSql emitted them, so index i+1
                // here matches the i-th bind value.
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
     * genSelectSql <br>根据SqlSelect对象生成查询语句
     * @param sqlselect <br>SqlSelect
     * @param sql <br>SQL语句
     * @param bindValues <br>绑定值(set的值将存在这个Vector中)
     */
    protected String genSelectSql(SqlSelect sqlselect, StringBuffer sql,Vector bindValues) {
        sql.append("select ");
        appendSelectColumns(sqlselect.columns,sql);
        sql.append("\nfrom ");
        sql.append(sqlselect.table.tablename);
        // The UPDLOCK table hint has to sit right after the table name and before the where clause
        // to be valid SQL Server syntax.
        if(sqlselect.isForupdate()){
            sql.append("\nWITH(UPDLOCK)");
        }
        String temps = buildWhereClause(sqlselect.where,bindValues);
        if (temps.length() > 0) {
            if(sqlselect.otherwheres.length()>0){
                temps =("("+temps+") and ("+sqlselect.otherwheres+")");
            }
            sql.append("\nwhere "+ temps);
        }
        else if(sqlselect.otherwheres.length()>0){
            sql.append("\nwhere "+ (sqlselect.otherwheres));
        }
        temps = buildGroupClause(sqlselect.groupcolumns);
        if(temps.length()>0){
            sql.append("\ngroup by "+ temps);
        }
        temps = buildOrderClause(sqlselect.ordercolumns);
        if(temps.length()>0){
            sql.append("\norder by "+ temps);
        }
        return processSql(sql.toString());

    }
    /**
     * Each order column is written as a leading comma plus name and direction, and the first comma
     * is cut off afterwards. Example: columns a asc and b desc give ",a asc,b desc", then "a asc,b
     * desc". An empty vector gives "", which callers take to mean no order by clause.
     */
    private String buildOrderClause(Vector ordercols) {
        StringBuffer wherebuf = new StringBuffer();
        Enumeration interator = ordercols.elements();
        while (interator.hasMoreElements()) {
            SqlOrdercolumn orderColumn = (SqlOrdercolumn) interator.nextElement();
            wherebuf.append(",").append(orderColumn.colname).append(" ").append(orderColumn.direction);
        }
        if (wherebuf.length() > 0) {
            wherebuf.replace(0, 1, "");
        }
        return wherebuf.toString();
    }
    /**
     * Same leading-comma-then-trim scheme as the order clause, without a direction; an empty
     * vector yields "".
     */
    private String buildGroupClause(Vector groupcolumns) {
        StringBuffer wherebuf = new StringBuffer();
        Enumeration interator = groupcolumns.elements();
        while (interator.hasMoreElements()) {
            SqlGroupcolumn groupcol = (SqlGroupcolumn) interator.nextElement();
            wherebuf.append(",").append(groupcol.colname);
        }
        if (wherebuf.length() > 0) {
            wherebuf.replace(0, 1, "");
        }
        return wherebuf.toString();
    }
    /**
     * Returns "" for a null where, which callers treat as no where clause. Join conditions go
     * first, joined by "and", and the remaining conditions are appended after them by
     * appendWhereConditions into the same buffer.
     */
    private String buildWhereClause(SqlWhere sqlwhere, Vector bindValues) {
        if (sqlwhere == null)
            return "";
        StringBuffer wherebuf = new StringBuffer();
        Enumeration interator = sqlwhere.joinconds.elements();
        while (interator.hasMoreElements()) {
            SqlWhereJoincond joincond = (SqlWhereJoincond) interator.nextElement();
            if (wherebuf.length() > 0) {
                wherebuf.append("\nand ");
            }
            wherebuf.append( buildJoinCondition(joincond));
        }
       return appendWhereConditions(sqlwhere, bindValues, wherebuf);
    }
    /**
     * Appends, in this order, the plain and grouped subconditions, then in-subqueries, then
     * exists-subqueries, each joined with "and". Bind values are added in the same order, which
     * must match the text. The appendJoinFrom outer-join path calls this with an empty buffer so
     * that join conditions already placed in ON clauses are not repeated.
     */
    private String appendWhereConditions(SqlWhere sqlwhere, Vector bindValues, StringBuffer wherebuf) {
        appendSubconditions(sqlwhere.subconds, bindValues, wherebuf);
        // 有or子条件时前面的条件整体加括号,后面的子查询条件(如隐藏过滤的not exists)对每一项都成立
        if (sqlwhere.hasOrsubcond() && sqlwhere.insubs.size() + sqlwhere.existsubs.size() > 0)
            wherebuf.insert(0, "(").append(")");
        Enumeration interator = sqlwhere.insubs.elements();
        while (interator.hasMoreElements()) {
            SqlWhereInsub insub = (SqlWhereInsub) interator.nextElement();
            if (wherebuf.length() > 0) {
                wherebuf.append("\nand ");
            }
            wherebuf.append(buildInClause(insub, bindValues));
        }
		for (SqlWhereExistsub existsub : sqlwhere.existsubs) {
			if (wherebuf.length() > 0) {
				wherebuf.append("\nand ");
			}
			wherebuf.append(buildExistsClause(existsub, bindValues));
		}
        return wherebuf.toString();
    }
    /**
     * Walks the conditions in order; the first one written gets no connector, later ones get "or"
     * for an OR subcondition and "and" otherwise. A condition group is rendered recursively into
     * its own buffer and added in parentheses, and a group that renders to nothing is dropped with
     * no connector. Under SQL precedence "a=? and b=? or c=?" means (a and b) or c, so groups are
     * how callers force other groupings.
     */
    private void appendSubconditions(Vector subconds, Vector bindValues, StringBuffer wherebuf) {
        Enumeration interator;
        interator = subconds.elements();
        while (interator.hasMoreElements()) {
            SqlWheresubcond subcond = (SqlWheresubcond) interator.nextElement();
            if (subcond instanceof SqlwhereCondgroup) {
                StringBuffer subbuf = new StringBuffer();
                // The nested call receives the same bindValues, so values inside the group stay in
                // the order of their placeholders in the final text.
                appendSubconditions(((SqlwhereCondgroup) subcond).getConds(), bindValues, subbuf);
                if (subbuf.length() > 0) {
                    if (wherebuf.length() > 0) {
                        wherebuf.append("\nand ");
                    }
                    wherebuf.append("(");
                    wherebuf.append(subbuf.toString());
                    wherebuf.append(")");
                }
            }
            else {
                if (wherebuf.length() > 0) {
                    if (subcond instanceof SqlWhereORsubcond)
                        wherebuf.append("\nor ");
                    else
                        wherebuf.append("\nand ");
                }
                wherebuf.append(buildCondition(subcond, bindValues));
            }
        }
    }
    /**
     * Renders "[not] exists (select ... from ... where ...)" for the subquery, combining its where
     * and otherwheres the same way as genSelectSql. Group by, order by and the update-lock hint of
     * the subselect are not rendered. Its bind values join the outer vector at this point, after
     * every placeholder already written before it.
     */
    private String buildExistsClause( SqlWhereExistsub existsub,Vector bindValues){
        StringBuffer sql = new StringBuffer();
        if (existsub.isNot()) {
            sql.append(" not ");
        }
        sql.append(" exists (");
        SqlSelect subsel = existsub.getSubSelect();
        sql.append("select ");
        appendSelectColumns(subsel.columns,sql);
        sql.append("\nfrom ");
        sql.append(subsel.table.tablename);
        // Recursing through buildWhereClause lets the subquery carry its own join conditions,
        // groups and further subqueries.
        String temps = buildWhereClause(subsel.where,bindValues);
        if (temps.length() > 0) {
            if(subsel.otherwheres.length()>0){
                temps =("("+temps+") and ("+subsel.otherwheres+")");
            }
            sql.append("\nwhere "+ temps);
        }
        else if(subsel.otherwheres.length()>0){
            sql.append("\nwhere "+ (subsel.otherwheres));
        }
        sql.append(")");
        return sql.toString();
     }
    /**
     * Two forms: a literal value list when the entry is not a subselect, otherwise "column [not]
     * in (select ... )" built like the exists clause, with the subquery's bind values added here
     * in text order.
     */
    private String buildInClause(SqlWhereInsub instub, Vector bindValues) {
        if (!instub.isSubSelect()) {
            return buildInValueClause(instub, bindValues);
        }
        StringBuffer sql = new StringBuffer();
        sql.append(instub.getColumnname());

        if (instub.isNot()) {
            sql.append(" not ");
        }
        sql.append(" in (");
        SqlSelect subsel = instub.getSubSelect();
        sql.append("select ");
        appendSelectColumns(subsel.columns,sql);
        sql.append("\nfrom ");
        sql.append(subsel.table.tablename);
        String temps = buildWhereClause(subsel.where,bindValues);
        if (temps.length() > 0) {
            if(subsel.otherwheres.length()>0){
                temps =("("+temps+") and ("+subsel.otherwheres+")");
            }
            sql.append("\nwhere "+ temps);
        }
        else if(subsel.otherwheres.length()>0){
            sql.append("\nwhere "+ (subsel.otherwheres));
        }
        sql.append(")");
        return sql.toString();
    }
    /**
     * The in-list text from getInstr is written into the SQL as is; nothing is added to
     * bindValues, so this part has no placeholders to number.
     */
    private String buildInValueClause(SqlWhereInsub instub, Vector bindValues) {
        StringBuffer sql = new StringBuffer();
        sql.append(instub.getColumnname());

        if (instub.isNot()) {
            sql.append(" not ");
        }
        sql.append(" in (");
        sql.append(instub.getInstr()); 
        sql.append(")");
        return sql.toString();
    }
    /**
     * Writes "column op value". For BETWEEN a second value is added from rightvalue1 after " and
     * ". Example: column amt, op between, values 1 and 5 give "amt between ? and ?" with binds "1"
     * then "5".
     */
    private String buildCondition(SqlWheresubcond cond, Vector bindValues) {
        String temps = "";
        temps += (cond.leftcolumn.colname);
        temps += " " + cond.op + " ";
        temps = buildValueClause(cond.rightvalue, temps, bindValues);
        if (cond.op.equalsIgnoreCase("BETWEEN")) {
            temps += " and ";
            temps += buildValueClause(cond.rightvalue1, "", bindValues);

        }
        return temps;
    }
    /**
     * Appends the right-hand side to the given text and returns it. A value list becomes one
     * placeholder per value: three values give "(?,?,?)" and three binds. An empty list appends
     * nothing, leaving the text ending at the operator. Dates bind their text, or write a literal
     * null when empty; COLNAME values are written as column text with no bind; all other types
     * bind the value.
     */
    private String buildValueClause(SqlWherevalue rightvalue, String sql, Vector bindValues){
        if(rightvalue instanceof SqlWhereInValue){
            SqlWhereInValue inval = (SqlWhereInValue)rightvalue;
            StringBuffer valbuf = new StringBuffer();
            for(String val : inval.values){
                valbuf.append(",?");
                bindValues.add(val);
            }
            if (valbuf.length() > 0) {
                valbuf.delete(0,1);
            }
            if(valbuf.length()>0){
                sql += "(";
                sql += valbuf.toString();
                sql += ")"; 
            }
            return sql;
        }
        switch (rightvalue.datatype) {
        case SqlWherevalue.DATE:
            if (rightvalue.value.length() == 0) {
                sql += "null";
            }
            else if (rightvalue.value.length() <= 10) {
                sql += "?";
                bindValues.add(rightvalue.value);
            }
            else {
                sql += "?";
                bindValues.add(rightvalue.value);
            }
            break;
        case SqlWherevalue.COLNAME:
            sql += rightvalue.value;
            break;
        default:
            sql += "?";
            bindValues.add(rightvalue.value);
            break;
        }
        return sql;
    }
    /**
     * Produces "left=right" from the two column names. For outer joins only a log line is written,
     * and the text is the same plain equality.
     */
    private String buildJoinCondition(SqlWhereJoincond joincond) {
        String temps = "";
        temps += (joincond.leftcolumn.colname);
        temps += "=";
        temps += (joincond.rightcolumn.colname);
        if(joincond.outjoin){
            logger.error("请检查SQL，不符合规范");
        }
        return temps;
    }
    /**
     * Writes the column names separated by commas without a leading or trailing comma; an empty
     * vector writes nothing, leaving "select" followed directly by the next clause.
     */
    private void appendSelectColumns(Vector columns, StringBuffer sql) {
        int colindex = 0;
        Enumeration interator = columns.elements();
        while (interator.hasMoreElements()) {
            SqlSelectColumn col = (SqlSelectColumn) interator.nextElement();
            if (colindex++ > 0) {
                sql.append(",");
            }
            sql.append(col.columnname);
        }
    }
    /**
     * 执行联合查询
     *  @param sqlselect SqlJoinSelect
     * @return ResultSet <br>
     * @throws Exception
     */
    @Override
    public ResultSet execJoinSelect(Connection con,SqlJoinSelect sqlselect) throws Exception {
        // The filter can return a different join select, and every later step must use that one.
        sqlselect = HideFilterManager.getInstance().filterJoinSelect(con,sqlselect);
        //拼出sql
        StringBuffer sqlbuf = new StringBuffer();

        sqlbuf.append("select ");

        //处理select的列,暂时不处理别名
        appendSelectColumns(sqlselect.columns, sqlbuf);

        sqlbuf.append("\nfrom ");
        Vector bindValues = new Vector(); //绑定值(set的值将存在这个Vector中)
        appendJoinFrom(sqlselect,sqlbuf,bindValues);
        String temps =buildGroupClause(sqlselect.groupcolumns);
        if(temps.length()>0){
            sqlbuf.append("\ngroup by "+ temps);
        }
        temps = buildOrderClause(sqlselect.ordercolumns);
        if(temps.length()>0){
            sqlbuf.append("\norder by "+ temps);
        }
        String sql = processSql(sqlbuf.toString());
        logger.debug("\n执行SQL:" + sql + "\nbindvalues:" + bindValues.toString());
        if (con != null) {
            PreparedStatement pstmt = null;
            try {
                pstmt = con.prepareStatement(sql);
                for (int i = 0; i < bindValues.size(); i++) {
                    pstmt.setString(i + 1, (String) bindValues.elementAt(i));
                }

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
     * Every generated statement passes through this hook before it is prepared or executed, so
     * changes here affect all SQL built in this class.
     */
    public static String processSql(String sql) {
        return SqlServerSqlUtils.processSql(sql);
    }

    /**
     * Two forms. If any join condition is an outer join, tables are chained with explicit joins:
     * table i is joined to table i+1 on join condition i, with "left" when that condition is an
     * outer join, and leftover conditions are added to the last ON. Example: tables A,B,C with
     * conditions c0 (outer), c1, c2 give "A  left  join B on c0 join C on c1 and c2". Otherwise a
     * comma table list is written and the join conditions go into the where clause.
     */
    private void appendJoinFrom(SqlJoinSelect sqlselect,StringBuffer sqlbuf,Vector bindValues) {
       boolean has_outer_join = false;
       Enumeration interator = sqlselect.where.joinconds.elements();
        while (interator.hasMoreElements()) {
            SqlWhereJoincond joincond = (SqlWhereJoincond) interator.nextElement();
            if(joincond.outjoin){
                has_outer_join = true;
                break;
            }
        }
        if(has_outer_join){
            int index_table = 0;
            int index_join_cond = 0;
            // The loop runs tables-1 times and reads one join condition per step, so there must be
            // at least tables-1 join conditions or Vector.get throws an index exception.
            for(int i=0;i<sqlselect.getTables().size()-1;i++){
                SqlTable tb = sqlselect.getTables().get(index_table);
                if(i==0){
                    sqlbuf.append(tb.tablename+" ");
                }
                
                if(sqlselect.where.joinconds.get(index_join_cond).outjoin){
                    sqlbuf.append(" left ");
                }
                sqlbuf.append(" join ");
                index_table++;
                SqlTable right_tb = sqlselect.getTables().get(index_table);
                sqlbuf.append(right_tb.getTablename());
                sqlbuf.append(" on "+ sqlselect.where.joinconds.get(index_join_cond).leftcolumn.colname +"="+sqlselect.where.joinconds.get(index_join_cond).rightcolumn.colname);
                index_join_cond++;
            }
            for(;index_join_cond<sqlselect.where.joinconds.size();index_join_cond++){
                sqlbuf.append(" and "+ sqlselect.where.joinconds.get(index_join_cond).leftcolumn.colname +"="+sqlselect.where.joinconds.get(index_join_cond).rightcolumn.colname);
            }
            // A fresh buffer is passed so the where clause holds only the non-join conditions; the
            // join conditions were already placed in ON clauses above.
            String temps = appendWhereConditions(sqlselect.where,bindValues,new StringBuffer());
            if (temps.length() > 0) {
                sqlbuf.append("\nwhere "+ temps);
            }
            return;
        }
        sqlbuf.append(buildTableList(sqlselect.getTables()));
        String temps = buildWhereClause(sqlselect.where,bindValues);
        if (temps.length() > 0) {
            sqlbuf.append("\nwhere "+ temps);
        }
    }
    /**
     * Writes the table names comma-separated in their stored order, the implicit-join form that
     * relies on the where clause for join conditions.
     */
    private String buildTableList(Vector tables) {
        StringBuffer buf = new StringBuffer();
        for(int i=0;i<tables.size();i++){
            if(i>0){
               buf.append(",");
            }
            SqlTable table = (SqlTable)tables.get(i);
            buf.append(table.tablename);
        }
        return buf.toString();
        
    }
    /**
     * 单表插入
     * @param insert  SqlInsert对象
     */
    @Override
    public void execInsert(Connection con,SqlInsert insert)  throws Exception {
        StringBuffer colnamebuf = new StringBuffer();
        StringBuffer valuebuf = new StringBuffer();
        Vector bindValues = new Vector();//绑定值
        int i = 0;
        Enumeration interator = insert.columnvalues.elements();
        boolean is_identity = false;
        while (interator.hasMoreElements()) {
            SqlInsertColumnvalue cv = (SqlInsertColumnvalue) interator.nextElement();
            // This runs once for each SEQUENCE column, so several such columns switch
            // IDENTITY_INSERT on more than once before the single OFF at the end.
            if(SqlInsertColumnvalue.SEQUENCE == cv.columntype){
                setIdentityInsert(con,insert.table.tablename, "on");
                is_identity=true;
            }
            // The counter is incremented on every column, so separators go before every column but
            // the first in both lists, keeping names and values aligned.
            if (i++ > 0) {
                colnamebuf.append(",");
                valuebuf.append(",");
            }
            colnamebuf.append(cv.columname);
         
            switch (cv.columntype) {
             case SqlInsertColumnvalue.NUMBER:
                    // Values in exponent form are expanded into plain decimal text before binding.
                    // Example: "1.5E3" is bound as "1500". An "E" at index 0 does not match this
                    // test and is bound unchanged.
                    if(cv.value!=null && cv.value.indexOf("E")>0){
                        valuebuf.append("?");
                        BigDecimal decimal = new BigDecimal(cv.value);
                        bindValues.add(decimal.toPlainString());
                        break;
                    }
                    valuebuf.append("?");
                    bindValues.add(cv.value);
                    break;
                case SqlInsertColumnvalue.DATE:
                    // An empty or null date is written as the SQL literal null, with no bind
                    // value, so the column list and the placeholder count still match.
                    if(cv.value==null || cv.value.length() == 0) {
                        valuebuf.append("null");
                       
                    }else if (cv.value.length() <= 10) {
                        valuebuf.append("?");
                        bindValues.add(cv.value);
                    }
                    else {
                        valuebuf.append("?");
                        bindValues.add(cv.value);
                    }
                    break;               
                case SqlInsertColumnvalue.SEQUENCE:
                      String argval = cv.value; 
                      String newval="";
                      // A value ending in "seq" (any case) is passed with table and column name to
                      // SequenceService.genSqlserverSequence and the returned value is bound; any
                      // other value is bound as given.
                      if(argval.toLowerCase().endsWith("seq")){
                          newval = SequenceService.genSqlserverSequence(con,argval,insert.table.tablename,cv.columname);
                      }
                      else{
                          newval = cv.value;
                      }
                      valuebuf.append("?");
                      bindValues.add(newval);
                      break;
                case SqlInsertColumnvalue.SYSDATE:
                    
                    // GETDATE() makes the server set the time, so no bind value is added for this
                    // column.
                    valuebuf.append("GETDATE()");
                    break; 
                default:
                    valuebuf.append("?");
                    bindValues.add(cv.value);
                
                    break;
                
            }
        }
        StringBuilder insbuf = new StringBuilder();
        insbuf.append("insert into ");
        insbuf.append(insert.table.tablename);
        insbuf.append("(");
        insbuf.append(colnamebuf.toString());
        insbuf.append(")");
        insbuf.append("values(");
        insbuf.append(valuebuf.toString());
        insbuf.append(")");
        String sql = processSql(insbuf.toString());
        logger.debug("\n执行SQL:" + sql + "\nbindvalues:" + bindValues.toString());
        if (con != null) {
                try {
                    SqlServerSqlUtils.executeSql(con, sql, bindValues);
                } catch (Exception e) {
                    logger.error(e.getMessage());
                    throw e;
                }
                finally{
                    // The OFF call sits in finally so the session's IDENTITY_INSERT setting is
                    // undone whether the insert succeeds or fails.
                    if(is_identity){
                        setIdentityInsert(con,insert.table.tablename,"OFF");
                    }
                }
        }
      
     
    }
    @Override
    public void execDelete(Connection con,SqlDelete delete)  throws Exception {
        StringBuffer delbuf = new StringBuffer();
        delbuf.append(" delete ");
        delbuf.append(  delete.table.tablename);
        Vector bindValues = new Vector();//绑定值
        String wherestr = buildWhereClause(delete.where,bindValues);
        if(wherestr.length()>0){
            delbuf.append("\nwhere "+ wherestr);
        }
        String sql = processSql(delbuf.toString());
        logger.debug("\n执行SQL:" + sql + "\nbindvalues:" + bindValues.toString());
        if (con != null) {
            SqlServerSqlUtils.executeSql(con,sql,bindValues);
        }
     }
    /**
     * 单表修改
     * @param con  数据库连接
     * @param update  SqlUpdate对象
     */
    @Override
    public void execUpdate(Connection con,SqlUpdate update)  throws Exception {
        StringBuffer updbuf = new StringBuffer();
        updbuf.append("update ");
        updbuf.append(update.table.tablename);
        updbuf.append(" set \n");
        Vector bindValues = new Vector();//绑定值
        int i = 0;
        Enumeration interator = update.columnvalues.elements();
        while (interator.hasMoreElements()) {
            SqlUpdateColumnvalue cv = (SqlUpdateColumnvalue) interator.nextElement();
            if(SqlUpdateColumnvalue.SEQUENCE == cv.columntype){
                continue;
            }
            // The counter only increases for columns that are written, so the skipped SEQUENCE
            // columns leave no stray commas.
            if (i++ > 0) {
                updbuf.append(",");
            }
            updbuf.append(cv.columname + "=");
            if(cv instanceof SqlUpdateColumnAddvalue){
                updbuf.append("ISNULL(" + cv.columname+",0)"+"+");
            }
            if(cv instanceof SqlUpdateColumnMultivalue){
                updbuf.append("ISNULL(" + cv.columname+",0)"+"*");
            }
            switch (cv.columntype) {
                case SqlUpdateColumnvalue.DATE:
                    if (cv.value.length() == 0) {
                        updbuf.append("null");
                    }
                    else if (cv.value.length() <= 10) {
                        updbuf.append("?");
                        bindValues.add(cv.value);
                    }
                    else {
                        updbuf.append("?");
                        bindValues.add(cv.value);
                    }
                    break;
                case SqlUpdateColumnvalue.SYSDATE:
                    updbuf.append("GETDATE()");
                    break;
                // EXPR values are written as SQL text with no placeholder and no bind value.
                case SqlUpdateColumnvalue.EXPR:
                    updbuf.append(cv.value);
                    break;   
                default:
                    updbuf.append("?");
                    if(cv instanceof SqlUpdateColumnAddvalue){
                        String val = cv.value;
                        // An empty or null increment is bound as "0", so the column keeps its
                        // value (or becomes 0 if it was null).
                        if(val==null||val.length()==0){
                            val="0";
                        }
                        bindValues.add(val);
                    }else{
                        bindValues.add(cv.value);
                    }
                break;
            }
        }
        String wherestr = buildWhereClause(update.where,bindValues);
        if(wherestr.length()>0){
            updbuf.append("\nwhere "+ wherestr);
        }
        String sql = processSql(updbuf.toString());
        logger.debug("\n执行SQL:" + sql + "\nbindvalues:" + bindValues.toString());
        if (con != null) {
                SqlServerSqlUtils.executeSql(con, sql, bindValues);
           }
    }

    /**
     * Writes one grid row to savetable according to the trunk's status: 1 insert, 2 update, 3
     * delete; other statuses build no SQL. Values are bound in placeholder order through
     * colvalues, and pkvmap collects key values used to re-read the row. Deleted rows are marked
     * and returned. If viewname is null the trunk is returned as is; otherwise the row is
     * re-selected from the view by key and returned as a new trunk with status 0.
     */
    private RecordTrunk saveRecordTrunk(Connection con,String savetable, String viewname, Vector displaycolumninfos, DBTableModel dbmodel, int linenum) throws Exception {
        Vector colvalues = new Vector();
        RecordTrunk trunk = dbmodel.getRecordThunk(linenum);
        HashMap pkvmap = new HashMap();
        String genseqcolumn = "";
        boolean got_change_value_mask = false;
        //按照trunk的状态生成服务器端sql语句
        StringBuffer sqlbuf = new StringBuffer();
        boolean is_insert_sql = false;
        // Insert columns are those that are database columns, of a type accepted by
        // validDbcolumntype, updatable and non-null in the model.
        if(trunk.getDbstatus()==1){
            is_insert_sql=true;
            sqlbuf.append("insert into "+savetable+"(");
            StringBuffer colbuf = new StringBuffer();
            StringBuffer varbuf = new StringBuffer();
            Enumeration colinterator = displaycolumninfos.elements();
            while(colinterator.hasMoreElements()){
                DBColumnDisplayInfo colinfo = (DBColumnDisplayInfo) colinterator.nextElement();
                if(!colinfo.isDbcolumn()){continue;}
                if(!SqlServerSqlUtils.validDbcolumntype(colinfo.getColtype())){continue;}
                if(!colinfo.isUpdateable()){continue;}
                String val = dbmodel.getItemValueWithoutformat(linenum,colinfo.getColname()); 
                if(val==null){ continue;}
                // An empty key value is filled from SequenceService using the column's sequence
                // name and written back into the model so the grid shows the new key. Supplying a
                // key value also means IDENTITY_INSERT must be on, hence is_insert_sql is true.
                if(colinfo.isIspk() && val.length()==0){
                    is_insert_sql=true;
                    genseqcolumn = colinfo.getColname();
                    //生成序列
                    val = SequenceService.genSqlserverSequence(con,colinfo.getSeqname(),savetable,genseqcolumn);
                    dbmodel.setItemValue(linenum,colinfo.getColname(), val);//回写值 
                }
                // If the sequence still yields an empty value the key column is left out of the
                // insert, and is_insert_sql false makes the later code run executeInsertSql and
                // read the key back from the database.
                if(colinfo.isIspk() && val.length()==0){
                    is_insert_sql=false;
                    genseqcolumn = colinfo.getColname();
                    continue;
                }
                // Any key column that has a value switches back to the explicit-value path, so the
                // last key column seen decides which path is used.
                if(colinfo.isIspk()){
                    is_insert_sql=true;
                    genseqcolumn = colinfo.getColname();
                }
               
                if(colbuf.length()>0){
                    colbuf.append(",");
                    varbuf.append(",");
                }
                colbuf.append(colinfo.getColname());
                varbuf.append(SqlServerSqlUtils.buildColumnSqlvar(colinfo));
                String sqlval = SqlServerSqlUtils.buildColumnSqlvalue(colinfo,val);
                colvalues.add(sqlval);
                // pkvmap receives every inserted column, not only keys, but the re-select below
                // reads only the key entries.
                pkvmap.put(colinfo.getColname(),sqlval);
                got_change_value_mask = true;
            }
            
            sqlbuf.append(colbuf.toString());
            sqlbuf.append(")values(");
            sqlbuf.append(varbuf.toString());
            sqlbuf.append(")");
        }
        else if(trunk.getDbstatus()==2){
            sqlbuf.append("update "+savetable+" set ");
            StringBuffer pkbuf = new StringBuffer();
            StringBuffer colbuf = new StringBuffer();
            Enumeration columninterator = displaycolumninfos.elements();
            //设置修改列
            while(columninterator.hasMoreElements()){
                DBColumnDisplayInfo colinfo = (DBColumnDisplayInfo) columninterator.nextElement();
                if(!SqlServerSqlUtils.validDbcolumntype(colinfo.getColtype())){continue;}
                String val = dbmodel.getItemValueWithoutformat(linenum,colinfo.getColname());
                if(colinfo.isIspk()){
                    // The update path stores the key's value as read from the model here, while
                    // the other paths store the converted value from buildColumnSqlvalue.
                    pkvmap.put(colinfo.getColname(),val);
                    continue;
                }
                if(!colinfo.isUpdateable()){ continue;}
                if(!colinfo.isDbcolumn()){ continue;}
                if(dbmodel.isColumnmodified(linenum, colinfo.getColname())){
                    if(colbuf.length()>0){
                        colbuf.append(",");
                    }
                    colbuf.append(colinfo.getColname()+"="+SqlServerSqlUtils.buildColumnSqlvar(colinfo));
                    String sqlval = SqlServerSqlUtils.buildColumnSqlvalue(colinfo,val);
                    colvalues.add(sqlval);
                    pkvmap.put(colinfo.getColname(),sqlval);
                    got_change_value_mask = true;
                }
            }
            sqlbuf.append(colbuf.toString());
            Enumeration pkinterator = displaycolumninfos.elements();
            //设置条件
            while(pkinterator.hasMoreElements()){
                DBColumnDisplayInfo colinfo = (DBColumnDisplayInfo) pkinterator.nextElement();
                if(!SqlServerSqlUtils.validDbcolumntype(colinfo.getColtype())){continue;}
                if(colinfo.isIspk()){
                    if(pkbuf.length()>0){
                        pkbuf.append(" and ");
                    }
                    pkbuf.append(colinfo.getColname()+"="+SqlServerSqlUtils.buildColumnSqlvar(colinfo));
                    String val = dbmodel.getItemValueWithoutformat(linenum,colinfo.getColname());
                    String  sqlval = SqlServerSqlUtils.buildColumnSqlvalue(colinfo, val);
                    colvalues.add(sqlval);
                }
            }
            // If no column passes the key test the text ends in "where " with nothing after it.
            sqlbuf.append(" where "+pkbuf.toString());
        }
        else if(trunk.getDbstatus()==3){
            sqlbuf.append("delete "+savetable);
            StringBuffer pkbuf = new StringBuffer();
            Enumeration pkinterator = displaycolumninfos.elements();
            //设置条件
            while(pkinterator.hasMoreElements()){
                DBColumnDisplayInfo colinfo = (DBColumnDisplayInfo) pkinterator.nextElement();
                if(!SqlServerSqlUtils.validDbcolumntype(colinfo.getColtype())){continue;}
                if(colinfo.isIspk()){
                    String val = dbmodel.getItemValueWithoutformat(linenum,colinfo.getColname());
                    if(pkbuf.length()>0){
                        pkbuf.append(" and ");
                    }
                    pkbuf.append(colinfo.getColname()+"="+SqlServerSqlUtils.buildColumnSqlvar(colinfo));
                    String sqlval = SqlServerSqlUtils.buildColumnSqlvalue(colinfo, val);
                    colvalues.add(sqlval);
                    pkvmap.put(colinfo.getColname(),sqlval);
                }
            }
            got_change_value_mask = true;
            sqlbuf.append(" where "+pkbuf.toString());
        }
        String sqlstr = sqlbuf.toString();
        // An update where no column was modified and an insert with no usable columns run nothing,
        // but the row still goes on to the status check and re-select below.
        if(got_change_value_mask){
            logger.info("Exec sql:"+sqlstr);
            if(is_insert_sql){
                setIdentityInsert(con,savetable,"on");
            }
            try{
                // A generated key column on the non-explicit path is inserted through
                // executeInsertSql, whose returned value is stored both in pkvmap for the
                // re-select and in the model for display.
                if(genseqcolumn.length()>0  && !is_insert_sql){
                    String seqval = SqlServerSqlUtils.executeInsertSql(con,sqlstr,colvalues,savetable);
                    pkvmap.put(genseqcolumn, seqval);//对pkvmap的改变
                    dbmodel.setItemValue(linenum,genseqcolumn, seqval);//对界面显示值的改变
                }
                else SqlServerSqlUtils.executeSql(con,sqlstr,colvalues);
            }
            finally{
                if(is_insert_sql){
                    setIdentityInsert(con,savetable,"OFF");
                }
            }
        }
        //如果是delete_mode,删除该记录,并且指示该记录已删除
        if(trunk.getDbstatus()==3){
            trunk.setDbdeleted(1);
            return trunk;
        }
        // With no view there is nothing to refresh from, so the row keeps the values the user
        // entered.
        if(viewname==null){//没有视图,就不需要重新查询
            return trunk;
        }
        //重新查询一遍数据库
        StringBuffer cols = new StringBuffer();
        Enumeration inti = displaycolumninfos.elements();
        while(inti.hasMoreElements()){
            DBColumnDisplayInfo colinfo = (DBColumnDisplayInfo)inti.nextElement();
            if(!colinfo.isDbcolumn()){continue;}
            if(cols.length()>0){
                cols.append(",");}
            cols.append(colinfo.getColname());
        }
        // A new bind vector is started because the re-select binds only key values, taken from
        // pkvmap in key-column order.
        colvalues = new Vector();
        String selsql = "select "+cols.toString()+" from "+viewname;
        StringBuffer condition = new StringBuffer();
        Enumeration pki = displaycolumninfos.elements();
        while(pki.hasMoreElements()){  
            DBColumnDisplayInfo colinfo = (DBColumnDisplayInfo)pki.nextElement();
            if(!colinfo.isDbcolumn()){
                continue;
            }
            if(colinfo.isIspk()){
                if(condition.length()>0){ 
                    condition.append(" and ");
                }
                condition.append(colinfo.getColname()+"="+ SqlServerSqlUtils.buildColumnSqlvar(colinfo));
                colvalues.add((String)pkvmap.get(colinfo.getColname()));
            }
        }
        // With no database key columns the re-select has no where clause and the first row of the
        // view is used.
        if(condition!=null && !"".equals(condition.toString())){
            selsql+=(" where "+condition);
        }
        logger.debug("write db ok ,reselect sql:"+ selsql);
        PreparedStatement  pstmt = null;
        ResultSet  rstemp = null;
        try {
          pstmt = con.prepareStatement(selsql);
          for(int i=0;i<colvalues.size();i++){
             pstmt.setString(i + 1, (String) colvalues.elementAt(i));
          }
          rstemp = pstmt.executeQuery();
          // The copy is filled from the first result row only; if the view returns no row, the
          // copy keeps the entered values but is still marked saved with status 0.
          RecordTrunk newtrunk = trunk.copy();
          String val = null;
          int pointindex = 0;
          Enumeration items = displaycolumninfos.elements();
          if(rstemp.next()){
              while(items.hasMoreElements()){
                   DBColumnDisplayInfo info = (DBColumnDisplayInfo)items.nextElement();
                   // 位置按全部列计数,非数据库列也占位
                   if(!info.isDbcolumn()){
                      pointindex++;
                      continue;
                   }
                   try{
                       val = rstemp.getString(info.getColname());
                   }
                   catch(SQLException se){
                       logger.error("ERROR",se);
                       pointindex++;
                       continue;
                   }
                   // Date text longer than 19 characters is cut to its first 19, so a 23-character
                   // value loses its last 4 characters.
                   if(info.getColtype().equalsIgnoreCase("date") ){
                       if(val!=null && val.length()>19)
                           val = val.substring(0, 19);
                   }
                   // Columns whose names end in "id" have null turned into "" and surrounding
                   // spaces trimmed, matching how createFromRS reads such columns.
                   if(info.getColname().toLowerCase().endsWith("id")){
                       if(val==null ){
                           val = "";
                       }
                       else val = val.trim();
                   }
                                          
                   // Both the display value and the stored database value are set, so the
                   // refreshed row shows no pending change.
                   newtrunk.setElementAt(val, pointindex);
                    
                   newtrunk.getdbValues().setElementAt(val, pointindex);
                   pointindex++;
              }
          }
          newtrunk.setDbstatus(0);
          return newtrunk;
            
        }
        finally{
            if(rstemp!=null){
                rstemp.close();rstemp=null;
            }
            if(pstmt!=null){
                pstmt.close();pstmt =null;
            }
        }
    }
    
    /**
     * Runs "set IDENTITY_INSERT <TABLE> on|OFF" with the table name uppercased. The three table
     * names listed are skipped and nothing is executed for them. Errors are only logged, so a
     * failure here does not stop the insert that follows; the statement is closed in finally.
     */
    private void setIdentityInsert(Connection con,String table_name,String controler){
        String upcasetablename = table_name.toUpperCase();
        if(upcasetablename.equals("NFN_VOUCHER_SERIALNUM")||
                upcasetablename.equals("NFN_GLOBAL")||
                upcasetablename.equals("NFN_AUTH_ITEM")
        ){
                return;
        }
        Statement smt = null;
        try{
            smt = con.createStatement();
            smt.execute(" set IDENTITY_INSERT "+upcasetablename+"  "+controler);
        }
        catch(Exception e){
            logger.error("error", e);
        }finally{
            if(smt!=null)
                try {
                    smt.close();
                } catch (SQLException e) {
                }
        }
        
    }
    @Override
    public DBTableModel createFromRS(ResultSet rs) throws Exception {
        return createFromRS(rs,0,10000000);
    }
     @Override
     public boolean createFileFromRS(ResultSet rs, int startrow, int maxrowcount,File file) throws Exception {
        
        if(file==null) return false;
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        DBTableModel tempModel = null;
        boolean hasmore = false;
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();//取得列数
            Vector displayColumnInfos = new Vector();
            for (int i = 1; i <= columnCount; i++) {
                // Column types are mapped from JDBC types by SqlServerSqlUtils.getColumntype, and
                // the per-value normalizing below relies on the mapped names "number" and "date".
                DBColumnDisplayInfo dcinfo = new DBColumnDisplayInfo(rsmd.getColumnName(i), SqlServerSqlUtils.getColumntype(rsmd.getColumnType(i)), rsmd.getColumnName(i));
                displayColumnInfos.add(dcinfo);
            }
            tempModel = new DBTableModel(displayColumnInfos);
            // The header is given maxrowcount, not the count of rows that will actually be
            // written.
            tempModel.writeDataHeadV2(fileoutputstream,maxrowcount);
            
            long t1 = System.currentTimeMillis();
            for (int i = 0; i < startrow; i++) {
                if (!rs.next())
                    break;
            }
            // The extra pass is a look-ahead: when the row at index maxrowcount exists, hasmore is
            // set and that row is consumed from the result set but not written.
            for (int i = 0; i < maxrowcount + 1; i++) {
                if (!rs.next())
                    break;
                long t2 = System.currentTimeMillis();
                if (i == maxrowcount) {//说明还有数据
                    hasmore = true;
                    break;
                }
                Vector rowValues = new Vector();

                for (int j = 0; j < columnCount; j++) {
                    String tempValue = rs.getString(j + 1);                           
                    String coltype = tempModel.getColumnDBType(j);
                    
                    if (tempValue == null)
                        tempValue = "";
                    
                    //对number类型进行处理，当有数据如"0.11000E-5"时用如下方法处理
                    if(coltype.equalsIgnoreCase("number")&& tempValue.indexOf("E")>=0){
                        BigDecimal decimal = new BigDecimal(tempValue);
                        tempValue = decimal.toPlainString(); 
                    }
                    
                    //对日期类型的处理
                    if(coltype.equalsIgnoreCase("date") && tempValue.length()>19){
                        tempValue = tempValue.substring(0, 19);
                    }
                    if(tempModel.getDBColumnName(j).toLowerCase().endsWith("id")){
                        //去掉空格
                        tempValue = tempValue.trim();
                    }
                    
                    rowValues.add(tempValue);
                    
                }
                RecordTrunk rowtrunk = new RecordTrunk(rowValues);
                tempModel.appendRecord(rowtrunk);
                tempModel.writeDataBodyV2(fileoutputstream);
                // Clearing after each write keeps the model from growing, so the next body write
                // holds only the new row.
                tempModel.clearAll();
                
            }
            tempModel.setHasmore(hasmore);
            tempModel.writeDataTail(fileoutputstream);
            tempModel.freeMemory();
        } catch (Exception ex) {
            logger.error("error", ex);
            throw ex;
        } finally{
            if (fileoutputstream != null) {
            	fileoutputstream.close();
            }
        }
        return hasmore;
    }
    
    
    @Override
    public DBTableModel createFromRS(ResultSet rs,int startrow,int maxrowcount) throws Exception {
        DBTableModel tempModel = null;
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();//取得列数
        Vector displayColumnInfos = new Vector();
        for (int i = 1; i <= columnCount; i++) {
            DBColumnDisplayInfo dcinfo = new DBColumnDisplayInfo(rsmd.getColumnName(i), SqlServerSqlUtils.getColumntype(rsmd.getColumnType(i)), rsmd.getColumnName(i));
            displayColumnInfos.add(dcinfo);
        }
        tempModel = new DBTableModel(displayColumnInfos);
        long t1 = System.currentTimeMillis();
        for (int i = 0; i < startrow; i++) {
            if (!rs.next())
                break;
        }
        boolean hasmore = false;
        for (int i = 0; i < maxrowcount + 1; i++) {
            if (!rs.next())
                break;
            long t2 = System.currentTimeMillis();
            // Reaching index maxrowcount means a further row exists; it is read from the result
            // set to find out but not added to the page.
            if (i == maxrowcount) {//说明还有数据
                hasmore = true;
                break;
            }
            Vector rowValues = new Vector();

            for (int j = 0; j < columnCount; j++) {
                String tempValue = rs.getString(j + 1);                           
                String coltype = tempModel.getColumnDBType(j);
                
                if (tempValue == null)
                    tempValue = "";
                
                //对number类型进行处理，当有数据如"0.11000E-5"时用如下方法处理
                if(coltype.equalsIgnoreCase("number")&& tempValue.indexOf("E")>=0){
                    BigDecimal decimal = new BigDecimal(tempValue);
                    tempValue = decimal.toPlainString(); 
                }
                
                //对日期类型的处理
                if(coltype.equalsIgnoreCase("date") && tempValue.length()>19){
                    tempValue = tempValue.substring(0, 19);
                }
                if(tempModel.getDBColumnName(j).toLowerCase().endsWith("id")){
                    //去掉空格
                    tempValue = tempValue.trim();
                }
                
                rowValues.add(tempValue);
                
            }
            RecordTrunk rowtrunk = new RecordTrunk(rowValues);
            tempModel.addRecord(rowtrunk);

        }
        tempModel.setHasmore(hasmore);
        return tempModel;
    }
    
    @Override
    public DBTableModel resultset2dbmodel(ResultSet rs, int startrow, int maxrowcount) throws Exception {
        return SqlServerSqlUtils.createFromRS(rs, startrow, maxrowcount);
    }
}
