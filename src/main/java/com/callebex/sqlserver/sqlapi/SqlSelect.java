/*
 * Collects the parts of a single-table SELECT: one table, select columns, a where clause of value
 * subconditions, group-by and order-by columns, an extra where string and a for-update flag. The
 * fluent methods build each part through the default builder from SqlObjectBuilderFactory, append
 * it and return this for chaining. It mirrors SqlJoinSelect, except that it holds one table
 * instead of a list and has no join conditions. SqlObjectBuilderDefault.release empties it in
 * place.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.Vector;

public class SqlSelect extends Sqlobject {
	/**
	 * Null until the one-argument constructor, setTable or table sets it; the no-argument
	 * constructor leaves it null.
	 */
	public SqlTable table;
	/**
	 * Lists start empty; setters store the caller's vector itself, so later appends and release
	 * calls change that same vector.
	 */
	public Vector<SqlSelectColumn> columns = new Vector();
	public SqlWhere where = new SqlWhere();

	public Vector<SqlGroupcolumn> groupcolumns = new Vector();
	public Vector<SqlOrdercolumn> ordercolumns = new Vector();
	/**
	 * Starts as an empty string rather than null.
	 */
	public String otherwheres = "";
	/**
	 * Package-private and false by default; callers read and write it through isForupdate and
	 * setForupdate.
	 */
	boolean forUpdateFlag = false;

	public SqlSelect() {
	}

	public SqlSelect(String tablename) {
		this.table = new SqlTable(tablename);
	}

	public void addSelectcolumn(SqlSelectColumn col) {
		this.columns.add(col);
	}

	public void addSelectcolumn(String colname) {
		this.columns.add(new SqlSelectColumn(colname));
	}

	public SqlTable getTable() {
		return this.table;
	}

	public void setTable(SqlTable table) {
		this.table = table;
	}

	public Vector<SqlSelectColumn> getColumns() {
		return this.columns;
	}

	public void setColumns(Vector<SqlSelectColumn> columns) {
		this.columns = columns;
	}

	public SqlWhere getWhere() {
		return this.where;
	}

	public void setWhere(SqlWhere where) {
		this.where = where;
	}

	/**
	 * Replaces the single table instead of adding to a list, so the last call to table wins.
	 */
	public SqlSelect table(String tablename) {
		this.table = SqlObjectBuilderFactory.getDefault().sqlTable(tablename);
		return this;
	}

	/**
	 * Named column in the singular, unlike SqlJoinSelect.columns(String), so a chain of calls
	 * cannot move between the two classes unchanged.
	 */
	public SqlSelect column(String columnName) {
		this.columns.add(SqlObjectBuilderFactory.getDefault().selectColumn(columnName));
		return this;
	}

	public SqlSelect columns(String[] columnNames) {
		for (String name : columnNames) {
			this.columns.add(SqlObjectBuilderFactory.getDefault().selectColumn(name));
		}
		return this;
	}

	/**
	 * Adds the condition column = value typed as NUMBER; wherechar gives the VARCHAR form. If
	 * setWhere(null) was called earlier, a new empty SqlWhere is created first.
	 */
	public SqlSelect where(String columnName, String value) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, "=", value, SqlWherevalue.NUMBER));
		return this;
	}

	public SqlSelect wherechar(String columnName, String value) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, "=", value, SqlWherevalue.VARCHAR));
		return this;
	}

	public SqlSelect where(String columnName, String op, String value, int datatype, String value1) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, op, value, datatype,
				value1));
		return this;
	}

	public SqlSelect where(String columnName, String op, String value, int datatype) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, op, value, datatype));
		return this;
	}

	/**
	 * Loops by index up to columnNames.length, so ops, values and datatypes must be at least that
	 * long. Otherwise an ArrayIndexOutOfBoundsException stops the loop after the earlier
	 * conditions have already been added.
	 */
	public SqlSelect where(String[] columnNames, String[] ops, String[] values, int[] datatypes) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		for (int i = 0; i < columnNames.length; i++)
			where(columnNames[i], ops[i], values[i], datatypes[i]);
		return this;
	}

	/**
	 * Same rule, and values1 must also be at least as long as columnNames.
	 */
	public SqlSelect where(String[] columnNames, String[] ops, String[] values, int[] datatypes, String[] values1) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		for (int i = 0; i < columnNames.length; i++)
			where(columnNames[i], ops[i], values[i], datatypes[i], values1[i]);
		return this;
	}

	public Vector<SqlGroupcolumn> getGroupcolumns() {
		return this.groupcolumns;
	}

	public void setGroupcolumns(Vector<SqlGroupcolumn> groupcolumns) {
		this.groupcolumns = groupcolumns;
	}

	public Vector<SqlOrdercolumn> getOrdercolumns() {
		return this.ordercolumns;
	}

	public void setOrdercolumns(Vector<SqlOrdercolumn> ordercolumns) {
		this.ordercolumns = ordercolumns;
	}

	public SqlSelect group(String columnname) {
		this.groupcolumns.add(SqlObjectBuilderFactory.getDefault().sqlGroupcolumn(columnname));
		return this;
	}

	public SqlSelect group(String[] columnnames) {
		for (String name : columnnames) {
			this.groupcolumns.add(SqlObjectBuilderFactory.getDefault().sqlGroupcolumn(name));
		}
		return this;
	}

	/**
	 * Order entries keep call order; the "asc" here and the "desc" in orderDesc match
	 * SqlOrdercolumn.ASC and DESC.
	 */
	public SqlSelect orderAsc(String columnname) {
		this.ordercolumns.add(SqlObjectBuilderFactory.getDefault().sqlOrdercolumn(columnname, "asc"));
		return this;
	}

	public SqlSelect orderAsc(String[] columnnames) {
		for (String name : columnnames) {
			this.ordercolumns.add(SqlObjectBuilderFactory.getDefault().sqlOrdercolumn(name, "asc"));
		}
		return this;
	}

	public SqlSelect orderDesc(String columnname) {
		this.ordercolumns.add(SqlObjectBuilderFactory.getDefault().sqlOrdercolumn(columnname, "desc"));
		return this;
	}

	public SqlSelect orderDesc(String[] columnnames) {
		for (String name : columnnames) {
			this.ordercolumns.add(SqlObjectBuilderFactory.getDefault().sqlOrdercolumn(name, "desc"));
		}
		return this;
	}

	public boolean isForupdate() {
		return this.forUpdateFlag;
	}

	public void setForupdate(boolean forupdate) {
		this.forUpdateFlag = forupdate;
	}
}
