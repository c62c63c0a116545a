/*
 * Adds data-hiding conditions to queries so that rows whose goodsid or supplyid appears in
 * t_sys_hide_goods or t_sys_hide_supply are left out. Raw SQL text goes through filterHovsql,
 * which splits union statements into parts, and filterLargequerySql, which finds the first table
 * after from, checks its columns in the database catalog and appends not exists subqueries.
 * SqlSelect and SqlJoinSelect objects get the same subqueries as SqlWhereExistsub entries on a
 * copied where. Every public filter first calls isDataHideEnabled, whose per-account-set flag is
 * cached in accountsetHideFlags after one database read and can be overwritten by setHideFlag.
 */
package com.callebex.sqlserver.filter;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.util.SelectHelper;
import com.callebex.np.utils.DBHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.server.Server;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhere;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlWherevalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Category;

public class HideFilterManager {
	/**
	 * Log4j category for the rewritten union SQL and for catalog or flag queries that fail.
	 */
	Category logger = Category.getInstance(HideFilterManager.class);

	public static HideFilterManager instance = null;

	/**
	 * The instance is created on the first call and returned afterward, so all callers of
	 * getInstance share its flag cache; main builds its own separate instance.
	 */
	public static HideFilterManager getInstance() {
		if (instance == null) {
			instance = new HideFilterManager();
		}

		return instance;
	}

	/**
	 * 
	 * @param sql
	 *            用户输入Sql,如果是union
	 * @param mdehideinfo
	 *            如t_pub_employees:emplyid,对应表名称和字段，用户获取用户隐藏表数据
	 */
	public String filterLargequerySql(Connection con,String sql, String accountsetid, String mdehideinfo) throws Exception {
		// When hiding is off, or the account set id is null or empty, the SQL comes back
		// unchanged.
		if (!isDataHideEnabled(con,accountsetid)) {
			return sql;
		}
		// 提取from和where之间的部分
		Matcher m = Pattern.compile("\\bfrom\\b").matcher(sql.toLowerCase());
		// The SQL must contain the word from: without it fromp stays -1 and the substring call
		// below throws StringIndexOutOfBoundsException.
		int fromp = -1;
		int wherep = -1;

		if (m.find()) {
			// 只找首次出现
			fromp = m.start();
		}

		// Only the first where counts, so the from text ends there; with no where, the rest of the
		// statement is taken.
		Matcher m1 = Pattern.compile("\\bwhere\\b").matcher(sql.toLowerCase());

		if (m1.find()) {
			wherep = m1.start();
		}
		String temp = null;
		if (wherep >= 0) {
			temp = sql.substring(fromp, wherep);
		} else {
			temp = sql.substring(fromp);
		}
		// substring(4) drops the keyword from itself. Example: select * from t_goods g where g.qty
		// > 0 gives fromstr T_GOODS G, table T_GOODS and alias G; with no alias, both come out as
		// T_GOODS.
		String fromstr = temp.substring(4).trim().toUpperCase();

		String query_tabalias = stripFirstWord(fromstr);

		// 提取表名
		String query_tablename = extractTableName(fromstr);

		// 由于有的表字段情况未知，此处判断一下
		boolean hasGoodsid = hasColumn(con, query_tablename, "GOODSID"); 
		boolean hasSupplyid = hasColumn(con,query_tablename, "SUPPLYID");
		// newcond is empty when the table has neither column; otherwise it holds one or two not
		// exists clauses joined by and.
		StringBuffer newcond = buildHideConditions(con,query_tablename, query_tabalias, hasGoodsid, hasSupplyid);

		// The extra exists filter against the caller's hide table is added only when mdehideinfo
		// is given and the queried table has goodsid or supplyid.
		if ((hasGoodsid || hasSupplyid)
				&& mdehideinfo != null && mdehideinfo.length() > 0) {
			// The subquery is itself passed through filterLargequerySql with mdehideinfo null, so
			// it gets the goods and supply conditions for the hide table but no further nesting.
			String sqlfilter = buildTableHideFilter(con,accountsetid, mdehideinfo, query_tabalias);

			if (newcond.length() > 0) {
				newcond.append(" and ");
			}
			newcond.append(String.format(" exists (%s)", sqlfilter));
		}

		// DBHelper.addWheres merges the conditions into the original statement; newcond may be an
		// empty string here.
		sql = DBHelper.addWheres(sql, newcond.toString());

		return sql;
	}

