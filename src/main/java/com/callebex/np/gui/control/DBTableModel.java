package com.callebex.np.gui.control;

import com.callebex.np.communicate.CommandFactory;
import com.callebex.np.communicate.RecordTrunk;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * 表格数据:列为DBColumnDisplayInfo,行为RecordTrunk,每行有数据库状态
 * 0 未修改 1 新增 2 修改 3 删除。既是Swing的TableModel,也是客户端和服务器之间的数据格式。
 */
public class DBTableModel extends AbstractTableModel {
	/** writeData格式标记 */
	static final int FORMAT_V1 = 1;
	static final int FORMAT_V2 = 2;

	protected Vector<DBColumnDisplayInfo> cols;
	protected Vector rows = new Vector();
	private boolean hasmore = false;
	private transient HashMap<String, Integer> colmap;
	private transient HashMap<String, Vector<Integer>> index;

	public DBTableModel(Vector<DBColumnDisplayInfo> cols) {
		this.cols = cols == null ? new Vector<DBColumnDisplayInfo>() : cols;
	}

	// ---------------- TableModel ----------------
	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return cols.size();
	}

	public String getColumnName(int col) {
		return cols.get(col).getTitle();
	}

	public Object getValueAt(int row, int col) {
		return getItemValue(row, col);
	}

	public boolean isCellEditable(int row, int col) {
		return !cols.get(col).isReadonly();
	}

	public void setValueAt(Object value, int row, int col) {
		setItemValue(row, getDBColumnName(col), value == null ? null : value.toString());
		fireTableCellUpdated(row, col);
	}

	// ---------------- 列 ----------------
	public Vector<DBColumnDisplayInfo> getDisplaycolumninfos() {
		return cols;
	}

	/**
	 * 按列名(不分大小写)找列号,没有返回-1
	 */
	public int getColumnindex(String colname) {
		if (colname == null)
			return -1;
		String key = colname.toLowerCase();
		if (colmap != null) {
			Integer i = colmap.get(key);
			if (i != null && i < cols.size() && key.equalsIgnoreCase(cols.get(i).getColname()))
				return i;
		}
		HashMap<String, Integer> m = new HashMap<String, Integer>();
		for (int i = cols.size() - 1; i >= 0; i--) {
			String n = cols.get(i).getColname();
			if (n != null)
				m.put(n.toLowerCase(), i);
		}
		colmap = m;
		Integer i = m.get(key);
		return i == null ? -1 : i;
	}

	public DBColumnDisplayInfo getColumninfo(String colname) {
		int c = getColumnindex(colname);
		return c < 0 ? null : cols.get(c);
	}

	public DBColumnDisplayInfo getDBColumnDisplayInfo(String colname) {
		return getColumninfo(colname);
	}

	public String getColumnDBName(int col) {
		return cols.get(col).getColname();
	}

	public String getDBColumnName(int col) {
		return cols.get(col).getColname();
	}

	public String getColumnDBType(int col) {
		return cols.get(col).getColtype();
	}

	// ---------------- 行和值 ----------------
	public RecordTrunk getRecordThunk(int row) {
		return (RecordTrunk) rows.get(row);
	}

	/**
	 * 行数据(RecordTrunk)本身,调用者可直接增删
	 */
	public Vector getDataVector() {
		return rows;
	}

	/**
	 * 末尾加一个新增状态的空行
	 */
	public void appendRow() {
		rows.add(new RecordTrunk(cols.size()));
	}

	public void addRecord(RecordTrunk rec) {
		rows.add(rec);
	}

	public void appendRecord(RecordTrunk rec) {
		rows.add(rec);
	}

	public void removeRow(int row) {
		rows.remove(row);
	}

	public void clearAll() {
		rows.clear();
		index = null;
	}

	/**
	 * 删除标注了setDbdeleted的行
	 */
	public void clearDeleted() {
		for (int i = rows.size() - 1; i >= 0; i--) {
			if (((RecordTrunk) rows.get(i)).getDbdeleted() != 0)
				rows.remove(i);
		}
	}

	public void freeMemory() {
		clearAll();
		colmap = null;
	}

	private static String cell(RecordTrunk rec, int col) {
		return col < 0 || col >= rec.size() ? null : rec.get(col);
	}

	/**
	 * 取值,空值返回""
	 */
	public String getItemValue(int row, String colname) {
		String s = cell(getRecordThunk(row), getColumnindex(colname));
		return s == null ? "" : s;
	}

	public String getItemValue(int row, int col) {
		String s = cell(getRecordThunk(row), col);
		return s == null ? "" : s;
	}

	/**
	 * 存储的原样值,列不存在时为null
	 */
	public String getItemValueWithoutformat(int row, String colname) {
		return cell(getRecordThunk(row), getColumnindex(colname));
	}

	public String getItemvalueHuman(int row, String colname) {
		return getItemValue(row, colname);
	}

	/**
	 * 设值;未修改的行值有变化时置为修改状态
	 */
	public void setItemValue(int row, String colname, String value) {
		int col = getColumnindex(colname);
		if (col < 0)
			throw new IllegalArgumentException("没有列" + colname);
		RecordTrunk rec = getRecordThunk(row);
		if (rec.size() <= col)
			rec.setSize(cols.size());
		String old = rec.get(col);
		if (old == null ? value == null : old.equals(value))
			return;
		rec.setElementAt(value, col);
		if (rec.getDbstatus() == 0)
			rec.setDbstatus(2);
	}

	/**
	 * 当前值是否不同于数据库原值
	 */
	public boolean isColumnmodified(int row, String colname) {
		RecordTrunk rec = getRecordThunk(row);
		int col = getColumnindex(colname);
		String v = cell(rec, col);
		Vector db = rec.getdbValues();
		Object o = col < 0 || col >= db.size() ? null : db.get(col);
		return !(v == null ? "" : v).equals(o == null ? "" : o);
	}

	public int getdbStatus(int row) {
		return getRecordThunk(row).getDbstatus();
	}

	public void setdbStatus(int row, int status) {
		getRecordThunk(row).setDbstatus(status);
	}

	public boolean hasmore() {
		return hasmore;
	}

	public void setHasmore(boolean hasmore) {
		this.hasmore = hasmore;
	}

	/**
	 * 第一个该列等于value的行,没有返回-1
	 */
	public int searchColumnvalue(String colname, String value) {
		int col = getColumnindex(colname);
		for (int i = 0; i < rows.size(); i++) {
			String s = cell((RecordTrunk) rows.get(i), col);
			if ((s == null ? "" : s).equals(value))
				return i;
		}
		return -1;
	}

	// ---------------- 结构 ----------------
	/**
	 * 同样的列,没有行
	 */
	public DBTableModel copyStruct() {
		return new DBTableModel(new Vector<DBColumnDisplayInfo>(cols));
	}

	/**
	 * 使用src的全部行(同一批RecordTrunk)
	 */
	public void bindMemds(DBTableModel src) {
		clearAll();
		rows.addAll(src.getDataVector());
	}

	/**
	 * 把src第srcrow行的同名列值设到本表第dstrow行
	 */
	public void bindDbmodel(DBTableModel src, int srcrow, int dstrow) {
		for (int c = 0; c < cols.size(); c++) {
			String name = cols.get(c).getColname();
			if (src.getColumnindex(name) >= 0)
				setItemValue(dstrow, name, src.getItemValue(srcrow, name));
		}
	}

	// ---------------- 索引 ----------------
	private String indexKey(RecordTrunk rec, int[] cs) {
		StringBuilder sb = new StringBuilder();
		for (int c : cs) {
			String s = cell(rec, c);
			sb.append(s == null ? "" : s).append('\u0001');
		}
		return sb.toString();
	}

	private int[] indexColumns(String[] names) {
		int[] cs = new int[names.length];
		for (int i = 0; i < names.length; i++)
			cs[i] = getColumnindex(names[i]);
		return cs;
	}

	/**
	 * 按列建立索引(行号在排序或删行后需要重建)
	 */
	public void createIndex(String[] colnames) {
		index = new HashMap<String, Vector<Integer>>();
		for (int i = 0; i < rows.size(); i++)
			createIndex(colnames, i);
	}

	/**
	 * 把一行加入索引
	 */
	public void createIndex(String[] colnames, int row) {
		if (index == null) {
			createIndex(colnames);
			return;
		}
		String key = indexKey(getRecordThunk(row), indexColumns(colnames));
		Vector<Integer> v = index.get(key);
		if (v == null) {
			v = new Vector<Integer>();
			index.put(key, v);
		}
		if (!v.contains(row))
			v.add(row);
	}

	/**
	 * 按索引列的值找行,返回行号,没有返回null
	 */
	public int[] searchByindex(String[] values) {
		if (index == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String s : values)
			sb.append(s == null ? "" : s).append('\u0001');
		Vector<Integer> v = index.get(sb.toString());
		if (v == null || v.isEmpty())
			return null;
		int[] r = new int[v.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = v.get(i);
		return r;
	}

	// ---------------- 排序 ----------------
	/**
	 * 排序,spec如 "col1:asc:col2:desc";number列按数值比较
	 */
	public void sort(String spec) throws Exception {
		String[] p = spec.split(":");
		if (p.length % 2 != 0)
			throw new Exception("排序格式错误:" + spec);
		final int n = p.length / 2;
		final int[] cs = new int[n];
		final boolean[] desc = new boolean[n];
		final boolean[] num = new boolean[n];
		for (int i = 0; i < n; i++) {
			cs[i] = getColumnindex(p[2 * i].trim());
			if (cs[i] < 0)
				throw new Exception("排序列不存在:" + p[2 * i]);
			desc[i] = "desc".equalsIgnoreCase(p[2 * i + 1].trim());
			num[i] = "number".equalsIgnoreCase(cols.get(cs[i]).getColtype());
		}
		ArrayList<RecordTrunk> list = new ArrayList<RecordTrunk>(rows);
		Collections.sort(list, new Comparator<RecordTrunk>() {
			public int compare(RecordTrunk a, RecordTrunk b) {
				for (int i = 0; i < n; i++) {
					int r = compareValue(cell(a, cs[i]), cell(b, cs[i]), num[i]);
					if (r != 0)
						return desc[i] ? -r : r;
				}
				return 0;
			}
		});
		rows.clear();
		rows.addAll(list);
	}

	static int compareValue(String a, String b, boolean number) {
		a = a == null ? "" : a;
		b = b == null ? "" : b;
		if (number) {
			BigDecimal x = toDecimal(a), y = toDecimal(b);
			if (x != null && y != null)
				return x.compareTo(y);
			if (x != null || y != null)
				return x == null ? -1 : 1;
		}
		return a.compareTo(b);
	}

	static BigDecimal toDecimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------- 读写 ----------------
	private void writeColumns(OutputStream out) throws Exception {
		CommandFactory.writeInt(cols.size(), out);
		for (DBColumnDisplayInfo c : cols)
			c.writeData(out);
	}

	/**
	 * 格式标记,列定义,hasmore,行数,各行。
	 * 大数据量查询文件为0行的本格式后接各行RecordTrunk.writeData直到文件尾。
	 */
	public void writeData(OutputStream out) throws Exception {
		CommandFactory.writeInt(FORMAT_V1, out);
		writeColumns(out);
		CommandFactory.writeInt(hasmore ? 1 : 0, out);
		CommandFactory.writeInt(rows.size(), out);
		for (int i = 0; i < rows.size(); i++)
			((RecordTrunk) rows.get(i)).writeData(out);
	}

	/**
	 * V2文件头:格式标记,列定义,最大行数
	 */
	public void writeDataHeadV2(OutputStream out, int maxrows) throws Exception {
		CommandFactory.writeInt(FORMAT_V2, out);
		writeColumns(out);
		CommandFactory.writeInt(maxrows, out);
	}

	/**
	 * V2文件体:当前的各行,每行前写1
	 */
	public void writeDataBodyV2(OutputStream out) throws Exception {
		for (int i = 0; i < rows.size(); i++) {
			CommandFactory.writeInt(1, out);
			((RecordTrunk) rows.get(i)).writeData(out);
		}
	}

	/**
	 * V2文件尾:0,hasmore
	 */
	public void writeDataTail(OutputStream out) throws Exception {
		CommandFactory.writeInt(0, out);
		CommandFactory.writeInt(hasmore ? 1 : 0, out);
	}

	/**
	 * 读writeData或V2格式,替换本表的列和行
	 */
	public void readData(InputStream in) throws Exception {
		int format = CommandFactory.readInt(in);
		if (format != FORMAT_V1 && format != FORMAT_V2)
			throw new Exception("数据格式错误:" + format);
		int ncol = CommandFactory.readInt(in);
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		for (int i = 0; i < ncol; i++)
			v.add(DBColumnDisplayInfo.readData(in));
		cols.clear();
		cols.addAll(v);
		colmap = null;
		clearAll();
		if (format == FORMAT_V1) {
			hasmore = CommandFactory.readInt(in) != 0;
			int n = CommandFactory.readInt(in);
			for (int i = 0; i < n; i++)
				rows.add(readRecord(in));
		} else {
			CommandFactory.readInt(in); // maxrows
			while (CommandFactory.readInt(in) != 0)
				rows.add(readRecord(in));
			hasmore = CommandFactory.readInt(in) != 0;
		}
	}

	private static RecordTrunk readRecord(InputStream in) throws Exception {
		RecordTrunk r = new RecordTrunk(0);
		r.readData(in);
		return r;
	}
}
