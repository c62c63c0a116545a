/*
 * Maps database names to SqlapiIF implementations, built once in a static block, and hands out the
 * one for a global default name. The isOracle, isSqlserver and isPostgreSQL checks read that same
 * default.
 */
package com.callebex.sqlserver.sqlapi;

import com.callebex.sqlserver.sqlgen.OracleSqlapi;
import com.callebex.sqlserver.sqlgen.PostgreSqlapi;
import com.callebex.sqlserver.sqlgen.SqlServerSqlapi;

import java.util.HashMap;

/**
 * Description:  SqlApi工厂类
 */
public class SqlapiFactory
{
    public final static String ORACLE = "oracle";
    public final static String SQLSERVER = "sqlserver";
    public final static String SQL2000 = "sql2000";
    public final static String POSTGRESQL = "postgresql";
    /**
     * Public mutable static shared across the JVM; changing it switches what getDefault and the
     * three checks return for all callers.
     */
    public static String defaultdb = ORACLE;
    private static HashMap<String,SqlapiIF> sqlapis = new HashMap<String,SqlapiIF>();
    static{
        sqlapis.put(ORACLE,new OracleSqlapi());
        sqlapis.put(SQLSERVER,new SqlServerSqlapi());
        // sql2000 gets its own SqlServerSqlapi instance, and isSqlserver treats both names alike.
        sqlapis.put(SQL2000,new SqlServerSqlapi());
        sqlapis.put(POSTGRESQL,new PostgreSqlapi());
    }
    /**
     * Lookup uses the exact, case-sensitive key; an unknown or null name returns null rather than
     * throwing.
     */
    public static SqlapiIF getSqlapi(String dbname){
        return sqlapis.get(dbname);
    }
    public static SqlapiIF getDefault(){
        return getSqlapi(defaultdb);
    }
    public static boolean isOracle(){
    	 return ORACLE.equals(defaultdb);
    }
    public static boolean isSqlserver(){
   	 return SQLSERVER.equals(defaultdb)||SQL2000.equals(defaultdb);
    }
    public static boolean isPostgreSQL(){
      	 return POSTGRESQL.equals(defaultdb);
       }


}
