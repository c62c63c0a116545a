/*
 * Receives a BI report file in chunks, writes it under the classes directory in a reportbi folder
 * for the user's account set, and on the last chunk records it in t_sys_bireport. process checks
 * the command, validates the path with isInsideDir, writes the bytes, then calls registerBIReport
 * only when finished is true. Chunks must arrive in order, starting at startpos 0.
 */
package com.callebex.npserver.server.sysproc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.sysproc.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;

import org.apache.log4j.Category;

public class UploadBIReport_dbprocess extends RequestProcessorAdapter{
     Category logger = Category.getInstance(UploadBIReport_dbprocess.class);
    String uploadCommand = "npclient:\u4e0a\u4f20bi\u62a5\u8868";
	//  上传bi报表，服务器端将收到的报表写入到指定文件的位置
	@Override
	public int process(TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws Exception {
		// Returning NOTPROCESS leaves a request with any other command name to other processors.
		if (!req.getCommand().equals(uploadCommand)) {
			return NOTPROCESS;
		}
		
		// Parameters come from the command at index 1; the file bytes come from index 2.
		ParamCommand pcmd = (ParamCommand)req.commandAt(1);
		String opname = pcmd.getValue("opname");
		String accountsetid = pcmd.getValue("accountsetid");
		// A name without the suffix gets it appended, so sales becomes sales.npbi;
		// registerBIReport strips it again.
		if(!opname.endsWith(".npbi")){
			opname = opname +".npbi";
		}
		File classesdir = CurrentappHelper.getClassesdir();
		// The folder is built from the logged-in user's account set, not from the request
		// parameters.
		File basedir = new File(classesdir,"reportbi/"+userinfo.getAccountsetid());
		File bifile = new File(classesdir,"reportbi/"+userinfo.getAccountsetid()+"/"+opname);
		// Canonical paths resolve any .. in opname, so a name such as ../x.npbi that leaves the
		// account set folder is refused.
		if (!isInsideDir(basedir, bifile)) {
			resp.addCommand(new StringCommand("-ERROR:invalid opname "+opname));
			return PROCESSED;
		}
		bifile.getParentFile().mkdirs();
		
		int length = 0;
		try {
			length = Integer.parseInt(pcmd.getValue("length"));
		} catch (Exception e) {  }
		
		// If startpos is missing or not a number it stays 0, so that chunk truncates the file
		// instead of appending.
		int startpos = 0;
		try {
			startpos = Integer.parseInt(pcmd.getValue("startpos"));
		} catch (Exception e) {
			logger.error("error", e);
		}
		boolean finished = pcmd.getValue("finished").equals("true");
		BinfileCommand bcmd = (BinfileCommand)req.commandAt(2);	
		byte[] binData = bcmd.getBindata(); //把上传的数据写入到对应的bi报表文件中
		FileOutputStream fos = null;
		try {
			// startpos only chooses truncate or append; it is never used as a file offset.
			if (startpos == 0)
				fos = new FileOutputStream(bifile, false);
			else
				fos = new FileOutputStream(bifile, true);
			fos.write(binData);
		} 
		catch (Exception e) {
			logger.error("error", e);
			
			// A write failure sends the exception message back and skips registration.
			resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
			return PROCESSED;
		}finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					
				}
			}
		}

		logger.info("finished="+finished);
		if (finished) { //上传完毕最后一次上传时 注册bi报表
			try{

				logger.info("install bi report  ok");
				registerBIReport(opname, userinfo);
				
			}
			catch (Exception e) {
				logger.error("ERROR",e);
				
				resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
				return PROCESSED;
			}
		}
		
		logger.info("return ok");
		resp.addCommand(new StringCommand("+OK"));
		return PROCESSED;
	}

	/**
	 * The trailing separator stops a sibling folder with the same prefix from passing:
	 * /c/reportbi/a10/r.npbi does not start with /c/reportbi/a1/.
	 */
	private static boolean isInsideDir(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Inserts a row for the report name and the user's account set only when none exists, on its
	 * own connection; errors are logged and rolled back, not rethrown.
	 */
	private void registerBIReport(String opname,TUserinfo userinfo) throws Exception {
		Connection con = null;
		try {
			con = this.getConnection();
			
			String bi_accountset = userinfo.getAccountsetid();
			// Keeps the text before the last dot, so r.npbi is stored as r.
			opname = opname.substring(0, opname.lastIndexOf("."));
			SqlSelect select = new SqlSelect();
			select.table("t_sys_bireport");
			select.addSelectcolumn("*");
			select.where.addSubcond(new SqlWheresubcond("rptname", "=",opname,1));
			select.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
			DBTableModel dbtable = SqlExecHelper.doSelect(con, select);
		
			if (dbtable == null || dbtable.getRowCount() == 0) {
				SqlInsert insert = new SqlInsert();
				insert.table("t_sys_bireport");
				insert.columnvalue("rptid", SequenceService.getSequence(
						con, "t_sys_bireport_seq", "t_sys_bireport", "rptid"),
						3);
				insert.columnvalue("rptname", opname, 1);
				insert.columnvalue("accountsetid", bi_accountset, 0);
				insert.columnvalue("accgrpid", userinfo.getAccgrpid(), 0);
				SqlapiFactory.getDefault().execInsert(con, insert);
				con.commit();
			}
			
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			con.rollback();
		} finally {
			if (con != null)
				con.close();
		}
	}
	
	 
	
}