	/**
	 * 根据查询的sql，如果 是union，则包装
	 */
	public String filterHovsql(Connection con,String sql, String accountsetid) throws Exception {
		if (!isDataHideEnabled(con,accountsetid)) {
			return sql;
		}

		// Without union, the whole statement is filtered as one query with no mdehideinfo.
		Pattern p = Pattern.compile("\\bunion\\b");
		if (p.matcher(sql.toLowerCase()).find()) {
			StringBuffer sb = new StringBuffer();

			// 第一个select
			int select_pos = 15;
			sb.append(sql.substring(0, select_pos));

			Matcher m = p.matcher(sql.toLowerCase());
			int u = select_pos;
			// Each part between the previous position and the next union is filtered on its own,
			// then the keyword is written back; u_pos + 5 skips the five letters of union.
			while (m.find()) {
				int u_pos = m.start();

				sb.append(filterLargequerySql(con,sql.substring(u, u_pos), accountsetid, null));
				sb.append(" union ");
				u = u_pos + 5;
			}

			// The last part runs to the end unless the word order appears, in which case the tail
			// holding the order clause is kept unfiltered.
			Matcher m2 = Pattern.compile("\\border\\b").matcher(sql.toLowerCase());
			if (m2.find()) {
				int order_pos = m2.start();
				int co = order_pos;
				// lastIndexOf searches backward from co - 1, so its result is always below co and
				// the loop body runs once: order_pos ends as the last ) before order, or -1.
				do {
					co = order_pos;
					order_pos = sql.lastIndexOf(")", co - 1);
				} while (order_pos >= co);

				// With a ), the tail starts at that bracket, e.g. ... from t2) x order by 1 keeps
				// ) x order by 1 unchanged; without one, the tail starts two characters before
				// order.
				if (order_pos < 0) {
					co -= 2;
				} else {
					co = order_pos;
				}
				String order_desc = sql.substring(co);

				sb.append(filterLargequerySql(con,sql.substring(u, co), accountsetid, null));
				sb.append(order_desc);
			} else {
				sb.append(filterLargequerySql(con,sql.substring(u, sql.length()), accountsetid, null));
			}

			sql = sb.toString();
		} else {
			sql = filterLargequerySql(con,sql, accountsetid, null);
		}

		// Logged at info level for both the union path and the single-query path.
		logger.info(sql);
		return sql;
	}

	public SqlSelect filterSelect(Connection con,SqlSelect select) throws Exception {
		// The account set comes from the server's current user; with no user, nothing is filtered.
		TUserinfo userinfo = Server.getInstance().getCurrentuser();
		if (userinfo == null) {
			return select;
		}
		if (!isDataHideEnabled(con,userinfo.getAccountsetid())) {
			return select;
		}
		// 在副本上加隐藏条件，调用者的select不变
		SqlSelect copy = new SqlSelect();
		copy.table = select.table;
		copy.columns = select.columns;
		copy.groupcolumns = select.groupcolumns;
		copy.ordercolumns = select.ordercolumns;
		copy.otherwheres = select.otherwheres;
		copy.setForupdate(select.isForupdate());
		// copyWhere gives the copy its own condition lists, so addExistsub below leaves the
		// caller's where untouched; the table, column and order objects stay shared.
		copy.where = copyWhere(select.where);
		select = copy;
		// tablename holds the table and an optional alias, e.g. T_GOODS G, split the same way as a
		// from clause.
		String tablenamestr = select.table.tablename.trim().toUpperCase();

		String query_tabalias = stripFirstWord(tablenamestr);

		String query_tablename = extractTableName(tablenamestr);

		// One not exists subquery is added per hide column the table actually has, so a table with
		// both columns gets two.
		if (hasColumn(con,query_tablename, "GOODSID")) {
			select.where.addExistsub(buildGoodsHideSub(query_tabalias));
		}
		if (hasColumn(con,query_tablename, "SUPPLYID")) {
			select.where.addExistsub(buildSupplyHideSub(query_tabalias));
		}
		return select;
	}

