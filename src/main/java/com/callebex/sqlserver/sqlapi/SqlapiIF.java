/*
 * Operations each database dialect supplies: running select, join select, insert, delete and
 * update objects over a caller's JDBC Connection, and turning result sets into table models or
 * files. Every method declares Exception, so callers handle failures themselves.
 */
package com.callebex.sqlserver.sqlapi;

import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Description: 针对不同的数据库，提供基本的操作方法
 *
 */

public interface SqlapiIF
{
    /**
     * Writes a table model back under the given table name, with viewname passed as a separate
     * argument.
     */
    public ResultCommand saveDbmodel(Connection sqlconn, DBTableModel dbmodel, String tablename, String viewname) throws Exception;
    public DBTableModel createFromRS(ResultSet rs) throws Exception;
	/**
	 * from and maxrow pick a window of rows; how they are counted is left to each implementation.
	 */
	public DBTableModel createFromRS(ResultSet rs,int from,int maxrow)  throws Exception;
    /**
     * Returns a boolean result in place of a model, writing the chosen rows to the given file.
     */
    public boolean createFileFromRS(ResultSet rs, int from, int maxrow,File file) throws Exception;
    public ResultSet execSelect(Connection sqlconn, SqlSelect sqlselect)  throws Exception;
    public ResultSet execJoinSelect(Connection sqlconn, SqlJoinSelect sqlselect)  throws Exception;
    public void execInsert(Connection sqlconn, SqlInsert sqlinsert)  throws Exception;
    public void execDelete(Connection sqlconn, SqlDelete sqldelete)  throws Exception;
    public void execUpdate(Connection sqlconn, SqlUpdate sqlupdate)  throws Exception;
    public DBTableModel resultset2dbmodel(ResultSet rs, int startrow, int maxrow)  throws Exception;

}
