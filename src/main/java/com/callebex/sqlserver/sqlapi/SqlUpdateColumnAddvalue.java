/*
 * Marker subclass of SqlUpdateColumnvalue that stores the same column, value and type code, adding
 * no fields or behavior.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description: 修改对象的字段-数值，在数值类型的时候采取value+-value的方式
 */
public class SqlUpdateColumnAddvalue extends SqlUpdateColumnvalue
{
    public SqlUpdateColumnAddvalue(String columname, String value, int columntype)
    {
        super(columname,value,columntype);
    }
}
