/*
 * Helpers for the pivot tests. data builds a table model from comma-separated text with every
 * column typed varchar. col builds a pivot column with the chosen subtotal flags. titles joins
 * node titles for compact assertions, and dump flattens a sheet into text that tests compare with
 * expected strings.
 */
package com.callebex.npserver.rptcenter.pivottable;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.rptcenter.pivottable.model.Expandrowcol;

import java.util.Arrays;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * 测试数据:逗号分隔的列名和行
 */
public class Pivotdata {
	static DBTableModel data(String cols, String... rows) {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		// Each column name serves as both name and title.
		for (String c : cols.split(","))
			v.add(new DBColumnDisplayInfo(c, "varchar", c));
		DBTableModel dm = new DBTableModel(v);
		for (String r : rows)
			dm.addRecord(new RecordTrunk(new Vector<String>(Arrays.asList(r.split(",")))));
		return dm;
	}

	/** flags: sum,avg,max,min 中要的汇总 */
	static PivotcolumnWrap col(String name, String flags) {
		PivotcolumnWrap c = new PivotcolumnWrap(name);
		c.title = name;
		// These are substring checks, so the order and separators in flags do not matter, and ""
		// turns all four off.
		c.calcsum = flags.contains("sum");
		c.calcavg = flags.contains("avg");
		c.calcmax = flags.contains("max");
		c.calcmin = flags.contains("min");
		return c;
	}

	static String titles(Vector<Expandrowcol> nodes) {
		StringBuilder sb = new StringBuilder();
		for (Expandrowcol e : nodes)
			sb.append(e.title).append(' ');
		// trim drops the trailing space, and an empty list gives "".
		return sb.toString().trim();
	}

	/** 每行: 单元格以|分隔, 数字单元格写成数值, 空单元格为空 */
	static String dump(HSSFSheet sheet) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r <= sheet.getLastRowNum(); r++) {
			HSSFRow row = sheet.getRow(r);
			// A missing row still emits its newline, so blank rows appear as empty lines.
			if (row != null) {
				// getLastCellNum is one past the last cell index, and a missing cell still gets
				// its "|", which keeps columns aligned.
				for (int c = 0; c < row.getLastCellNum(); c++) {
					HSSFCell cell = row.getCell(c);
					if (cell != null)
						sb.append(cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC
								? String.valueOf(cell.getNumericCellValue()).replaceAll("\\.0$", "")
								: cell.getStringCellValue());
					sb.append('|');
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}
}
