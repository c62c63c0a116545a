/*
 * Returns the rows of a table or view whose code column starts with a given parent code. process
 * reads viewname, parentcode and codecolname from request command 1 and confirms through
 * isColumnOf that the column exists in that table. It then runs SELECT * with a LIKE prefix
 * condition and replies "+OK" plus a data command holding the rows. isColumnOf is also used by
 * FilltreeDbprocessor and SequenceService to check client-supplied names before SQL is built from
 * them.
 */
package com.callebex.tpexp.tpserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlWherevalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

/**
*@task:通过上级分类代码查询子下级，参数有tablename，code前缀，codecolumn名
*args1:tablename 分类物理表名(一般是分类视图)
*args2:code子串
*args3:codecolums 码名
*
*/
public class QueryclassDbprocessor extends RequestProcessorAdapter{
	static String label = "tp:由上级分类代码查询";
	
	public int process(TUserinfo userinfo,ClientRequest request,ServerResponse response) throws Exception{

		//1.参数处理
		Connection con = null;
		ResultSet rs = null;
		ParamCommand paramcmd = (ParamCommand)request.commandAt(1);
		String tablename = paramcmd.getValue("viewname");
		String code = paramcmd.getValue("parentcode");
		String codecname = paramcmd.getValue("codecolname");

		try{
		  con = getConnection();
		  if (!isColumnOf(con, tablename, codecname))
		    throw new Exception("没有表或字段:" + tablename + "." + codecname);
		  SqlSelect s = new SqlSelect(tablename);
		  s.column("*");
		  // Example: parentcode "01" yields LIKE '01%', matching "01", "0101" and "0199". Any '_'
		  // or '%' inside the code acts as a LIKE wildcard, and a null code becomes the text
		  // "null%" through string concatenation.
		  s.where.addSubcond(new SqlWheresubcond(codecname,"like",code+"%",SqlWherevalue.VARCHAR));
		  SqlapiIF sqlapi = SqlapiFactory.getDefault();
		  rs = sqlapi.execSelect(con,s);
		  DBTableModel model = sqlapi.createFromRS(rs);
		  DataCommand datacmd = new DataCommand();
		  datacmd.setDbmodel(model);
		  response.addCommand(new StringCommand("+OK"));
		  response.addCommand(datacmd);
		}catch (Exception ex) {
          logger.error("error", ex);
		  response.addCommand(new StringCommand("-ERROR:" + ex.getMessage()));
		  return PROCESSED;
		}finally {
		  if (rs != null) rs.close();
		  if (con != null) con.close();
		}
		// On success the call defers to the adapter's process; on error PROCESSED is returned
		// after the error reply.
		return super.process(userinfo,request, response);
	}

	/**
	 * 视图名、码名只取库中已有的表(视图)与其字段,按库存放名称的大小写比较
	 */
	static boolean isColumnOf(Connection con, String tablename, String colname) throws Exception {
		if (tablename == null || colname == null) return false;
		DatabaseMetaData md = con.getMetaData();
		String esc = md.getSearchStringEscape();
		// The escape character is escaped first, so the escapes added for '_' and '%' are not
		// doubled. With escape "\", "T_A" becomes "T\_A", so getColumns treats the underscore
		// literally.
		String pattern = tablename.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
		if (md.storesLowerCaseIdentifiers()) pattern = pattern.toLowerCase();
		else if (md.storesUpperCaseIdentifiers()) pattern = pattern.toUpperCase();
		// Null catalog and schema do not narrow the search, so a same-named table in any schema
		// can satisfy the check.
		ResultSet rs = md.getColumns(null, null, pattern, null);
		try {
			while (rs.next())
				if (rs.getString("COLUMN_NAME").equalsIgnoreCase(colname)) return true;
		} finally {
			rs.close();
		}
		return false;
	}
}
