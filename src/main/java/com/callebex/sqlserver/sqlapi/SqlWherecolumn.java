/*
 * Wraps one column name as text, used on the left of a condition and on both sides of a join.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description:  本类封装了WHERE语句中的字段名
 */
public class SqlWherecolumn extends Sqlobject
{
    public String colname;
    public SqlWherecolumn(String colname)
    {
        this.colname = colname;
    }
}
