/*
 * Collects the pieces of one WHERE clause in four separate lists: join conditions, column
 * conditions, IN subqueries and EXISTS subqueries. Each add method appends to its own list in call
 * order, and the public fields give direct read access to them.
 */
package com.callebex.sqlserver.sqlapi;

import java.util.Vector;

/**
 * Description: Where 对象类,本类中封装了WHERE语句内容
 *
 */
public class SqlWhere extends Sqlobject
{
    /**
     * Vectors keep insertion order and accept duplicates and nulls without complaint.
     */
    public Vector<SqlWhereJoincond> joinconds = new Vector<SqlWhereJoincond>();
    public Vector<SqlWheresubcond> subconds = new Vector<SqlWheresubcond>();
    public Vector<SqlWhereInsub> insubs = new Vector<SqlWhereInsub>();
    public Vector<SqlWhereExistsub> existsubs = new Vector<SqlWhereExistsub>();

    public void addSubcond(SqlWheresubcond subcond){
        subconds.add(subcond);
    }
    public void addJoincond(SqlWhereJoincond joincond){
        joinconds.add(joincond);
    }
    public void addInsub(SqlWhereInsub insub){
        insubs.add(insub);
    }
    public void addExistsub(SqlWhereExistsub existsub){
        existsubs.add(existsub);
    }
    /**
     * 有顶层的or子条件(组里的不算,组自带括号)
     */
    public boolean hasOrsubcond(){
        // Only the top-level list is scanned, stopping at the first OR entry; an empty list
        // returns false.
        for (SqlWheresubcond subcond : subconds)
            if (subcond instanceof SqlWhereORsubcond)
                return true;
        return false;
    }
}
