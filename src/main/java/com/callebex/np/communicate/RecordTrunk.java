/*
 * Holds one table row as a string vector of current values, plus a parallel vector of the values
 * last known to the database, a status code, a deleted flag, a temporary key and a save result.
 * Rows are built empty for new records, or from fetched values for existing ones. writeData and
 * readData send the whole row in one fixed field order, and both sides must keep that order. The
 * saved-value vector is sent only when it differs from the current values.
 */
package com.callebex.np.communicate;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一行记录:当前值(Vector本身),数据库原值,数据库状态,保存结果
 * dbstatus: 0 未修改 1 新增 2 修改 3 删除
 */
public class RecordTrunk extends Vector<String> {
	/**
	 * Shared by every row in the process, so each createTmppkid call yields a distinct id: the
	 * first gives "tmp1", the next "tmp2".
	 */
	private static final AtomicLong tmppkseq = new AtomicLong();

	/**
	 * Baseline that writeData compares with the current values; it must keep the same length for
	 * that comparison to succeed.
	 */
	private Vector<String> dbvalues = new Vector<String>();
	private int dbstatus = 0;
	private int dbdeleted = 0;
	private String tmppkid = "";
	private int saveresult = 0;
	private String savemsg = "";

	/**
	 * 新增的空行
	 */
	public RecordTrunk(int colcount) {
		// Both vectors get the same number of "" entries. For example, colcount 3 gives three
		// current and three saved blanks, and the status becomes new (1).
		for (int i = 0; i < colcount; i++) {
			add("");
			dbvalues.add("");
		}
		dbstatus = 1;
	}

	/**
	 * 从数据库读出的一行,原值同当前值
	 */
	public RecordTrunk(Vector values) {
		// Null entries stay null and other objects are turned into strings with toString. The
		// status keeps its default of 0, meaning unmodified.
		for (Object o : values) {
			String s = o == null ? null : o.toString();
			add(s);
			dbvalues.add(s);
		}
	}

	public int getDbstatus() {
		return dbstatus;
	}

	/**
	 * 置为0(清洁)时,原值取当前值
	 */
	public void setDbstatus(int dbstatus) {
		this.dbstatus = dbstatus;
		// Marking the row clean makes the current values the new baseline, so the next writeData
		// sends -1 instead of a second list.
		if (dbstatus == 0) {
			dbvalues.clear();
			dbvalues.addAll(this);
		}
	}

	public int getDbdeleted() {
		return dbdeleted;
	}

	public void setDbdeleted(int dbdeleted) {
		this.dbdeleted = dbdeleted;
	}

	public void setSaveresult(int result, String msg) {
		this.saveresult = result;
		this.savemsg = msg == null ? "" : msg;
	}

	public Vector getdbValues() {
		return dbvalues;
	}

	/**
	 * 从数据库取值:当前值和原值同时设置
	 */
	public void setdbValueAt(int col, String value) {
		// Both vectors are padded with nulls up to col. For example, setting column 5 on a 3-value
		// row grows each to size 6 before storing.
		if (size() <= col)
			setSize(col + 1);
		if (dbvalues.size() <= col)
			dbvalues.setSize(col + 1);
		setElementAt(value, col);
		dbvalues.setElementAt(value, col);
	}

	public void createTmppkid() {
		tmppkid = "tmp" + tmppkseq.incrementAndGet();
	}

	public RecordTrunk copy() {
		// The constructor copies the current values, and then a new baseline vector is built, so
		// the copy shares neither vector with this row.
		RecordTrunk r = new RecordTrunk(this);
		r.dbvalues = new Vector<String>(dbvalues);
		r.dbstatus = dbstatus;
		r.dbdeleted = dbdeleted;
		r.tmppkid = tmppkid;
		r.saveresult = saveresult;
		r.savemsg = savemsg;
		return r;
	}

	/**
	 * 值个数,各值,原值(同当前值时写-1),状态,删除标志,临时主键,保存结果
	 */
	public void writeData(OutputStream out) throws Exception {
		writeValues(this, out);
		// Vector.equals compares the two lists element by element, so a -1 count stands in place
		// of an identical second list.
		if (dbvalues.equals(this)) {
			CommandFactory.writeInt(-1, out);
		} else {
			writeValues(dbvalues, out);
		}
		CommandFactory.writeInt(dbstatus, out);
		CommandFactory.writeInt(dbdeleted, out);
		CommandFactory.writeString(tmppkid, out);
		CommandFactory.writeInt(saveresult, out);
		CommandFactory.writeString(savemsg, out);
	}

	public void readData(InputStream in) throws Exception {
		clear();
		readValues(this, in);
		dbvalues = new Vector<String>();
		// A -1 count means no baseline list was sent, so the baseline is rebuilt from the values
		// just read.
		if (!readValues(dbvalues, in)) {
			dbvalues.addAll(this);
		}
		dbstatus = CommandFactory.readInt(in);
		dbdeleted = CommandFactory.readInt(in);
		tmppkid = CommandFactory.readString(in);
		saveresult = CommandFactory.readInt(in);
		savemsg = CommandFactory.readString(in);
	}

	private static void writeValues(Vector<String> v, OutputStream out) throws Exception {
		CommandFactory.writeInt(v.size(), out);
		for (String s : v) {
			CommandFactory.writeString(s, out);
		}
	}

	private static boolean readValues(Vector<String> v, InputStream in) throws Exception {
		int n = CommandFactory.readInt(in);
		for (int i = 0; i < n; i++) {
			v.add(CommandFactory.readString(in));
		}
		// A negative count reads no strings and tells the caller that the list was absent.
		return n >= 0;
	}
}
