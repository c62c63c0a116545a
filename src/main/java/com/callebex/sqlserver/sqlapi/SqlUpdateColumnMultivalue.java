/*
 * Marker subclass of SqlUpdateColumnvalue that adds nothing; only the class itself tells it apart
 * from a plain column value.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description:  修改字段内容，针对单个项的多个数值
 */
public class SqlUpdateColumnMultivalue extends SqlUpdateColumnvalue
{
    public SqlUpdateColumnMultivalue(String columname, String value, int columntype)
    {
        super(columname,value,columntype);
    }
}
