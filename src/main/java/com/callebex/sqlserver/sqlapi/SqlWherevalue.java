/*
 * Right-hand value of a condition, held as text together with an int type code.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description:  本类存储WHERE(字段名 <op> value)的value部分值
 *
 */
public class SqlWherevalue extends Sqlobject
{
    public static final int NUMBER=0;
    public static final int VARCHAR=1;
    public static final int DATE=2;
    /**
     * COLNAME (9) is the code SqlWhereSysdate passes with its fixed text.
     */
    public static final int COLNAME=9;

    public String value;
    public int datatype=NUMBER;
    /**
     * Leaves value null and datatype NUMBER; SqlWhereInValue's constructor goes through this one.
     */
    public SqlWherevalue()
    {
    }
    public SqlWherevalue(String value,int datatype)
    {
        this.value = value;
        this.datatype = datatype;
    }
}
