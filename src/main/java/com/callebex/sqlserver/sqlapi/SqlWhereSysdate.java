package com.callebex.sqlserver.sqlapi;

/**
 * Description:  本类封装了WHERE语句中的系统日期(sysdate)值
 */
public class SqlWhereSysdate extends SqlWherevalue
{
    public SqlWhereSysdate()
    {
        // Value is the fixed text "sysdate" with COLNAME type: the generators put it into the SQL as it is,
        // and each dialect turns it into its own current date.
        super("sysdate",COLNAME);
    }
}
