/*
 * Pairs two column references as a join condition between tables, with a public flag marking an
 * outer join.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description: 本类存储两表之间的连接条件
 */
public class SqlWhereJoincond extends Sqlobject
{
    public SqlWherecolumn leftcolumn;
    public SqlWherecolumn rightcolumn;
    public boolean outjoin = false;
    public SqlWhereJoincond(SqlWherecolumn leftcolumn, SqlWherecolumn rightcolumn,boolean outjoin)
    {
        this.leftcolumn=leftcolumn;
        this.rightcolumn=rightcolumn;
        this.outjoin = outjoin;
    }

    /**
     * Both shorter constructors delegate with outjoin false, so an outer join needs the
     * three-argument constructor or setting the field afterwards.
     */
    public SqlWhereJoincond(SqlWherecolumn leftcolumn, SqlWherecolumn rightcolumn){
        this(leftcolumn,rightcolumn,false);
    }
    /**
     * Wraps each name in a new SqlWherecolumn; ("A.ID","B.ID") gives left A.ID, right B.ID,
     * outjoin false.
     */
    public SqlWhereJoincond(String leftcolumnname,String rightcolumnname){
        this(new SqlWherecolumn(leftcolumnname),new SqlWherecolumn(rightcolumnname),false);
    }
}
