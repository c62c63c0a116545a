/*
 * Reads a database install zip into lists of table, view, sequence, procedure and record-table
 * descriptors. Each public reader opens the zip, picks file entries by name suffix through
 * entries, derives the object name with objname, reads the entry as UTF-8 with text, and closes
 * the zip even on failure. Only table entries are split into lines; view, sequence and procedure
 * entries keep their trimmed text whole, and record tables carry only a name.
 */
package com.callebex.ndbi.fileio;

import com.callebex.ndbi.pub.DBProcInfo;
import com.callebex.ndbi.pub.DBSeqinfo;
import com.callebex.ndbi.pub.DBTableinfo;
import com.callebex.ndbi.pub.DBViewinfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读数据库安装文件(zip)。每个对象一个UTF-8文本项,项名为"对象名.类型":
 * <ul>
 * <li>.tab 表:create table括号内的每一项一行(列定义、primary key(...)、foreign key(...) references ...)</li>
 * <li>.viw 视图:select语句</li>
 * <li>.seq 序列:起始值(可空)</li>
 * <li>.prc/.fnc 存储过程/函数:建立它的完整SQL</li>
 * <li>.rec 表的记录:第一行列名,以后每行一条记录,各值以tab分隔,空值为null</li>
 * </ul>
 * 以"--"开头的行和空行不算。
 */
public class DbiIOHelper {

	public static Vector readTables(File f) throws Exception {
		Vector<DBTableinfo> v = new Vector<DBTableinfo>();
		ZipFile zf = new ZipFile(f);
		try {
			for (ZipEntry e : entries(zf, ".tab")) {
				DBTableinfo t = new DBTableinfo(objname(e, ".tab"));
				// Splits on LF or CRLF; each line is trimmed, and empty lines or lines starting
				// with -- are dropped, so "  -- note" vanishes and "  id int" is kept as "id int".
				for (String line : text(zf, e).split("\r?\n")) {
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("--"))
						t.getLines().add(line);
				}
				v.add(t);
			}
		} finally {
			zf.close();
		}
		return v;
	}

	public static Vector readViews(File f) throws Exception {
		Vector<DBViewinfo> v = new Vector<DBViewinfo>();
		ZipFile zf = new ZipFile(f);
		try {
			for (ZipEntry e : entries(zf, ".viw"))
				v.add(new DBViewinfo(objname(e, ".viw"), text(zf, e).trim()));
		} finally {
			zf.close();
		}
		return v;
	}

	public static Vector readSeqs(File f) throws Exception {
		Vector<DBSeqinfo> v = new Vector<DBSeqinfo>();
		ZipFile zf = new ZipFile(f);
		try {
			for (ZipEntry e : entries(zf, ".seq"))
				v.add(new DBSeqinfo(objname(e, ".seq"), text(zf, e).trim()));
		} finally {
			zf.close();
		}
		return v;
	}

	public static Vector readProcs(File f) throws Exception {
		Vector<DBProcInfo> v = new Vector<DBProcInfo>();
		ZipFile zf = new ZipFile(f);
		try {
			// Scans every file entry once and sorts by suffix; entries ending in neither .prc nor
			// .fnc are ignored.
			for (ZipEntry e : entries(zf, null)) {
				if (e.getName().endsWith(".prc"))
					v.add(new DBProcInfo(objname(e, ".prc"), "procedure", text(zf, e).trim()));
				else if (e.getName().endsWith(".fnc"))
					v.add(new DBProcInfo(objname(e, ".fnc"), "function", text(zf, e).trim()));
			}
		} finally {
			zf.close();
		}
		return v;
	}

	/**
	 * 有记录文件(.rec)的表
	 */
	public static Vector readRecordlist(File f) throws Exception {
		Vector<DBTableinfo> v = new Vector<DBTableinfo>();
		ZipFile zf = new ZipFile(f);
		try {
			// Only the table name is taken here; the record text stays in the zip.
			for (ZipEntry e : entries(zf, ".rec"))
				v.add(new DBTableinfo(objname(e, ".rec")));
		} finally {
			zf.close();
		}
		return v;
	}

	static Vector<ZipEntry> entries(ZipFile zf, String ext) {
		Vector<ZipEntry> v = new Vector<ZipEntry>();
		Enumeration<? extends ZipEntry> en = zf.entries();
		while (en.hasMoreElements()) {
			ZipEntry e = en.nextElement();
			// A null ext selects every file entry; directories are always skipped.
			if (!e.isDirectory() && (ext == null || e.getName().endsWith(ext)))
				v.add(e);
		}
		return v;
	}

	static String objname(ZipEntry e, String ext) {
		String name = e.getName();
		// Drops the directory part and the suffix, e.g. "sql/orders.tab" with ".tab" gives
		// "orders"; the name must really end with ext.
		return name.substring(name.lastIndexOf('/') + 1, name.length() - ext.length());
	}

	static String text(ZipFile zf, ZipEntry e) throws Exception {
		InputStream in = zf.getInputStream(e);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The whole entry is buffered before decoding, so a multi-byte UTF-8 character split
			// across reads is still decoded correctly.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
