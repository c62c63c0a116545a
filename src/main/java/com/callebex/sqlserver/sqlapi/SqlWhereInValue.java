/*
 * Value side of an IN condition: an array of values sharing one type code.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description:
 * 本类存储IN后面的数值内容
 */
public class SqlWhereInValue extends SqlWherevalue
{
    public static final int NUMBER=0;
    public static final int VARCHAR=1;
    public static final int DATE=2;

    /**
     * These fields and the constants above hide the same-named ones in SqlWherevalue, whose value
     * stays null and datatype NUMBER, so read them through a SqlWhereInValue reference. The array
     * is kept as passed, not copied.
     */
    public String[] values;
    public int datatype=NUMBER;

    public SqlWhereInValue(String[] values,int datatype){
        this.values = values;
        this.datatype = datatype;
    }
}
