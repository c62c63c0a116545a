package com.callebex.sqlserver.sqlapi;

/**
 * Description:  本类封装了WHERE语句中的系统日期(sysdate)值
 */
public class SqlWhereSysdate extends SqlWherevalue
{
    public SqlWhereSysdate()
    {
        // Value is the fixed text "sysdate" with DATE type.
        super("sysdate",DATE);
    }
}
