/*
 * Holds one column assignment of an UPDATE: the column name, its new value as text, and an int
 * code saying how that value is to be treated.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description: 更新数据字段内容
 *
 */
public class SqlUpdateColumnvalue extends Sqlobject
{
    /**
     * Type codes for columntype; NUMBER, VARCHAR and DATE use the same numbers 0, 1 and 2 as in
     * SqlWherevalue.
     */
    public static final int NUMBER=0;
    public static final int VARCHAR=1;
    public static final int DATE=2;
    public static final int SEQUENCE=3;
    public static  final int SYSDATE=4;
    public static final int EXPR=5;
        
    public String columname;
    public String value;
    /**
     * The constructor always replaces this NUMBER default with its argument, and any int is stored
     * as given.
     */
    public int columntype=NUMBER;
    public SqlUpdateColumnvalue(String columname, String value, int columntype)
    {
        this.columname=columname;
        this.value=value;
        this.columntype=columntype;
    }

    public int getColumntype()
    {
        return columntype;
    }
    public void setColumntype(int columntype)
    {
        this.columntype = columntype;
    }
}
