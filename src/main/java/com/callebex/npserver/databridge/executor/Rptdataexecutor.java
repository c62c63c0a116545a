/*
 * Builds a report result table on the server from a report definition. execute creates the empty
 * columns and resolves sql-driven parameters. It then runs each enabled query through runSelect,
 * which fills placeholders with fillValues, fetches rows remotely and merges each row with
 * assignRow. Parameter columns, calculated columns, sorting, filtering and the row limit follow in
 * that order, so calculations and filters see the merged data. The result field is shared state
 * that fillValues and calc read while it is still being built.
 */
package com.callebex.npserver.databridge.executor;

import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.rptdatamodel.setup.RptProgress;
import com.callebex.npserver.databridge.rptdatamodel.setup.RptsystemParam;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptparamWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptselectWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptsortWrap;
import com.callebex.npserver.databridge.wrapper.Columnassignwrap;
import com.callebex.tpexp.tpclient.rule.define.ExprCalcer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 在服务器上执行报表数据提取,得到结果列的数据:
 * 依次执行启用的查询(${条件.x}、${系统.x}换成条件值,${结果列}换成结果行的值,这时对每个结果行执行一次),
 * 查询返回列按赋值定义写入结果列:新增的查询加行,否则按关联列找到结果行写入(找不到时加行);
 * 然后填写参数列、计算列,排序、过滤、保留行数。
 * 字符串和日期的值带单引号,数值原样(空值为null)。
 */
public class Rptdataexecutor {
	/**
	 * The capture stops at the first closing brace.
	 */
	static Pattern placeholder = Pattern.compile("\\$\\{([^}]*)\\}");
	// 表达式里的字符串或名称
	static Pattern exprtoken = Pattern.compile("'(?:[^'\\\\]|\\\\.)*'|\"(?:[^\"\\\\]|\\\\.)*\"|[\\p{L}_][\\p{L}\\p{N}_]*");

	DatabridgerptdatamodelWrap rpt;
	HashMap<String, String> paramvalues;
	RptsystemParam sysparam;
	RptProgress progress;
	DBTableModel result;

	public Rptdataexecutor(DatabridgerptdatamodelWrap rpt, HashMap<String, String> paramvalues,
			RptsystemParam sysparam, RptProgress progress) {
		this.rpt = rpt;
		// The map is copied because execute adds the sql-driven parameter values to it.
		this.paramvalues = new HashMap<String, String>(paramvalues);
		this.sysparam = sysparam;
		this.progress = progress;
	}

	public DBTableModel execute() throws Exception {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (DBColumnInfo c : rpt.columns) {
			String title = c.getCnname() == null || c.getCnname().length() == 0 ? c.getColumnname() : c.getCnname();
			cols.add(new DBColumnDisplayInfo(c.getColumnname(), c.getColtype(), title));
		}
		result = new DBTableModel(cols);
		// sql返回生成的条件:取它的select的第一行第一列
		for (RptparamWrap p : rpt.params) {
			if (p.inputmethod.equals("sql")) {
				// Row -1 makes any result-column placeholder empty, since no result rows exist
				// yet.
				DBTableModel dm = new RemotesqlHelper().doSelect(fillValues(p.selectsql, -1), 0, 1);
				paramvalues.put(p.paramname, dm.getRowCount() > 0 ? dm.getItemValue(0, 0) : "");
			}
		}
		for (RptselectWrap select : rpt.selects) {
			if (select.useflag)
				runSelect(select);
		}
		for (DBColumnInfo c : rpt.columns) {
			if (c.getParamname() != null && c.getParamname().length() > 0) {
				for (int row = 0; row < result.getRowCount(); row++)
					result.setItemValue(row, c.getColumnname(), value(paramvalues.get(c.getParamname())));
			}
		}
		for (DBColumnInfo c : rpt.columns) {
			if (!c.isDbcalccol() || c.getDbcalcexpr() == null || c.getDbcalcexpr().length() == 0)
				continue;
			for (int row = 0; row < result.getRowCount(); row++) {
				String v = calc(row, c.getDbcalcexpr());
				// A number column's computed text is rounded half-up to the column scale, so 2.345
				// at scale 2 becomes 2.35. Text that is not a number is stored as computed.
				try {
					if ("number".equals(c.getColtype()))
						v = new BigDecimal(v).setScale(c.getScale(), RoundingMode.HALF_UP).toPlainString();
				} catch (NumberFormatException e) {
				}
				result.setItemValue(row, c.getColumnname(), v);
			}
		}
		StringBuffer sortspec = new StringBuffer();
		for (RptsortWrap.Sortinfo s : rpt.sortwrap.sortinfos)
			sortspec.append(sortspec.length() > 0 ? ":" : "").append(s.colname).append(":").append(s.ascdesc);
		if (sortspec.length() > 0)
			result.sort(sortspec.toString());
		String filterexpr = rpt.filerwrap.filterexpr;
		if (filterexpr != null && filterexpr.length() > 0) {
			// Rows are walked from the end so a removal does not shift rows still to be checked.
			// Only a result of exactly "1" keeps a row.
			for (int row = result.getRowCount() - 1; row >= 0; row--) {
				if (!calc(row, filterexpr).equals("1"))
					result.removeRow(row);
			}
		}
		if (rpt.filerwrap.usekeeprow) {
			// Trimming from the end after sorting and filtering keeps the first keeprowcount rows.
			while (result.getRowCount() > rpt.filerwrap.keeprowcount)
				result.removeRow(result.getRowCount() - 1);
		}
		progress.appendMessage("结果共" + result.getRowCount() + "行");
		return result;
	}

