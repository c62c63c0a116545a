/*
 * Reuses another DBTableModel's column Vector and row Vector as the same objects, so rows added or
 * removed through either model show in both. When any sum column is named, it appends one computed
 * total row after them. Row count, record lookup and editability all treat index rows.size() as
 * that total row.
 */
package com.callebex.np.gui.control;

import com.callebex.np.communicate.RecordTrunk;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * 在另一个DBTableModel上显示的表格数据:同样的列和行(实时读取),
 * 有汇总列时在数据行之后加一行合计。
 */
public class Sumdbmodel extends DBTableModel {
	private DBTableModel dbmodel;
	private Vector<String> sumcolnames;

	public Sumdbmodel(DBTableModel dbmodel) {
		this(dbmodel, new Vector<String>());
	}

	public Sumdbmodel(DBTableModel dbmodel, Vector<String> sumcolnames) {
		super(dbmodel.getDisplaycolumninfos());
		this.dbmodel = dbmodel;
		this.rows = dbmodel.getDataVector();
		this.sumcolnames = sumcolnames == null ? new Vector<String>() : sumcolnames;
	}

	public DBTableModel getDbmodel() {
		return dbmodel;
	}

	boolean hasSumrow() {
		return sumcolnames.size() > 0;
	}

	public int getRowCount() {
		return rows.size() + (hasSumrow() ? 1 : 0);
	}

	/**
	 * 最后一行为合计行(每次重新计算)
	 */
	public RecordTrunk getRecordThunk(int row) {
		// The total row is built fresh on every call, so any edit made to it is not kept, and its
		// totals follow the current data.
		if (hasSumrow() && row == rows.size())
			return createSumrow();
		return super.getRecordThunk(row);
	}

	public boolean isCellEditable(int row, int col) {
		if (hasSumrow() && row == rows.size())
			return false;
		return super.isCellEditable(row, col);
	}

	RecordTrunk createSumrow() {
		RecordTrunk sum = new RecordTrunk(cols.size());
		for (String name : sumcolnames) {
			int col = getColumnindex(name);
			if (col < 0)
				continue;
			BigDecimal total = BigDecimal.ZERO;
			for (int i = 0; i < rows.size(); i++) {
				RecordTrunk r = (RecordTrunk) rows.get(i);
				// Cells past the record's end, null cells and text that BigDecimal cannot parse
				// are skipped. For example, "1.5", "abc" and "2" total "3.5".
				BigDecimal d = col < r.size() && r.get(col) != null ? toDecimal(r.get(col)) : null;
				if (d != null)
					total = total.add(d);
			}
			sum.setdbValueAt(col, total.toPlainString());
		}
		sum.setDbstatus(0);
		return sum;
	}
}
