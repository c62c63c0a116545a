/*
 * Evaluates an expression with the JDK JavaScript engine, after replacing each ${column} with that
 * row's cell text from the model. Booleans become "1"/"0", and numbers become plain decimal
 * strings without trailing zeros.
 */
package com.callebex.tpexp.tpclient.rule.define;

import com.callebex.np.gui.control.DBTableModel;

import java.math.BigDecimal;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * 用脚本(JavaScript)计算表达式。给了数据模型时先把${列名}换成该行的值。
 * 结果:逻辑值为"1"/"0",数值去掉多余的小数0。
 */
public class ExprCalcer {
	/**
	 * One engine is shared by every instance; it is created lazily and used only under the class
	 * lock.
	 */
	private static ScriptEngine engine;
	private DBTableModel dbmodel;

	public ExprCalcer(DBTableModel dbmodel) {
		this.dbmodel = dbmodel;
	}

	public String calc(int row, String expr) throws Exception {
		if (dbmodel != null)
			expr = replaceValues(row, expr);
		Object o;
		synchronized (ExprCalcer.class) {
			if (engine == null)
				engine = new ScriptEngineManager().getEngineByName("javascript");
			if (engine == null)
				throw new Exception("没有JavaScript脚本引擎");
			o = engine.eval(expr);
		}
		if (o instanceof Boolean)
			return ((Boolean) o) ? "1" : "0";
		// Example: 3.0 gives "3", 2.50 gives "2.5", and 1e20 gives "100000000000000000000" (plain
		// notation, no exponent).
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d))
				return String.valueOf(d);
			return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
		}
		return o == null ? "" : o.toString();
	}

	private String replaceValues(int row, String expr) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (true) {
			int open = expr.indexOf("${", pos);
			// An unclosed "${" ends the replacement, and the rest of the text is copied unchanged.
			int close = open < 0 ? -1 : expr.indexOf('}', open);
			if (close < 0) {
				sb.append(expr.substring(pos));
				return sb.toString();
			}
			// Values are inserted as raw text: with qty=2 and price=3, "${qty}*${price}" becomes
			// "2*3", so string values need quotes in the expression.
			sb.append(expr, pos, open).append(dbmodel.getItemValue(row, expr.substring(open + 2, close)));
			pos = close + 1;
		}
	}
}
