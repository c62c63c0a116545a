/*
 * Default implementation of SqlObjectBuilderIF. Each factory method returns a new object from the
 * matching constructor, with no caching or pooling, so two calls never share an instance. The
 * release methods work the other way, emptying a query object's lists in place and dropping its
 * table reference; the query object itself stays usable, but empty. SqlObjectBuilderFactory
 * creates one instance and registers it under the key "default".
 */
package com.callebex.sqlserver.sqlapi;

public final class SqlObjectBuilderDefault
  implements SqlObjectBuilderIF
{
  /**
   * Protected in a final class, so only code in this package, such as SqlObjectBuilderFactory, can
   * construct it.
   */
  protected SqlObjectBuilderDefault()
  {
  }
  
  @Override
  public SqlInsert sqlInsert()
  {
    return new SqlInsert();
  }
  
  @Override
  public SqlDelete sqlDelete()
  {
    return new SqlDelete();
  }
  
  @Override
  public SqlUpdate sqlUpdate()
  {
    return new SqlUpdate();
  }
  
  @Override
  public SqlSelect sqlSelect()
  {
    return new SqlSelect();
  }
  
  @Override
  public SqlJoinSelect sqlJoinSelect()
  {
    return new SqlJoinSelect();
  }
  
  @Override
  public SqlSelectColumn selectColumn(String colname)
  {
    return new SqlSelectColumn(colname);
  }
  
  @Override
  public SqlWherecolumn whereColumn(String colname)
  {
    return new SqlWherecolumn(colname);
  }
  
  @Override
  public SqlWheresubcond whereSubCond(String colname, String op, String value, int datatype)
  {
    return new SqlWheresubcond(colname, op, value, datatype);
  }
  
  @Override
  public SqlWheresubcond whereSubCond(String colname, String op, String value, int datatype, String value1)
  {
    return new SqlWheresubcond(colname, op, value, datatype, value1);
  }
  
  /**
   * Builds a subcondition whose right-hand side is a SqlWhereSysdate object rather than a literal
   * value string.
   */
  @Override
  public SqlWheresubcond whereSubCondSysDate(String colname, String op)
  {
    return new SqlWheresubcond(colname, op, new SqlWhereSysdate());
  }
  
  @Override
  public SqlWhereSysdate whereSysdate()
  {
    return new SqlWhereSysdate();
  }
  
  @Override
  public SqlTable sqlTable(String tablename)
  {
    return new SqlTable(tablename);
  }
  
  @Override
  public SqlWhere sqlWhere()
  {
    return new SqlWhere();
  }
  
  @Override
  public SqlInsertColumnvalue sqlInsertColumnvalue(String colname, String value, int type)
  {
    return new SqlInsertColumnvalue(colname, value, type);
  }
  
  @Override
  public SqlUpdateColumnvalue sqlUpdateColumnvalue(String colname, String value, int type)
  {
    return new SqlUpdateColumnvalue(colname, value, type);
  }
  
  /**
   * Clears in place, so any vector handed in earlier through setColumns, setGroupcolumns or
   * setOrdercolumns is emptied for every holder of it. Only the where's subconds are cleared, and
   * the SqlWhere object stays attached. A null sqlObject makes the first line throw
   * NullPointerException.
   */
  @Override
  public void release(SqlSelect sqlObject)
  {
    sqlObject.table = null;
    sqlObject.columns.clear();
    if (sqlObject.where != null) {
      sqlObject.where.subconds.clear();
    }
    sqlObject.groupcolumns.clear();
    sqlObject.ordercolumns.clear();
    sqlObject = null;
  }
  
  @Override
  public void release(SqlInsert sqlObject)
  {
    sqlObject.table = null;
    sqlObject.columnvalues.clear();
    sqlObject = null;
  }
  
  @Override
  public void release(SqlUpdate sqlObject)
  {
    sqlObject.table = null;
    sqlObject.columnvalues.clear();
    if (sqlObject.where != null) {
      sqlObject.where.subconds.clear();
    }
    sqlObject = null;
  }
  
  @Override
  public void release(SqlDelete sqlObject)
  {
    sqlObject.table = null;
    if (sqlObject.where != null) {
      sqlObject.where.subconds.clear();
    }
    sqlObject = null;
  }
  
  /**
   * For a join select the where's joinconds are cleared as well. The tables list is emptied rather
   * than set to null, so the object can still take new tables afterwards.
   */
  @Override
  public void release(SqlJoinSelect sqlObject)
  {
    sqlObject.tables.clear();
    sqlObject.columns.clear();
    if (sqlObject.where != null)
    {
      sqlObject.where.subconds.clear();
      sqlObject.where.joinconds.clear();
    }
    sqlObject.groupcolumns.clear();
    sqlObject.ordercolumns.clear();
    sqlObject = null;
  }
  
  /**
   * Passes the names straight to SqlWhereJoincond, while the three-argument form below first wraps
   * each one in a SqlWherecolumn through whereColumn.
   */
  @Override
  public SqlWhereJoincond sqlWhereJoincond(String leftcolumn, String rightcolumn)
  {
    return new SqlWhereJoincond(leftcolumn, rightcolumn);
  }
  
  @Override
  public SqlWhereJoincond sqlWhereJoincond(String leftcolumn, String rightcolumn, boolean outer)
  {
    return new SqlWhereJoincond(whereColumn(leftcolumn), whereColumn(rightcolumn), outer);
  }
  
  @Override
  public SqlGroupcolumn sqlGroupcolumn(String columnname)
  {
    return new SqlGroupcolumn(columnname);
  }
  
  @Override
  public SqlOrdercolumn sqlOrdercolumn(String columnname, String direction)
  {
    return new SqlOrdercolumn(columnname, direction);
  }
  
  @Override
  public SqlUpdateColumnAddvalue sqlUpdateColumnAddvalue(String colname, String value, int type)
  {
    return new SqlUpdateColumnAddvalue(colname, value, type);
  }
  
  /**
   * Builds a SqlUpdateColumnMultivalue; the method name starts with a capital S, exactly as
   * declared in SqlObjectBuilderIF.
   */
  @Override
  public SqlUpdateColumnMultivalue SqlUpdateColumnMultivalue(String columname, String value, int columntype)
  {
    return new SqlUpdateColumnMultivalue(columname, value, columntype);
  }
}
