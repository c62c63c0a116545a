/*
 * Describes a delete statement as a target SqlTable plus a SqlWhere of subconditions. The fluent
 * methods create both through SqlObjectBuilderFactory.getDefault() and return this, so calls chain
 * like new SqlDelete().table(name).where(col, value); each where call appends one condition and
 * keeps the earlier ones.
 */
package com.callebex.sqlserver.sqlapi;

public class SqlDelete extends Sqlobject{
	public SqlTable table;
	
	public SqlWhere where=new SqlWhere();

	public SqlTable getTable() {
		return table;
	}

	public void setTable(SqlTable table) {
		this.table = table;
	}

	public SqlWhere getWhere() {
		return where;
	}
	public void setWhere(SqlWhere where) {
		this.where = where;
	}



	public SqlDelete table(String tablename) {
		 table= SqlObjectBuilderFactory.getDefault().sqlTable(tablename);
		 return this;
	}

	/**
	 * Compares with = and types the value as SqlWherevalue.NUMBER; wherechar does the same with
	 * VARCHAR.
	 */
	public SqlDelete where(String columnName, String a_value) {
		// where is recreated if setWhere(null) cleared it, so conditions can still be appended.
		if(where ==null){
			where=SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		where.addSubcond( SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, "=", a_value, SqlWherevalue.NUMBER));
		return this;
	}
	
	public SqlDelete wherechar(String columnName, String a_value) {
		if(where ==null){
			where=SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		where.addSubcond( SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, "=", a_value, SqlWherevalue.VARCHAR));
		return this;
	}
	
	
	public SqlDelete where(String columnName, String a_op, String a_value,
			int wherecolumntype,String a_value2) {
		if(where ==null){
			where=SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		where.addSubcond( SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, a_op,a_value,wherecolumntype,a_value2));
		return this;
	}
	public SqlDelete where(String columnName, String a_op, String a_value,
			int wherecolumntype) {
		if(where ==null){
			where=SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		where.addSubcond( SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, a_op,a_value,wherecolumntype));
		return this;
	}
	
	public SqlDelete where(String[] columnNames, String[] a_ops,
			String[] a_values, int[] wherecolumntypes) {
		if(where ==null){
			where=SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		
		// Arrays are read by index up to columnNames.length, so each other array needs at least
		// that many entries; an empty columnNames adds nothing.
		for(int i=0;i<columnNames.length;i++){
			where(columnNames[i], a_ops[i],a_values[i],wherecolumntypes[i]);
		}
		return this;
	}
	public SqlDelete where(String[] columnNames, String[] a_ops,
			String[] a_values, int[] wherecolumntypes,String[] a_values2) {
		if(where ==null){
			where=SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		
		for(int i=0;i<columnNames.length;i++){
			where(columnNames[i], a_ops[i],a_values[i],wherecolumntypes[i],a_values2[i]);
		}
		return this;
	}
	

	
	
}
