/*
 * A SqlWheresubcond subtype whose constructors pass straight to the matching parent ones; being
 * this type is what SqlWhere.hasOrsubcond checks for among top-level conditions.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description: 本类用于and前后条件之间用OR连接起来的条件
 *              该类继承于{@link SqlWheresubcond}
 */
public class SqlWhereORsubcond extends SqlWheresubcond
{
    /**
     * The given sysdate object itself becomes the right value.
     */
    public SqlWhereORsubcond(String colname, String op, SqlWhereSysdate sysdate){
        super(colname,op,sysdate);
    }
    public SqlWhereORsubcond(String colname, String op, String value,int datatype,String value1)
    {
        super(colname,op,value,datatype,value1);
    }
    public SqlWhereORsubcond(String colname, String op, String value,int datatype)
    {
        super(colname,op,value,datatype);
    }
    /**
     * The parent forces op to "in" and wraps values in a SqlWhereInValue.
     */
    public SqlWhereORsubcond(String colname, String[] values,int datatype)
    {
        super(colname,values,datatype);
    }

}
