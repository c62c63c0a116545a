/*
 * Models one database table: its name, column list, indexes, and a comma-separated primary key
 * with its sequence name. createColumnFromDB fills the columns from a remote query on the col
 * view. fillCnname and fillChinesecolname add display names from SYS_COLUMN_CN. createDbmodel and
 * getDbmodel turn the columns into a table model with the primary-key columns flagged. The columns
 * and pkcolname must be set before the first getDbmodel call, because that result is cached.
 */
package com.callebex.npserver.databridge.ltran;

import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

public class DBtable  {
	protected  String tablename="";	
	/**
	 * 真实数据库的字段
	 */

	
	protected  Vector<DBColumnInfo> dbcolumns=new Vector<DBColumnInfo>();
	
	
	/**
	 * 索引信息
	 */
	protected  Vector<DBIndexinfo> indexes=new Vector<DBIndexinfo>();
	
	/**
	 * 定义的主键名称
	 */
	protected String pkname="";
	
	/**
	 * 定义的主键列名称
	 */
	protected  String pkcolname="";
	
	/**
	 * 定义的主键seqname
	 */
	protected  String pkseqname="";
	
	
	public DBtable() {
		
	}
	
	public DBtable(String tablename) {
		this.tablename=tablename;
	}
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	
	public String getPkcolname() {
		return pkcolname;
	}
	public void setPkcolname(String pkcolname) {
		this.pkcolname = pkcolname;
	}
	public String getPkseqname() {
		return pkseqname;
	}
	public void setPkseqname(String pkseqname) {
		this.pkseqname = pkseqname;
	}
	
	public Vector<DBColumnInfo> getDbcolumns() {
		return dbcolumns;
	}
	public void setDbcolumns(Vector<DBColumnInfo> dbcolumns) {
		this.dbcolumns = dbcolumns;
	}

	
	public String toString() {
		return tablename;
	}
	
	public void createColumnFromDB() throws Exception {
		createColumnFromDB(this.tablename);
	}
	/**
	 * 从远端的db中获取表列的信息，填充到该dbtable中
	 * @param tname
	 */
	public void createColumnFromDB(String tname) throws Exception {
		// The table name is upper-cased and its single quotes doubled before it is spliced into
		// the literal; rows come back ordered by colno, up to 99999 of them.
		String sql="select cname,coltype,width,precision,scale  from col where tname='"+tname.toUpperCase().replace("'", "''")+"' order by colno";
		DBTableModel dbtablecolsdbmodel=new RemotesqlHelper().doSelect(sql, 0, 99999);
		// The clear follows the remote select, so if the select throws, the existing columns stay
		// untouched, and a repeated call replaces the list instead of appending to it.
		dbcolumns.clear();
		for (int i=0; i<dbtablecolsdbmodel.getRowCount();i++) {
			DBColumnInfo cdi=new DBColumnInfo();
			String colname=dbtablecolsdbmodel.getItemValue(i, "cname");
			String coltype=dbtablecolsdbmodel.getItemValue(i, "coltype");
			String width=dbtablecolsdbmodel.getItemValue(i, "width");
			String precision=dbtablecolsdbmodel.getItemValue(i, "precision");
			String scale=dbtablecolsdbmodel.getItemValue(i, "scale");
			
			cdi.setColumnname(colname);
			
			if (coltype.startsWith("NUMBER")) {
				coltype="number";			
			} else if (coltype.startsWith("VARCHAR")) {
				coltype="varchar";		
			} else if (coltype.startsWith("DATE")) {
				coltype="date";	
			}
			
			cdi.setColtype(coltype);
			if (coltype.equals("number")) {
			
				int _precision=0;
				int _scale=0;
				try {
					_precision=Integer.parseInt(precision);		
					_scale=Integer.parseInt(scale);
					cdi.setPrecision(_precision);
					cdi.setScale(_scale);	
				} catch (Exception e) {
					cdi.setPrecision(10);
					cdi.setScale(0);
				}					
			} else if (coltype.startsWith("varchar") || coltype.equals("date")) {
				// varchar and date columns take their precision from width rather than precision.
				// A blank or non-integer width throws mid-loop, leaving dbcolumns only partly
				// rebuilt.
				int _precision=Integer.parseInt(width);		
				cdi.setPrecision(_precision);
				
			} else {
				Category.getInstance(DBtable.class).error("不能处理表"+tablename+"列"+colname+"的类型"+ coltype);
				// Unlike DBColumnInfo.createDbtablecols, this skips columns of an unhandled type,
				// so they never reach dbcolumns.
				continue;
			}   	
			
			dbcolumns.add(cdi);		
		}
	
		
	}

	/**
	 * Built on the first call and cached; later changes to the columns or pkcolname do not reach
	 * the cached model, whereas createDbmodel always builds a fresh one.
	 */
	public DBTableModel getDbmodel() {
		if (dbmodel==null) {
			dbmodel=this.createDbmodel();
		}
		return dbmodel;
	}


