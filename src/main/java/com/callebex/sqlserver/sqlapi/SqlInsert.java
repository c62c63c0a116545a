/*
 * Describes an insert as a target table plus an ordered list of column and value pairs; the fluent
 * methods build both via SqlObjectBuilderFactory.getDefault() and return this for chaining.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.Vector;

public class SqlInsert extends Sqlobject{
	public SqlTable table;
	
	public Vector<SqlInsertColumnvalue> columnvalues =new Vector<SqlInsertColumnvalue>();

	public void addColumnvalue(SqlInsertColumnvalue sqlcv){
		columnvalues.add(sqlcv);
	}
	
	public SqlTable getTable() {
		return table;
	}

	public void setTable(SqlTable table) {
		this.table = table;
	}

	
	public SqlInsert table(String tablename) {
		table=SqlObjectBuilderFactory.getDefault().sqlTable(tablename);
		return this;
	}

	public SqlInsert columnvalue(String colname, String value,int type) {
		columnvalues.add( SqlObjectBuilderFactory.getDefault().sqlInsertColumnvalue(colname,value,type) );
		return this;
	}
	/**
	 * The int becomes its decimal text, so columnvalue("qty", 5, NUMBER) stores the value as the
	 * string 5.
	 */
	public SqlInsert columnvalue(String colname, int ivalue,int type) {
		columnvalues.add( SqlObjectBuilderFactory.getDefault().sqlInsertColumnvalue(colname,String.valueOf(ivalue),type) );
		return this;
	}
	
	
	public SqlInsert columnvalue(String[] colnames, String[] values, int[] types) {
		
		
		// colnames.length sets the count; values and types need at least as many entries.
		for(int i=0;i<colnames.length;i++){
			this.columnvalue(colnames[i], values[i],types[i]);
		}
		return this;
	}

}
