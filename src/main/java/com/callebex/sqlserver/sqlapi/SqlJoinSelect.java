/*
 * Collects the parts of a multi-table SELECT query: a list of tables, select columns, a where
 * clause holding both value conditions and join conditions, group-by columns and order-by columns.
 * The fluent methods build each part through the default builder from SqlObjectBuilderFactory,
 * append it to the matching list and return this, so calls can be chained. Entries keep the order
 * in which they were added. The object holds only structure; SqlObjectBuilderDefault.release
 * empties its lists in place when a caller is done with it.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.Vector;

public class SqlJoinSelect extends Sqlobject {
	/**
	 * Every list starts empty rather than null, so the add methods need no null check. A setter
	 * stores the caller's vector itself, not a copy, and passing null to a setter makes later
	 * appends to that list throw NullPointerException.
	 */
	public Vector<SqlTable> tables = new Vector();
	public Vector<SqlSelectColumn> columns = new Vector();
	/**
	 * Starts as an empty where, but setWhere can store null. For that reason each where and
	 * whereJoin method checks first and creates a fresh SqlWhere when the field is null.
	 */
	public SqlWhere where = new SqlWhere();
	public Vector<SqlGroupcolumn> groupcolumns = new Vector();
	public Vector<SqlOrdercolumn> ordercolumns = new Vector();

	public SqlJoinSelect() {
	}

	/**
	 * Starts the query with one table named tn; the no-argument constructor leaves the table list
	 * empty.
	 */
	public SqlJoinSelect(String tn) {
		this.tables.add(new SqlTable(tn));
	}

	public void addSelectcolumn(SqlSelectColumn col) {
		this.columns.add(col);
	}

	public void addTable(SqlTable table) {
		this.tables.add(table);
	}

	/**
	 * Returns the live vector, so changes made through it show up in this query.
	 */
	public Vector<SqlTable> getTables() {
		return this.tables;
	}

	public void setTables(Vector<SqlTable> tables) {
		this.tables = tables;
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
	 * Each call appends without a duplicate check, so calling table twice with the same name lists
	 * that table twice.
	 */
	public SqlJoinSelect table(String tablename) {
		this.tables.add(SqlObjectBuilderFactory.getDefault().sqlTable(tablename));
		return this;
	}

	public SqlJoinSelect table(String[] tablenames) {
		for (String name : tablenames) {
			this.tables.add(SqlObjectBuilderFactory.getDefault().sqlTable(name));
		}
		return this;
	}

	public SqlJoinSelect columns(String columnname) {
		this.columns.add(SqlObjectBuilderFactory.getDefault().selectColumn(columnname));
		return this;
	}

	public SqlJoinSelect columns(String[] columnnames) {
		for (String name : columnnames) {
			this.columns.add(SqlObjectBuilderFactory.getDefault().selectColumn(name));
		}
		return this;
	}

	/**
	 * Adds the condition column = value, with the value typed as SqlWherevalue.NUMBER; wherechar
	 * gives the VARCHAR-typed form. Example: where("id", "7") adds a subcondition for column id
	 * with operator "=" and value "7".
	 */
	public SqlJoinSelect where(String columnName, String value) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, "=", value, SqlWherevalue.NUMBER));
		return this;
	}

	public SqlJoinSelect wherechar(String columnName, String value) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, "=", value, SqlWherevalue.VARCHAR));
		return this;
	}

	/**
	 * value1 is passed on unchanged to the five-argument whereSubCond; how it is used depends on
	 * SqlWheresubcond.
	 */
	public SqlJoinSelect where(String columnName, String op, String value, int datatype, String value1) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, op, value, datatype,
				value1));
		return this;
	}

	public SqlJoinSelect where(String columnName, String op, String value, int datatype) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName, op, value, datatype));
		return this;
	}

	/**
	 * Walks the arrays in parallel by index up to columnNames.length, so ops, values and datatypes
	 * must be at least that long. Otherwise an ArrayIndexOutOfBoundsException is thrown part-way,
	 * after the earlier conditions have already been added. With empty arrays no condition is
	 * added, but a null where is still replaced by an empty one.
	 */
	public SqlJoinSelect where(String[] columnNames, String[] ops, String[] values, int[] datatypes) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		for (int i = 0; i < columnNames.length; i++)
			where(columnNames[i], ops[i], values[i], datatypes[i]);
		return this;
	}

	/**
	 * Same parallel-index rule, and values1 must also be at least as long as columnNames.
	 */
	public SqlJoinSelect where(String[] columnNames, String[] ops, String[] values, int[] datatypes, String[] values1) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		for (int i = 0; i < columnNames.length; i++)
			where(columnNames[i], ops[i], values[i], datatypes[i], values1[i]);
		return this;
	}

	/**
	 * Join conditions go into the where object's joincond list, kept apart from the value
	 * subconditions that where and wherechar add.
	 */
	public SqlJoinSelect whereJoin(String leftColumnname, String rightColumnname) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addJoincond(
				SqlObjectBuilderFactory.getDefault().sqlWhereJoincond(leftColumnname, rightColumnname));
		return this;
	}

	public SqlJoinSelect whereJoin(String[] leftColumnnames, String[] rightColumnnames) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		for (int i = 0; i < leftColumnnames.length; i++) {
			this.where.addJoincond(SqlObjectBuilderFactory.getDefault()
					.sqlWhereJoincond(leftColumnnames[i], rightColumnnames[i]));
		}
		return this;
	}

	/**
	 * Unlike the two-argument form, this passes outer through to sqlWhereJoincond, which wraps
	 * each column name in a SqlWherecolumn first.
	 */
	public SqlJoinSelect whereJoin(String leftColumnname, String rightColumnname, boolean outer) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		this.where.addJoincond(SqlObjectBuilderFactory.getDefault().sqlWhereJoincond(leftColumnname,
				rightColumnname, outer));
		return this;
	}

	/**
	 * Same parallel-index rule as the array where methods: rightColumnnames and outers must be at
	 * least as long as leftColumnnames.
	 */
	public SqlJoinSelect whereJoin(String[] leftColumnnames, String[] rightColumnnames, boolean[] outers) {
		if (this.where == null) {
			this.where = SqlObjectBuilderFactory.getDefault().sqlWhere();
		}
		for (int i = 0; i < leftColumnnames.length; i++) {
			this.where.addJoincond(SqlObjectBuilderFactory.getDefault().sqlWhereJoincond(leftColumnnames[i],
					rightColumnnames[i], outers[i]));
		}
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

	public SqlJoinSelect group(String columnname) {
		this.groupcolumns.add(SqlObjectBuilderFactory.getDefault().sqlGroupcolumn(columnname));
		return this;
	}

	public SqlJoinSelect group(String[] columnnames) {
		for (String name : columnnames) {
			this.groupcolumns.add(SqlObjectBuilderFactory.getDefault().sqlGroupcolumn(name));
		}
		return this;
	}

	/**
	 * Order entries are appended in call order; the literal "asc" here and "desc" in orderDesc
	 * match SqlOrdercolumn.ASC and DESC.
	 */
	public SqlJoinSelect orderAsc(String columnname) {
		this.ordercolumns.add(
				SqlObjectBuilderFactory.getDefault().sqlOrdercolumn(columnname, "asc"));
		return this;
	}

	public SqlJoinSelect orderAsc(String[] columnnames) {
		for (String name : columnnames) {
			this.ordercolumns.add(
					SqlObjectBuilderFactory.getDefault().sqlOrdercolumn(name, "asc"));
		}
		return this;
	}

	public SqlJoinSelect orderDesc(String columnname) {
		this.ordercolumns.add(
				SqlObjectBuilderFactory.getDefault().sqlOrdercolumn(columnname, "desc"));
		return this;
	}

	public SqlJoinSelect orderDesc(String[] columnnames) {
		for (String name : columnnames) {
			this.ordercolumns.add(
					SqlObjectBuilderFactory.getDefault().sqlOrdercolumn(name, "desc"));
		}
		return this;
	}
	
	/**
	 * Builds the SqlSelectColumn directly instead of through the builder, unlike columns(String);
	 * with the default builder the resulting object is the same.
	 */
	public void addSelectcolumn(String colname){
		this.columns.add(new SqlSelectColumn(colname));
	}
}
