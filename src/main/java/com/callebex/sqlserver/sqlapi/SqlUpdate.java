package com.callebex.sqlserver.sqlapi;

import java.util.Vector;

/**
 * Description: 本类数据库修改对象，封装了一个数据库修改操作的语句
 *
 */
public class SqlUpdate extends Sqlobject
{
    public SqlTable table;
    public Vector<SqlUpdateColumnvalue> columnvalues = new Vector<>();
    /**
     * Starts non-null, so the null checks in the where methods only matter if a caller assigns
     * null to this public field.
     */
    public SqlWhere where = new SqlWhere();
    public void addColumnvalue(SqlUpdateColumnvalue sqlcv){
        columnvalues.add(sqlcv);
    }

    /**
     * 设置更新表
     * @param tablename 表名
     * @return SqlUpdate 更新对象
     */
    public SqlUpdate table(String tablename){
        // Replaces any earlier table; the last call wins.
        table = SqlObjectBuilderFactory.getDefault().sqlTable(tablename);
        return this;
    }

    /**
     * 设置更新字段内容
     * @param colname 字段名
     * @param value 值
     * @param type 值类型(SqlUpdateColumnvalue.NUMBER\VARCHAR\DATE\EXPR)
     * @return SqlUpdate 更新对象
     */
    public SqlUpdate columnvalue(String colname,String value,int type){
        // Values are appended in call order, and the same column added twice appears twice.
        columnvalues.add(SqlObjectBuilderFactory.getDefault().sqlUpdateColumnvalue(colname,value,type));
        return this;
    }
    /**
     * 设置更新字段内容,数值型的值采用value+-vlaue的方式
     * @param colname String 字段名
     * @param value String 值
     * @param type int
     * @return SqlUpdate
     */
    public SqlUpdate columnaddvalue(String colname,String value,int type){
        // Goes into the same list as plain assignments; only the element's class marks it as an
        // add-to-value entry.
        columnvalues.add(SqlObjectBuilderFactory.getDefault().sqlUpdateColumnAddvalue(colname,value,type));
        return this;
    }

    /**
     * 设置更新字段内容
     * @param colnames 字段名
     * @param values 值
     * @param types 值类型(SqlUpdateColumnvalue.NUMBER\VARCHAR\DATE\EXPR)
     * @return SqlUpdate 更新对象
     */
    public SqlUpdate columnvalue(String[] colnames,String[] values,int[] types){
        // colnames drives the loop; shorter values or types arrays throw
        // ArrayIndexOutOfBoundsException, and extra elements are ignored.
        for(int i=0;i<colnames.length;i++){
            columnvalue(colnames[i],values[i],types[i]);
        }
        return this;
    }
    /**
     * 附加where条件(where colname=colvalue)
     * @param columnName String
     * @param value String
     * @return SqlUpdate
     */
    public SqlUpdate where(String columnName, String value)
    {
        // The value is typed NUMBER; use wherechar for a string comparison.
        if(where==null)where = SqlObjectBuilderFactory.getDefault().sqlWhere();
        where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName,"=",value,SqlWherevalue.NUMBER));
        return this;
    }

    /**
     * 附加where条件(where colname=charvalue)
     * @param columnName String
     * @param value String
     * @return SqlUpdate
     */
    public SqlUpdate wherechar(String columnName, String value)
    {
        if(where==null)where = SqlObjectBuilderFactory.getDefault().sqlWhere();
        where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName,"=",value,SqlWherevalue.VARCHAR));
        return this;
    }
    /**
     * 附加where条件(where columnname <op> value)
     * @param columnName String
     * @param op String
     * @param value String
     * @param datatype int
     * @return SqlUpdate
     */
    public SqlUpdate where(String columnName, String op, String value,int datatype)
    {
        if(where==null)where = SqlObjectBuilderFactory.getDefault().sqlWhere();
        where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName,op,value,datatype));
        return this;
    }

    /**
     * 附加where条件(where columnname <op> value)
     * @param columnName String
     * @param op String
     * @param value String
     * @return SqlUpdate
     */
    public SqlUpdate where(String columnName, String op, String value,int datatype,String value1)
    {
        // value1 is the second value of the condition and gets the same datatype as value.
        if(where==null)where = SqlObjectBuilderFactory.getDefault().sqlWhere();
        where.addSubcond(SqlObjectBuilderFactory.getDefault().whereSubCond(columnName,op,value,datatype,value1));
        return this;
    }

    /**
     * Conditions are appended, never replaced, in array order; columnNames.length drives the loop,
     * so the other arrays must be at least as long.
     */
    public SqlUpdate where(String[] columnNames, String[] ops, String[] values,int[] datatypes)
    {
        if(where==null)where = SqlObjectBuilderFactory.getDefault().sqlWhere();
        for(int i=0;i<columnNames.length;i++){
            where(columnNames[i],ops[i],values[i],datatypes[i]);
        }
        return this;
    }
    /**
     * values1[i] becomes the second value of the i-th condition.
     */
    public SqlUpdate where(String[] columnNames, String[] ops, String[] values,int[] datatypes,String[] values1)
    {
        if(where==null)where = SqlObjectBuilderFactory.getDefault().sqlWhere();
        for(int i=0;i<columnNames.length;i++){
            where(columnNames[i],ops[i],values[i],datatypes[i],values1[i]);
        }
        return this;
    }
}
