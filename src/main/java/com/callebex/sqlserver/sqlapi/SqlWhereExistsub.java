/*
 * Describes one EXISTS or NOT EXISTS condition as a subquery plus a negation flag, both settable
 * after construction.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description:  (NOT) EXISTS子查询对象
 *
 */
public class SqlWhereExistsub extends Sqlobject
{
       /**
        * Stays null until setSubSelect is called; the no-argument constructor also leaves not
        * false, giving a plain EXISTS.
        */
       private SqlSelect subSelect = null;
       private boolean not   = false;

       public SqlWhereExistsub(){}
       public SqlWhereExistsub(boolean isnot){
           not =isnot;
       }

       public SqlSelect getSubSelect(){
         return subSelect;
       }

       public void setSubSelect(SqlSelect select){
         subSelect = select;
       }

       public boolean isNot(){
         return not;
       }
       public void setNot(boolean not){
         this.not = not;
       }
}
