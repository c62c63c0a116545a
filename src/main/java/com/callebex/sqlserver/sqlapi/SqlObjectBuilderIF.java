/*
 * Contract for creating the parts of the SQL API and for releasing finished query objects;
 * SqlSelect and SqlJoinSelect reach it through SqlObjectBuilderFactory.getDefault(). The factory
 * methods return part objects built from column names, operators, values and type codes. The
 * release overloads take back a query object of each of the five kinds so that its contents can be
 * discarded.
 */
package com.callebex.sqlserver.sqlapi;

public interface SqlObjectBuilderIF
{
  public SqlInsert sqlInsert();
  
  public SqlSelect sqlSelect();
  
  public SqlJoinSelect sqlJoinSelect();
  
  public SqlUpdate sqlUpdate();
  
  public SqlDelete sqlDelete();
  
  public SqlTable sqlTable(String tablename);
  
  public SqlSelectColumn selectColumn(String colname);
  
  public SqlWherecolumn whereColumn(String colname);
  
  public SqlWheresubcond whereSubCond(String colname, String op, String value, int datatype);
  
  public SqlWheresubcond whereSubCond(String colname, String op, String value, int datatype, String value1);
  
  public SqlWheresubcond whereSubCondSysDate(String colname, String op);
  
  public SqlWhereSysdate whereSysdate();
  
  public SqlWhere sqlWhere();
  
  public SqlInsertColumnvalue sqlInsertColumnvalue(String colname, String value, int type);
  
  public SqlUpdateColumnAddvalue sqlUpdateColumnAddvalue(String colname, String value, int type);
  
  public SqlUpdateColumnMultivalue SqlUpdateColumnMultivalue(String colname, String value, int type);
  
  public SqlUpdateColumnvalue sqlUpdateColumnvalue(String colname, String value, int type);
  
  public SqlWhereJoincond sqlWhereJoincond(String leftcolumn, String rightcolumn);
  
  public SqlWhereJoincond sqlWhereJoincond(String leftcolumn, String rightcolumn, boolean outer);
  
  public void release(SqlSelect sqlObject);
  
  public void release(SqlInsert sqlObject);
  
  public void release(SqlUpdate sqlObject);
  
  public void release(SqlDelete sqlObject);
  
  public void release(SqlJoinSelect sqlObject);
  
  public SqlGroupcolumn sqlGroupcolumn(String columnname);
  
  /**
   * direction is stored as given; SqlSelect and SqlJoinSelect pass only "asc" or "desc".
   */
  public SqlOrdercolumn sqlOrdercolumn(String columnname, String direction);
}
