/*
 * Holds a report's data definition: result columns, parameters and their layout positions,
 * selects, and save, sort and filter settings. All of these are public fields serialized to and
 * from JSON with Gson. save writes the whole object as a single line, and create(File) reads back
 * only the first line, so the two must stay paired. The lookup methods scan the vectors linearly,
 * and getMaxparamy computes the lowest edge of the parameter area.
 */
package com.callebex.npserver.databridge.rptdatamodel.wrap;

import com.google.gson.Gson;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.rptcenter.setup.Posinfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Vector;

/**
 * 报表的补充数据定义，可以通过界面方式进判断 查询结果的列名和类型
 */
public class DatabridgerptdatamodelWrap {
	public String datamodelname = "";
	public Vector<DBColumnInfo> columns = new Vector<DBColumnInfo>();
	public Vector<RptparamWrap> params = new Vector<RptparamWrap>();
	public HashMap<String, Posinfo> paramposmap = new HashMap<String, Posinfo>();
	public Posinfo querybtnpos = null;
	public Vector<RptselectWrap> selects = new Vector<RptselectWrap>();
	public boolean needsave = false;
	public RptsaveWrap savewrap = new RptsaveWrap();
	public RptsortWrap sortwrap = new RptsortWrap();
	public RptfilerWrap filerwrap = new RptfilerWrap();

	public DatabridgerptdatamodelWrap() {

	}

	public String toGson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public static DatabridgerptdatamodelWrap create(String gsonstr) {
		Gson gson = new Gson();
		return gson.fromJson(gsonstr, DatabridgerptdatamodelWrap.class);
	}

	public void save(File file) throws Exception {
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(file));
			pw.println(this.toGson());
			pw.flush();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	public static DatabridgerptdatamodelWrap create(File file)
			throws Exception {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			// A missing or empty first line yields null instead of an exception, so callers must
			// check for null.
			if (line == null || line.length() <= 0) {
				return null;
			}
			return DatabridgerptdatamodelWrap.create(line);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	public RptparamWrap getParam(String paramname) {
		// Names are compared exactly; with duplicates the first entry wins, and null means no
		// match.
		for (RptparamWrap param : params) {
			if (param.paramname.equals(paramname)) {
				return param;
			}
		}
		return null;
	}

	public DBColumnInfo getColumn(String colname) {
		for (DBColumnInfo colw : columns) {
			if (colw.getColumnname().equals(colname)) {
				return colw;
			}
		}
		return null;
	}

	/**
	 * The result is 0 when there are no parameter positions and no query button.
	 */
	public int getMaxparamy() {
		int maxparamy = 0;
		for (Posinfo pinfo : paramposmap.values()) {
			// This is the last row the rectangle covers. For example, y 10 and height 20 give 29.
			int tmp = pinfo.rect.y + pinfo.rect.height - 1;
			if (tmp > maxparamy) {
				maxparamy = tmp;
			}
		}
		if (querybtnpos != null) {
			int tmp = querybtnpos.rect.y + querybtnpos.rect.height - 1;
			if (tmp > maxparamy) {
				maxparamy = tmp;
			}
		}
		return maxparamy;
	}
}