	DBTableModel dbmodel;
	public DBTableModel createDbmodel() {
		
		Vector<DBColumnDisplayInfo > cdis=new  Vector<DBColumnDisplayInfo >();
		for (DBColumnInfo c:this.getDbcolumns()) {
			DBColumnDisplayInfo dispinfo=new DBColumnDisplayInfo(c.getColumnname(),c.getColtype());
			cdis.add(dispinfo);
			// Columns that match pkcolname (case-insensitively) are marked as keys and given
			// pkseqname as their sequence.
			if (this.isPkcolname(c.getColumnname())) {
				dispinfo.setIspk(true);
				dispinfo.setSeqname(pkseqname);
			}
		}
	
		return new DBTableModel(cdis);
		
	
	}
	
	
	/**
	 * A null or empty pkcolname gives an empty array. Otherwise the value is split on commas
	 * without trimming, so "ID, CODE" yields "ID" and " CODE".
	 */
	public String[] getPkcolnames() {
		if (pkcolname==null || pkcolname.length()==0)
			return new String[]{};
		else {
			return pkcolname.split(",");
		}			
	}
	
	public boolean isPkcolname(String colname) {		
		// There is no null check here, unlike getPkcolnames, so a null pkcolname throws
		// NullPointerException. An empty one splits into a single empty string, which matches only
		// an empty colname. "ID,CODE" matches "code".
		String[] pkcolnames=pkcolname.split(",");
		if (pkcolnames==null || pkcolnames.length==0)
			return false;
		else {
			for (int i=0;i<pkcolnames.length;i++) {
				if (pkcolnames[i].equalsIgnoreCase(colname))
					return true;
			}
			return false;
		}			
	}
	
	public String getPkname() {
		return pkname;
	}
	public void setPkname(String pkname) {
		this.pkname = pkname;
	}
	
	
	public Vector<DBIndexinfo> getIndexes() {
		return indexes;
	}

	public void setIndexes(Vector<DBIndexinfo> indexes) {
		this.indexes = indexes;
	}
	
	/**
	 * Assigns references, so both tables share the same column and index vectors and edits to
	 * either list show in both; the cached dbmodel is not copied.
	 */
	public void copyFrom(DBtable peertable) {
		this.tablename=peertable.tablename;
		this.dbcolumns=peertable.dbcolumns;
		this.indexes=peertable.indexes;
		this.pkname=peertable.pkname;	
		this.pkcolname=peertable.pkcolname;
		this.pkseqname=peertable.pkseqname;	
	}

	public void fillCnname() throws Exception{
		// String.valueOf turns a null table name into the text null instead of throwing.
		String sql="select cnname ,colname from SYS_COLUMN_CN where tablename=upper('"+String.valueOf(this.tablename).replace("'", "''")+"')";
		RemotesqlHelper dbh=new RemotesqlHelper();
		DBTableModel dm=dbh.doSelect(sql, 0,1000);
		HashMap<String,String> map=new HashMap<String, String>();
		for (int i=0; i<dm.getRowCount();i++) {
			
			// Upper-casing the keys here and in the lookup makes the match case-insensitive; if
			// colname is duplicated, the last row's cnname wins.
			map.put(dm.getItemValue(i, "colname").toUpperCase(), dm.getItemValue(i, "cnname"));  
		}
		// Overwrites cnname for every column found in the map, including names already set;
		// columns with no entry keep their current value.
		for (DBColumnInfo cdi:this.getDbcolumns()) {
			String cnname=map.get(cdi.getColumnname().toUpperCase());
			if (cnname!=null)
				cdi.setCnname(cnname);
			
		}
	}

	/**
	 * Performs the same SYS_COLUMN_CN lookup as fillCnname but for any table name and column list,
	 * and it ignores mapped names that are empty.
	 */
	public static void fillChinesecolname(String table,Vector<DBColumnInfo> cdis) throws Exception{
		//读cnname,对于已经有值的部分，不会重复覆盖
		String sql="select cnname ,colname from SYS_COLUMN_CN where tablename=upper('"+String.valueOf(table).replace("'", "''")+"')";
		RemotesqlHelper dbh=new RemotesqlHelper();
		DBTableModel dm=dbh.doSelect(sql, 0,1000);
		HashMap<String,String> map=new HashMap<String, String>();
		for (int i=0; i<dm.getRowCount();i++) {
			
			map.put(dm.getItemValue(i, "colname").toUpperCase(), dm.getItemValue(i, "cnname"));  
		}
		for (DBColumnInfo cdi:cdis) {
			if (cdi.getCnname()==null || cdi.getCnname().length()<=0) {
				String cnname=map.get(cdi.getColumnname().toUpperCase());
				if (cnname!=null && cnname.length()>0)
					cdi.setCnname(cnname);				
			}
		}
	}

}
