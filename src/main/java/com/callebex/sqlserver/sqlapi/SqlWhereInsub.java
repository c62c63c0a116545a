/*
 * Describes a column IN (...) condition whose list comes either from a subquery or from a literal
 * text string, with one flag choosing the source and another marking NOT IN.
 */
package com.callebex.sqlserver.sqlapi;

/**
 * Description:  封装了WHERE语句中关于IN的内容
 *               一般的形式如下：
 *               WHERE A.FRMCD IN (SELECT FRMCD FROM B)
 *
 */
public class SqlWhereInsub extends Sqlobject
{
       /**
        * Unset parts read as empty strings, a null subquery and false, not as errors.
        */
       private String columnname = "";
       private SqlSelect subSelect = null;
       private boolean not   = false;
       private String instr  = "";
       /**
        * Starts true, so the subquery is meant unless setIsSubSelect(false) switches to instr;
        * both subSelect and instr can hold values at once, and this flag records which one
        * applies.
        */
       private boolean useSubSelect = true;                   //true,采用SUBSELECT,否则采用用户指定

       public String getColumnname(){
         return columnname;
       }
       public void setColumnname(String columnname){
         this.columnname = columnname;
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

       public String getInstr(){
         return instr;
       }
       public void setInstr(String instr){
         this.instr = instr;
       }
       public boolean isSubSelect(){
         return useSubSelect;
       }
       public void setIsSubSelect(boolean isSubSelect){
             useSubSelect = isSubSelect;
       }
}
