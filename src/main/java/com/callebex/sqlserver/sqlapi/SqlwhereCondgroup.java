/*
 * A condition holding an ordered list of nested conditions; being a SqlWheresubcond, it can sit in
 * SqlWhere.subconds like any single condition.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.Vector;

/**
 * Description:  本类封装了and条件的子条件括号必须括起来的条件
 *               该类继承于{@link SqlWheresubcond}
 */
public class SqlwhereCondgroup
        extends SqlWheresubcond
{
    /**
     * Package-private; other code reaches it through addCond and getConds.
     */
    Vector<SqlWheresubcond> conds = new Vector<SqlWheresubcond>();

    public SqlwhereCondgroup()
    {
    }
    public SqlwhereCondgroup(String colname, String op, String value,int datatype)
    {
        super(colname,op,value,datatype);
    }

    public void addCond(SqlWheresubcond cond){
        conds.add(cond);
    }

    /**
     * Returns the live Vector, so changes by callers show in the group.
     */
    public Vector<SqlWheresubcond> getConds(){
        return conds;
    }
}