	public SqlJoinSelect filterJoinSelect(Connection con,SqlJoinSelect jselect) throws Exception {
		TUserinfo userinfo = Server.getInstance().getCurrentuser();
		if (userinfo == null) {
			return jselect;
		}
		if (!isDataHideEnabled(con,userinfo.getAccountsetid())) {
			return jselect;
		}

		// Works on a copy as filterSelect does, then repeats the column check for every joined
		// table, each under its own alias.
		SqlJoinSelect copy = new SqlJoinSelect();
		copy.tables = jselect.tables;
		copy.columns = jselect.columns;
		copy.groupcolumns = jselect.groupcolumns;
		copy.ordercolumns = jselect.ordercolumns;
		copy.where = copyWhere(jselect.where);
		jselect = copy;
		String tablenamestr = null;
		String query_tabalias = null;
		String query_tablename = null;

		// Conditions from all tables go into one where, so a join of two tables that both have
		// goodsid gets two goods subqueries.
		for (SqlTable table : jselect.getTables()) {
			tablenamestr = table.getTablename().trim().toUpperCase();
			query_tabalias = stripFirstWord(tablenamestr);
			query_tablename = extractTableName(tablenamestr); // extract table
																// name
			if (hasColumn(con,query_tablename, "GOODSID")) {
				jselect.where.addExistsub(buildGoodsHideSub(query_tabalias));

			}
			if (hasColumn(con,query_tablename, "SUPPLYID")) { // 加入客户隐藏的子条件
				jselect.where.addExistsub(buildSupplyHideSub(query_tabalias));
			}
		}
		return jselect;
	}

	/**
	 * mdehideinfo must be a table:column pair; tablename serves as the alias the generated
	 * subquery refers to.
	 */
	public SqlSelect busiPrevNextDetailSelect(Connection con,String accountsetid, String mdehideinfo, String tablename, SqlSelect select) throws Exception {
		if (!isDataHideEnabled(con,accountsetid)) {
			return select;
		}
		// 对select直接加隐藏数据条件
		String filterstr = buildTableHideFilter(con,accountsetid, mdehideinfo, tablename);

		if (filterstr != null && filterstr.length() > 0) {
			// The value text begins with 1 and, so when this column-name value is written unquoted
			// after 1 =, the condition reads 1 = 1 and exists (...).
			String existstr = new StringBuilder("1 and exists (")
					.append(filterstr).append(")").toString();
			select.where("1", "=", existstr, SqlWherevalue.COLNAME);
		}
		return select;
	}

	

	/**
	 * Builds a new SqlWhere holding the same condition objects in new lists; where must not be
	 * null.
	 */
	private SqlWhere copyWhere(SqlWhere where) {
		SqlWhere copy = new SqlWhere();
		copy.joinconds.addAll(where.joinconds);
		copy.subconds.addAll(where.subconds);
		copy.insubs.addAll(where.insubs);
		copy.existsubs.addAll(where.existsubs);
		return copy;
	}

	/**
	 * Builds not exists (select 1 from t_sys_hide_goods where t_sys_hide_goods.goodsid =
	 * alias.goodsid); setNot(true) turns the exists into not exists.
	 */
	private SqlWhereExistsub buildGoodsHideSub(String query_tabalias) {
		SqlWhereExistsub existsub = new SqlWhereExistsub();

		SqlSelect selectprep = new SqlSelect("t_sys_hide_goods");
		selectprep.column("1");
		selectprep.where.addSubcond(new SqlWheresubcond("t_sys_hide_goods.goodsid"

				, "=", query_tabalias + ".goodsid", SqlWherevalue.COLNAME));
		existsub.setSubSelect(selectprep);
		existsub.setNot(true);
		return existsub;
	}

