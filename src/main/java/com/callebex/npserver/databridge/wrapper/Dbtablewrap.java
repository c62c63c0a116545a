/*
 * Describes one database table: schema, name, display name, columns, primary key columns with
 * parallel sequence names, foreign key assignments and code conversions. Column lookups scan the
 * column list and ignore case. bindRealcols refreshes the stored columns from a live database
 * column list, and createPkcoldm builds a table model that lists only the primary key columns.
 * Methods that read pkcolnames need it set first, because it starts out null.
 */
package com.callebex.npserver.databridge.wrapper;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;

import java.util.HashMap;
import java.util.Vector;

/**
 * 数据库表
 * 
 */
public class Dbtablewrap {
	
	public String schema = "";
	public String tablename = "";
	public String cnname = "";
	public Vector<DBColumnInfo> cols = new Vector<DBColumnInfo>();
	public String pkname = "";
	public String[] pkcolnames;
	public String[] seqnames;
	//外键列
	public Vector<Columnassignwrap> foreigncols = new Vector<Columnassignwrap>(); 
	//代码转换
	public Vector<Codetranerwrap> codetrans = new Vector<Codetranerwrap>(); 

	/** 检查是否源对象主键列*/
	public boolean isPkcol(String col) {
		// Compares against pkcolnames ignoring case; iterating a pkcolnames that was never set
		// throws a NullPointerException.
		for(String cn:pkcolnames) {
			if(cn.equalsIgnoreCase(col))return true;
		}
		return false;
	}	

	
	public String getSeqname(String cname) {
		// Strips a leading "tablename." prefix, so for table ORDERS both "ORDERS.ID" and "ID" look
		// up ID. The prefix check is case-sensitive.
		String fname = tablename+".";
		if(cname.startsWith(fname)) {
			cname = cname.substring(fname.length());
		}
		for(int i=0;i<pkcolnames.length;i++) {
			if(pkcolnames[i].equalsIgnoreCase(cname)) {
				// seqnames runs parallel to pkcolnames by index, so a missing or shorter array
				// yields null; for example, a key at index 1 with only one sequence name returns
				// null.
				if(seqnames!=null && i<seqnames.length) {
					return seqnames[i];
				}
			}
		}
		return null;
	}


	
	
	/** 数据库对象全名称*/
	public String getFullname() {
		// Adds the schema only when it is non-empty, so schema S and table T give S.T.
		if(schema!=null && schema.length()>0)
			return schema+"."+tablename;
		else
			return tablename;
	}

	/**
	 * Returns the first column whose name matches ignoring case, or null when none does.
	 */
	public DBColumnInfo getColumninfo(String cname) {
		for(DBColumnInfo c:cols) {
			if(c.getColumnname().equalsIgnoreCase(cname)) {
				return c;
			}
		}
		return null;
	}
	
	public String getColumntype(String cname) {
		for(DBColumnInfo c:cols) {
			if(c.getColumnname().equalsIgnoreCase(cname)) {
				return c.getColtype();
			}
		}
		return null;
	}


	public void bindRealcols(Vector<DBColumnInfo> realcols) {
		// Indexes the real columns by exact name, so matching here is case-sensitive, unlike the
		// lookups above; a later duplicate name replaces an earlier one.
		HashMap<String,DBColumnInfo> rcolmap = new HashMap<String,DBColumnInfo>();
		for(DBColumnInfo realcol:realcols) {
			rcolmap.put(realcol.getColumnname(),realcol);
		}
		//把对象化的列,赋予相应的属性
		for(DBColumnInfo onecol:cols) {
			DBColumnInfo realcol = rcolmap.get(onecol.getColumnname());
			// Columns missing from the database are only flagged, and their stored type, precision
			// and scale stay as they were.
			if(realcol==null) {
				onecol.setExistsindb(false);
			}else {
				onecol.setExistsindb(true);
				onecol.setColtype(realcol.getColtype());
				onecol.setPrecision(realcol.getPrecision());
				onecol.setScale(realcol.getScale());
			}
		}
	}


	public DBTableModel createPkcoldm() {
		// The map acts as a set for exact-name membership; the output follows the order of cols,
		// not of pkcolnames.
		HashMap<String,String> pkcolmap = new HashMap<String,String>();
		for(String pkcolname:pkcolnames){
			pkcolmap.put(pkcolname, pkcolname);
		}
		
		Vector<DBColumnDisplayInfo> ds = new Vector<DBColumnDisplayInfo>();
		for(int i=0;i<cols.size();i++){
			DBColumnInfo onecol = cols.get(i);
			if(pkcolmap.get(onecol.getColumnname())!=null){
				ds.add(new DBColumnDisplayInfo(onecol.getColumnname(),onecol.getColtype(), onecol.getCnname()));
			}
		}
		return new DBTableModel(ds);
	}

	public String toString(){
		StringBuffer buf = new StringBuffer();
		// Produces schema.table(cnname), or table(cnname) when the schema is empty; unlike
		// getFullname, it needs schema to be non-null.
		if(schema.length()>0){
			buf.append(schema).append(".");
		}
		buf.append(tablename);
		buf.append("(").append(cnname).append(")");

		return buf.toString();
	}

	public void copyFrom(Dbtablewrap t) {
		this.schema = t.schema;
		this.tablename = t.tablename;
		this.cnname = t.cnname;
		this.pkname = t.pkname;
		// Clearing and refilling keeps this object's own vectors, but the column, assignment and
		// conversion objects and both arrays are shared with t.
		this.cols.clear();this.cols.addAll(t.cols);
		this.pkcolnames = t.pkcolnames;
		this.seqnames = t.seqnames;
		this.foreigncols.clear();this.foreigncols.addAll(t.foreigncols);
		this.codetrans.clear();this.codetrans.addAll(t.codetrans);
		
	}	
}
