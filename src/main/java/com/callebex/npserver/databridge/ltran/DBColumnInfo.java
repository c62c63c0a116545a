/*
 * Describes one table column: its name, display name, type, precision and scale, a primary-key
 * flag, whether it exists in the database, an optional expression that the database computes, an
 * input parameter name and a sum flag. createDbtablecols turns a column-listing table model (using
 * the keys TablecolsDbmodel defines) into a list of these, lower-casing type names that start with
 * NUMBER, VARCHAR or DATE and parsing precision and scale from text.
 */
package com.callebex.npserver.databridge.ltran;

import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

import org.apache.log4j.Category;

public class DBColumnInfo {
	protected String cnname; //中文名
	//数据类型，如为number/date/varchar的一种
	//其中在db从表获取表列信息，可以为NUMBER,VARCHAR,DATE
	protected String columnname;
	protected String coltype;
	protected int scale;
	protected int precision;
	protected boolean pkcolumn;
	protected  boolean existsindb; //如果是oracle表的列，是否在已存在表中
	
	/**
	 * 是否数据库计算的列，为true时，数据库自己计算dbcalcexpr的值到该列
	 */
	protected  boolean dbcalccol;
	
	/**
	 * 数据库计算的列表达式
	 */
	protected  String dbcalcexpr; //数据库计算表达式
	
	/**
	 * 输入参数名称
	 */
	protected String paramname="";
	
	/**
	 * 是否参与计算
	 */
	protected boolean calcsum=false;

	/**
	 * Sets the four core attributes; the flags stay false, cnname and dbcalcexpr stay null and
	 * paramname stays empty.
	 */
	public DBColumnInfo(String columnname,String coltype,int precision,int scale) {
		this.columnname=columnname;
		this.coltype=coltype;
		this.precision=precision;
		this.scale=scale;
	}
	
	public DBColumnInfo() {	
	}

	public String getColumnname() {
		return columnname;
	}

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}

	public String getColtype() {
		return coltype;
	}

	public void setColtype(String coltype) {
		this.coltype = coltype;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}


	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public boolean isPkcolumn() {
		return pkcolumn;
	}

	public void setPkcolumn(boolean pkcolumn) {
		this.pkcolumn = pkcolumn;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}
	
	/**
	 * Walks the model row by row and adds each column object to the result before checking its
	 * type, so the output has one entry per input row in the same order.
	 */
	public static Vector<DBColumnInfo> createDbtablecols(DBTableModel dbtablecolsdbmodel) {
		//数据类型，如为number/date/varchar的一种
		//其中在db从表获取表列信息，可以为NUMBER,VARCHAR,DATE
		Vector<DBColumnInfo> dbcols=new Vector<DBColumnInfo>();
		for (int i=0; i<dbtablecolsdbmodel.getRowCount();i++) {
			String colname=dbtablecolsdbmodel.getItemValue(i, "colname");
			String cnname=dbtablecolsdbmodel.getItemValue(i, "cnname");
			String coltype=dbtablecolsdbmodel.getItemValue(i, "coltype");
			String precision=dbtablecolsdbmodel.getItemValue(i, "precision");
			String scale=dbtablecolsdbmodel.getItemValue(i, "scale");
			
			DBColumnInfo cdi=new DBColumnInfo();
			dbcols.add(cdi);
			cdi.setColumnname(colname);
			cdi.setCnname(cnname);
			
			// Matching by prefix means a value such as VARCHAR2 becomes varchar. Any other text
			// passes through unchanged, so an input that is already lower-case number still
			// matches below.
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
				// Both setters run only after both values parse, so a blank scale (for example)
				// discards even a valid precision and falls back to 10 and 0.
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
				// A blank precision (as a date or character column has) leaves the precision at 0.
				if (precision.trim().length()>0) {
					// A non-blank precision that is not an integer throws NumberFormatException
					// out of the whole method.
					int _precision=Integer.parseInt(precision.trim());		
					cdi.setPrecision(_precision);
				}
			} else {
				// An unhandled type is only logged; the column stays in the result with precision
				// and scale 0.
				Category.getInstance(DBColumnInfo.class).error("不能处理表列"+colname+"的类型"+ coltype);
			}   			    		
			
		}
	
		return dbcols;
	}

	public boolean isExistsindb() {
		return existsindb;
	}

	public void setExistsindb(boolean existsindb) {
		this.existsindb = existsindb;
	}

	public boolean isDbcalccol() {
		return dbcalccol;
	}

	public void setDbcalccol(boolean dbcalccol) {
		this.dbcalccol = dbcalccol;
	}

	public String getDbcalcexpr() {
		return dbcalcexpr;
	}

	public void setDbcalcexpr(String dbcalcexpr) {
		this.dbcalcexpr = dbcalcexpr;
	}

	public String getParamname() {
		return paramname;
	}

	public void setParamname(String paramname) {
		this.paramname = paramname;
	}

	public boolean isCalcsum() {
		return calcsum;
	}

	public void setCalcsum(boolean calcsum) {
		this.calcsum = calcsum;
	}

}