	/**
	 * Same shape as buildGoodsHideSub, matching supplyid against t_sys_hide_supply.
	 */
	private SqlWhereExistsub buildSupplyHideSub(String query_tabalias) {
		SqlWhereExistsub existsub = new SqlWhereExistsub();

		SqlSelect selectprep = new SqlSelect("t_sys_hide_supply");
		selectprep.column("1");
		selectprep.where.addSubcond(new SqlWheresubcond("t_sys_hide_supply.supplyid"

				, "=", query_tabalias + ".supplyid", SqlWherevalue.COLNAME));
		existsub.setSubSelect(selectprep);
		existsub.setNot(true);
		return existsub;
	}

	/**
	 * mdehideinfo is split on colons and must hold at least two parts, e.g.
	 * t_pub_employees:emplyid with alias G gives select 1 from t_pub_employees where emplyid =
	 * G.emplyid.
	 */
	private String buildTableHideFilter(Connection con,String accountsetid, String mdehideinfo, String query_tabalias) throws Exception {
		String[] infoarr = mdehideinfo.split(":");
		String hidetablename = infoarr[0];
		String hidecolname = infoarr[1];
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(" select 1 from %s where %s = %s.%s",
				hidetablename, hidecolname, query_tabalias, hidecolname));
		return filterLargequerySql(con,sb.toString(), accountsetid, null);
	}

	/**
	 * Returns an empty buffer when both flags are false; the and separator is added only when both
	 * clauses are present.
	 */
	private StringBuffer buildHideConditions(Connection con,String query_tablename, String query_tabalias, boolean hasGoodsid,
			boolean hasSupplyid) throws Exception {
		StringBuffer newcond = new StringBuffer();
		// 根据需要加入隐藏商品的子条件
		if (hasGoodsid) {
			newcond.append(" not exists (select 1 from t_sys_hide_goods where t_sys_hide_goods.goodsid = ");
			newcond.append(query_tabalias).append(".goodsid)");
		}
		if (hasSupplyid) {
			if (newcond.length() > 0) {
				newcond.append(" and ");
			}
			newcond.append(" not exists (select 1 from t_sys_hide_supply where t_sys_hide_supply.supplyid = ");
			newcond.append(query_tabalias).append(".supplyid)");
		}
		return newcond;
	}

	/**
	 * 提取表名称
	 */
	private String extractTableName(String fromstr) {
		// Keeps the text before the first space, then before any tab, e.g. T_GOODS G gives
		// T_GOODS; text with neither is returned whole.
		String query_tablename = fromstr;
		int space_pos = fromstr.indexOf(" ");
		if (space_pos >= 0) {
			query_tablename = fromstr.substring(0, space_pos);
		}
		int tab_pos = query_tablename.indexOf("\t");
		if (tab_pos >= 0) {
			query_tablename = query_tablename.substring(0, tab_pos);
		}
		return query_tablename;
	}

	/**
	 * 提取别名
	 */
	private String stripFirstWord(String fromstr) {
		// Returns what follows the first space, trimmed, e.g. T_GOODS G gives G; input without a
		// space is returned whole, which makes the alias equal the table name.
		String query_tabalias = fromstr;
		int space_pos = fromstr.indexOf(" ");
		if (space_pos >= 0) {
			query_tabalias = fromstr.substring(space_pos).trim(); // make
																	// alias;
		}
		int tab_pos = query_tabalias.indexOf("\t");
		if (tab_pos >= 0) {
			query_tabalias = fromstr.substring(tab_pos).trim(); // make alias;
		}
		return query_tabalias;
	}
	
	
	/**
	 * 账套是否启用数据隐藏，结果按账套缓存
	 */
	private boolean isDataHideEnabled(Connection con,String accountsetid) throws Exception {
		// A null or empty id means hiding is off, with no database read and no cache entry.
		if (accountsetid == null || accountsetid.length() == 0) {
			return false;
		} else {
			boolean flag = false;
			// The first call per id reads t_sys_accountset and stores the answer; later calls, and
			// values set by setHideFlag, come from the map.
			if (accountsetHideFlags.containsKey(accountsetid)) {
				flag = accountsetHideFlags.get(accountsetid).booleanValue();
			} else {
				flag = loadDataHideFlag(con,accountsetid);
				accountsetHideFlags.put(accountsetid, flag);
			}
			return flag;
		}
	}

	/**
	 * Only the text 1 in datahideflag enables hiding; no row, or a failed query, means off.
	 */
	private boolean loadDataHideFlag(Connection con,String accountsetid) throws Exception {
		String sql = "select datahideflag from t_sys_accountset where accountsetid =  "
				+ accountsetid;
		SelectHelper pd = new SelectHelper(sql);
		DBTableModel dt = null;
		try {
			dt = pd.executeSelect(con, 0, 1);
		} catch (SQLException ex) {
			// 如果没有找到t_sys_accountset，按不需要处理
			logger.error(ex.getMessage());
			ex.printStackTrace();
		}
		if (dt == null || dt.getRowCount() == 0) {
			return false;
		} else {
			String datahideflag = dt.getItemValue(0, "datahideflag");
			return datahideflag.equals("1");
		}

	}
	/**
	 * The database type is fixed when the instance is created and picks which catalog query
	 * hasColumn runs.
	 */
	private String dbType = SqlapiFactory.defaultdb;
    /**
     * 查询表中是否存在某字段
     */
    protected boolean hasColumn(Connection con , String table_name , String column_name) throws Exception{
		String exist = "";
    	String sql = "";
    	// Oracle: User_Tab_Columns with the table name uppercased and the column name as given, so
    	// callers pass upper-case columns such as GOODSID.
    	if(dbType.equals("oracle"))
		{
    		sql = "select count(0) count from User_Tab_Columns where table_name='"
 				+ table_name.toUpperCase() + "' and column_name='" + column_name + "'";
		}else if(dbType.equals("postgresql"))
		{
			// PostgreSQL: both names are lowercased and matched in pg_class and pg_attribute, and
			// attnum > 0 skips system columns; count(0) without an alias is still named count
			// there.
			sql = "select count(0) from pg_class as c,pg_attribute as a "
					+ "where c.relname = '"+table_name.toLowerCase()+"' and a.attname ='"+column_name.toLowerCase()+"'"
					+ "and a.attrelid = c.oid and a.attnum>0";
		}else
		{
			// Any other type uses syscolumns with object_id on the uppercased table name.
			sql = "select count(0) count from syscolumns where id=object_id('"+table_name.toUpperCase()+"') and name='"+column_name+"'";
		}
    	SelectHelper pd = new SelectHelper(sql);
		DBTableModel dt = null;	
		try {
			dt = pd.executeSelect(con, 0, 1);
		} catch (SQLException ex) {
			// 查询失败时按字段不存在处理
			logger.error(ex.getMessage());
			ex.printStackTrace();
		}
		// exist stays the empty string when the query failed or returned no row; any nonzero count
		// means the column exists.
		if(dt != null && dt.getRowCount() > 0){
			exist = dt.getItemValue(0, "count");
		}
		if(0 == DecimalHelper.comparaDecimal(exist, "0")){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Maps each account set id to its hiding flag; filled by isDataHideEnabled and setHideFlag,
	 * and nothing here removes entries.
	 */
	HashMap<String, Boolean> accountsetHideFlags = new HashMap<String, Boolean>();
	
	/**
	 * 设置账套的数据隐藏标志
	 */
	public void setHideFlag(String accountsetid,String hidedataflag){
		// Overwrites any cached value, so later filter calls use it without reading the database;
		// hidedataflag must not be null, and only 1 means on.
		accountsetHideFlags.put(accountsetid, hidedataflag.equals("1"));
		
	}

	public static void main(String[] args) throws Exception {
		// Prints whether column tid exists in del_test01, using a pooled connection.
		Connection con = DBConnectPoolFactory.getInstance().getConnection();
		HideFilterManager hm = new HideFilterManager();
		System.out.println(hm.hasColumn(con, "del_test01", "tid"));
	}
}
