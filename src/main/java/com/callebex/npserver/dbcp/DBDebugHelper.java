/*
 * Opens JDBC connections to Oracle, SQL Server or PostgreSQL databases, each with auto-commit
 * switched off, so callers must commit or roll back themselves. The static fields read the debug
 * host, SID, user and password once, from the settings loaded by DBConnectPoolFactory, and fall
 * back to DefaultNPParam values. The six-argument getNewConFromDriver does the real work. The
 * five-argument form only picks a port, and the no-argument form supplies SqlapiFactory.defaultdb
 * and DefaultNPParam values. getSqlServerConnection overwrites that shared defaultdb, which
 * changes what later no-argument calls connect to.
 */
package com.callebex.npserver.dbcp;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.server.JdbcConnectWraper;
import com.callebex.npserver.server.ServerContext;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class DBDebugHelper{
	/**
	 * Loaded once, when the class is first used; the four fields below depend on this running
	 * first.
	 */
	static Properties settings = DBConnectPoolFactory.loadSettings();
	static String debugOracleHost = settings.getProperty("debugdbip", DefaultNPParam.debugdbip);
	static String debugOracleSid = settings.getProperty("debugdbsid", DefaultNPParam.debugdbsid);
	static String debugOracleUser = settings.getProperty("debugdbusrname", DefaultNPParam.debugdbusrname);
	static String debugOraclePassword = settings.getProperty("debugdbpasswd", DefaultNPParam.debugdbpasswd);
	/**
	 * 创建调试连接
	 */
	public static Connection createDebugConnection() throws Exception{  
		Class.forName("oracle.jdbc.driver.OracleDriver"); 
		// The port is fixed at 1521, and the SID goes into the host:port:sid form of the thin URL.
		Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@"+debugOracleHost+":1521:"+debugOracleSid, debugOracleUser, debugOraclePassword);
		conn.setAutoCommit(false);
		return conn;
	}
	
	
	
	public static Connection getSqlServerConnection() throws Exception{
		String debugdbip = DefaultNPParam.debugdbip;
		String debugdbsid = DefaultNPParam.debugdbsid;
		String debugdbusrname = DefaultNPParam.debugdbusrname;
		String debugdbpasswd = DefaultNPParam.debugdbpasswd;
		Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver"); 
		String connUrl = "jdbc:sqlserver://"+debugdbip+":1433;DatabaseName="+debugdbsid+";SelectMethod=cursor";
		System.out.println(connUrl);
		Connection conn = DriverManager.getConnection(connUrl, debugdbusrname, debugdbpasswd);
		conn.setAutoCommit(false);
		// This global switch makes every later no-argument getNewConFromDriver call build a SQL
		// Server URL.
		SqlapiFactory.defaultdb="sqlserver";
		return conn;

	}

	public static Connection getNewConFromDriver(String type, String ip,String username, String password,String dbname) throws Exception{
		// Any type other than the three named ones, including null, keeps the Oracle port; for
		// example "sql2000" gives 1433.
		String port="1521";
		if("postgresql".equals(type))
			port="5432";
		else if("sqlserver".equals(type)|| "sql2000".equals(type)) {
			port = "1433";
		}
		return getNewConFromDriver(type, ip, port, username, password, dbname);		
	}
	public static Connection getNewConFromDriver(String type, String ip,String port, String username, String password,String dbname) throws Exception{
		String driverClass="oracle.jdbc.driver.OracleDriver";
		String connUrl = "jdbc:oracle:thin:@"+ip+":"+port+":"+dbname;
		
		// An unrecognised type falls through to the Oracle driver and URL set above.
		if("postgresql".equals(type)){
			driverClass = "org.postgresql.Driver";
			connUrl = "jdbc:postgresql://"+ip+":"+port+"/"+dbname;
		}else if("sqlserver".equals(type)|| "sql2000".equals(type)) {
			driverClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			connUrl = "jdbc:sqlserver://"+ip+":"+port+";DatabaseName="+dbname+";SelectMethod=cursor";
		}
			
		Class.forName(driverClass); 		
		Connection conn = DriverManager.getConnection(connUrl, username, password);		
		conn.setAutoCommit(false);
		ServerContext servercontext = ServerContext.getServercontext();
		// Unlike the two debug methods above, this returns the connection wrapped with the current
		// server context.
		return new JdbcConnectWraper(servercontext ,conn);
	}
	public static Connection getNewConFromDriver() throws Exception{
		String debugdbip = DefaultNPParam.debugdbip;
		String debugdbsid = DefaultNPParam.debugdbsid;
		String debugdbusrname = DefaultNPParam.debugdbusrname;
		String debugdbpasswd = DefaultNPParam.debugdbpasswd;
		// The SID is passed last, as the database name.
		return getNewConFromDriver(SqlapiFactory.defaultdb, debugdbip, debugdbusrname, debugdbpasswd, debugdbsid);
	}
	
	public static void main(String[] args) throws Exception {
		// If the defaultdb property is missing, the type is null and an Oracle connection is made.
		System.out.println(getNewConFromDriver(settings.getProperty("defaultdb"), debugOracleHost, debugOracleUser, debugOraclePassword, debugOracleSid).getMetaData().getDriverName());

	}
}
