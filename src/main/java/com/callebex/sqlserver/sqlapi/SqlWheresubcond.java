/*
 * One WHERE predicate: a column, an operator and one or two right-hand values. Constructors cover
 * a single typed value, an IN list, a second value, or a sysdate value.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description: 本类封装了WHERE语句中的条件字段(colname <op> value)
 *
 */
public class SqlWheresubcond extends Sqlobject
{
    public SqlWherecolumn leftcolumn;
    public SqlWherevalue rightvalue;
    /**
     * Set only by the five-argument constructor, typed the same as rightvalue; e.g. ("AGE", op,
     * "18", NUMBER, "65") gives two NUMBER values. Null otherwise.
     */
    public SqlWherevalue rightvalue1;
    /**
     * The "=" default survives only with the no-argument constructor; every other constructor sets
     * op.
     */
    public String op="=";
    /**
     * Leaves leftcolumn and rightvalue null; SqlwhereCondgroup uses this form.
     */
    public SqlWheresubcond()
    {
    }

    public SqlWheresubcond(String colname, String op, String value,int datatype)
    {
        leftcolumn= new SqlWherecolumn(colname);
        this.op=op;
        rightvalue = new SqlWherevalue(value,datatype);
    }
    /**
     * Takes no op: it is always "in", and rightvalue is a SqlWhereInValue, so readers must check
     * that type before using its array.
     */
    public SqlWheresubcond(String colname, String[] values,int datatype)
    {
        leftcolumn = new SqlWherecolumn(colname);
        op = "in";
        rightvalue = new SqlWhereInValue(values,datatype);
    }
    public SqlWheresubcond(String colname, String op, String value,int datatype,String value1)
    {
        leftcolumn= new SqlWherecolumn(colname);
        this.op=op;
        rightvalue = new SqlWherevalue(value,datatype);
        rightvalue1 = new SqlWherevalue(value1,datatype);
    }
    public SqlWheresubcond(String colname, String op, SqlWhereSysdate sysdate)
    {
        leftcolumn= new SqlWherecolumn(colname);
        this.op=op;
        // The sysdate object itself becomes rightvalue, so its datatype is COLNAME.
        rightvalue = sysdate;
    }
}
