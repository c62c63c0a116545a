package com.callebex.sqlserver.sqlapi;

/**
 * Factory contract for the SQL model objects. whereSubCond takes (column, op, value, datatype[,
 * value1]), sqlWhereJoincond takes (left, right[, outer]), and sqlOrdercolumn takes (column,
 * direction).
 */
public abstract interface SqlObjectBuilderIF
{
  public abstract SqlInsert sqlInsert();
  
  public abstract SqlSelect sqlSelect();
  
  public abstract SqlJoinSelect sqlJoinSelect();
  
  public abstract SqlUpdate sqlUpdate();
  
  public abstract SqlDelete sqlDelete();
  
  public abstract SqlTable sqlTable(String paramString);
  
  public abstract SqlSelectColumn selectColumn(String paramString);
  
  public abstract SqlWherecolumn whereColumn(String paramString);
  
  public abstract SqlWheresubcond whereSubCond(String paramString1, String paramString2, String paramString3, int paramInt);
  
  public abstract SqlWheresubcond whereSubCond(String paramString1, String paramString2, String paramString3, int paramInt, String paramString4);
  
  public abstract SqlWheresubcond whereSubCondSysDate(String paramString1, String paramString2);
  
  public abstract SqlWhereSysdate whereSysdate();
  
  public abstract SqlWhere sqlWhere();
  
  public abstract SqlInsertColumnvalue sqlInsertColumnvalue(String paramString1, String paramString2, int paramInt);
  
  public abstract SqlUpdateColumnAddvalue sqlUpdateColumnAddvalue(String paramString1, String paramString2, int paramInt);
  
  /**
   * Unlike its neighbours, this method name starts with a capital letter. Implementations must
   * keep that spelling to override it.
   */
  public abstract SqlUpdateColumnMultivalue SqlUpdateColumnMultivalue(String paramString1, String paramString2, int paramInt);
  
  public abstract SqlUpdateColumnvalue sqlUpdateColumnvalue(String paramString1, String paramString2, int paramInt);
  
  public abstract SqlWhereJoincond sqlWhereJoincond(String paramString1, String paramString2);
  
  public abstract SqlWhereJoincond sqlWhereJoincond(String paramString1, String paramString2, boolean paramBoolean);
  
  /**
   * Each release empties the given object's collections in place instead of returning anything.
   */
  public abstract void release(SqlSelect paramSqlSelect);
  
  public abstract void release(SqlInsert paramSqlInsert);
  
  public abstract void release(SqlUpdate paramSqlUpdate);
  
  public abstract void release(SqlDelete paramSqlDelete);
  
  public abstract void release(SqlJoinSelect paramSqlJoinSelect);
  
  public abstract SqlGroupcolumn sqlGroupcolumn(String paramString);
  
  public abstract SqlOrdercolumn sqlOrdercolumn(String paramString1, String paramString2);
}