	void runSelect(RptselectWrap select) throws Exception {
		// 引用了结果列的查询对每个已有结果行执行一次
		boolean perrow = false;
		for (Matcher m = placeholder.matcher(select.selectsql); m.find();)
			perrow |= !m.group(1).startsWith("条件.") && !m.group(1).startsWith("系统.");
		// With no result rows yet, a per-row query runs zero times.
		int bindrows = perrow ? result.getRowCount() : 1;
		for (int b = 0; b < bindrows; b++) {
			progress.appendMessage("执行查询:" + select.selectname);
			DBTableModel dm = new RemotesqlHelper().doSelect(fillValues(select.selectsql, perrow ? b : -1), 0, 0);
			progress.appendMessage("查询" + select.selectname + "返回" + dm.getRowCount() + "行");
			for (int i = 0; i < dm.getRowCount(); i++)
				assignRow(select, dm, i, perrow ? b : -1);
		}
	}

	/**
	 * 查询第i行写入结果:新增时加一行;否则写入关联列相同的结果行(限于bindrow),没有时加一行
	 */
	void assignRow(RptselectWrap select, DBTableModel dm, int i, int bindrow) throws Exception {
		HashMap<String, String> values = new HashMap<String, String>();
		for (Columnassignwrap a : select.colassigns)
			values.put(a.targetcolname, srcValue(a.srccolname, dm, i));
		Vector<Integer> targets = new Vector<Integer>();
		if (!select.append) {
			// The search covers all result rows, or only bindrow for a per-row query, so a row
			// fetched for one result row cannot update another.
			for (int row = bindrow < 0 ? 0 : bindrow; row < (bindrow < 0 ? result.getRowCount() : bindrow + 1); row++) {
				boolean same = true;
				for (Columnassignwrap a : select.colassigns)
					same &= !a.relatecol || result.getItemValue(row, a.targetcolname).equals(values.get(a.targetcolname));
				if (same)
					targets.add(row);
			}
		}
		if (targets.size() == 0) {
			result.appendRow();
			targets.add(result.getRowCount() - 1);
		}
		for (int row : targets) {
			for (Columnassignwrap a : select.colassigns)
				result.setItemValue(row, a.targetcolname, values.get(a.targetcolname));
		}
	}

	/**
	 * 赋值来源,其中的${列名}换成查询行的值
	 */
	static String srcValue(String src, DBTableModel dm, int row) {
		Matcher m = placeholder.matcher(src);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(dm.getItemValue(row, m.group(1))));
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 把sql里的${条件.x}、${系统.x}、${结果列}换成值
	 */
	String fillValues(String sql, int row) throws Exception {
		Matcher m = placeholder.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String value;
			String type;
			if (name.startsWith("条件.")) {
				RptparamWrap p = rpt.getParam(name.substring(3));
				if (p == null)
					throw new Exception("不明查询条件:" + name);
				value = value(paramvalues.get(p.paramname));
				type = p.paramtype;
			} else if (name.startsWith("系统.")) {
				value = sysparam.getValue(name.substring(3));
				// Only the sysdate entry is quoted as a date; any other system value is inlined as
				// a number.
				type = name.equals("系统." + RptsystemParam.system_sysdate) ? "date" : "number";
			} else {
				DBColumnDisplayInfo c = result.getColumninfo(name);
				if (c == null)
					throw new Exception("不明结果列:" + name);
				value = row < 0 ? "" : result.getItemValue(row, name);
				type = c.getColtype();
			}
			// Example: a number value 12 gives 12 and an empty one gives null. A text value it's
			// gives 'it''s', with the quote doubled for SQL.
			String literal = "number".equals(type) ? (value.length() == 0 ? "null" : value)
					: "'" + value.replace("'", "''") + "'";
			m.appendReplacement(sb, Matcher.quoteReplacement(literal));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 计算表达式:其中的结果列名换成该行的值(数值空为0,其他为字符串)
	 */
	String calc(int row, String expr) throws Exception {
		Matcher m = exprtoken.matcher(expr);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String token = m.group();
			// Quoted strings pass through unchanged, and only names that match a result column are
			// replaced.
			DBColumnDisplayInfo c = token.startsWith("'") || token.startsWith("\"") ? null : result.getColumninfo(token);
			if (c != null) {
				String v = result.getItemValue(row, token);
				// Example: a number column holding 5 gives 5 and an empty one gives 0. Text a'b
				// gives 'a\'b', escaped with backslashes for the expression engine rather than
				// with SQL's doubled quotes.
				token = "number".equals(c.getColtype()) ? (v.length() == 0 ? "0" : v)
						: "'" + v.replace("\\", "\\\\").replace("'", "\\'") + "'";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(token));
		}
		m.appendTail(sb);
		return new ExprCalcer(null).calc(0, sb.toString());
	}

	static String value(String s) {
		return s == null ? "" : s;
	}
}
