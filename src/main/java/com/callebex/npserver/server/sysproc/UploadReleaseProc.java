/*
 * Applies an upgrade package zip to the running server and stops at the first failure to match the
 * product line. installRelease walks the archive three times: it checks a "version" entry against
 * t_sys_version and records the new version, passes the nested database zip for the current
 * database type to installDbZip, then copies jars, the client web zip, "zx.properties" files and
 * print templates into application directories. installDbZip fills the per-instance name maps that
 * the has* checks read, clears fixed tables and runs installDatabase, which commits after each
 * stage. Every destination path goes through entryFile, and modules are reloaded from the database
 * at the end.
 */
package com.callebex.npserver.server.sysproc;

import com.callebex.ndbi.call.CallInstall;
import com.callebex.ndbi.fileio.DbiIOHelper;
import com.callebex.ndbi.gui.RegfileInfo;
import com.callebex.ndbi.pub.DBInstallIF;
import com.callebex.ndbi.pub.DBProcInfo;
import com.callebex.ndbi.pub.DBRecioFactory;
import com.callebex.ndbi.pub.DBRecordIF;
import com.callebex.ndbi.pub.DBRegFactory;
import com.callebex.ndbi.pub.DBSeqinfo;
import com.callebex.ndbi.pub.DBTableinfo;
import com.callebex.ndbi.pub.DBViewinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.DirHelper;
import com.callebex.npserver.modulemanager.ModuleManager;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpserver.restartserver.NotuseJar;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * One instance holds a connection plus the name maps and installers below, which each installDbZip
 * call clears and refills.
 */
public class UploadReleaseProc{

	Category logger=Category.getInstance(UploadReleaseProc.class);
	
	/**
	 * All selects, updates and deletes run on this connection, and the code calls commit and
	 * rollback on it directly at stage boundaries.
	 */
	Connection connection=null;
	
	public UploadReleaseProc(Connection connection)
	{
		this.connection=connection;
	}
	
	/**
	 * Delegates to the two-argument form; the product code is not consulted.
	 */
	public void installRelease(File targetfile,String accgrpid,String prodcode) throws Exception
	{
		installRelease(targetfile,accgrpid);
	}
	
	
	/**
	 * A product-line mismatch or a failed version update aborts the whole install with an
	 * exception; failures in the database stage and in single file entries are only logged, so
	 * later entries still run.
	 */
	public void installRelease(File targetfile,String accgrpid) throws Exception
	{
		ZipFile zipfile=new ZipFile(targetfile);
		try {
		
		Enumeration<ZipEntry> einfo=zipfile.getEntries();
		while(einfo.hasMoreElements())
		{
			ZipEntry entry=einfo.nextElement();
			// The first "installinfo" entry ends this pass, so a "version" entry that comes after
			// it in the archive's order is never examined.
			if(!entry.getName().equals("installinfo"))
			{
				//处理版本文件
				if(entry.getName().startsWith("version"))
				{
					InputStream input=null;
					try
					{
						input=zipfile.getInputStream(entry); 
						// Only the first line of the version entry is used, decoded as GBK.
						BufferedReader bir=new BufferedReader(new InputStreamReader(input,"GBK"));
						String topVersion=bir.readLine();
						if(topVersion!=null&&topVersion.length()>0)
						{
							topVersion=topVersion.trim();
							
							DBTableModel version=null;
							try{
								SqlSelect slct=new SqlSelect("t_sys_version");
								slct.addSelectcolumn("*");
								version=SqlExecHelper.doSelect(connection,slct);
							}catch(Exception ex)
							{
								logger.error(ex);
							}
							
							if(version!=null&&version.getRowCount()>0) 
							{
								// The product line is the first three characters, e.g. package
								// "520.3" with lastversion "520.1" gives "520" on both sides and
								// proceeds, while "530.0" throws. A version shorter than three
								// characters makes substring throw, which ends in the catch below
								// as a version error.
								String currentVersion=topVersion.substring(0,3);//截取前三位
								String lastversion=version.getItemValue(0,"lastversion");
								
								// With no lastversion stored there is no product-line check, and
								// the new version is still written.
								if(lastversion!=null&&lastversion.length()>0)
								{
									String lastVersion=lastversion.substring(0,3);
									
									logger.info("历史产品线："+currentVersion+"============");
									logger.info("升级产品线："+lastVersion+"============");
									
									if(!currentVersion.equals(lastVersion))
									{
										throw new Exception("当前程序和升级包属于不同产品线，无法升级！");
									}      
									logger.info("历史版本："+lastversion+"============");
									logger.info("升级版本："+topVersion+"============");
								}
								SqlUpdate updatesql=new SqlUpdate();
								updatesql.table("t_sys_version");
								// Records the package version as curversion; lastversion is only
								// read here.
								updatesql.columnvalue("curversion", topVersion, 1);
								SqlapiFactory.getDefault().execUpdate(connection, updatesql);
							}
							
							// Runs even when t_sys_version could not be read or is empty, in which
							// case no update was made.
							connection.commit();
						}
					}catch(Exception ex)
					{
						// Any failure, including the product-line mismatch, rolls back and
						// rethrows, so the database and file stages never run; the outer finally
						// still closes the archive.
						logger.error("更新版本失败:"+ex);
						connection.rollback();
						throw new Exception("升级失败:程序版本错误，"+ex.getMessage());
					}
					finally
					{
						if(input!=null)
							input.close();
					}
				}
				continue;
			}
			
			InputStream input=null;
			try
			{
				
				input=zipfile.getInputStream(entry);
			}
			finally
			{
				if(input!=null)
					input.close();
			}
			
			input.close();
			break;
			
		}
		
		//处理数据库更新
    String dbzipfilename="";
		// Any database type other than oracle or postgresql gets the sqlserver package; the entry
		// must match this name exactly.
		if("oracle".equals(SqlapiFactory.defaultdb)){
		  dbzipfilename="dboracle.zip";
		}else if("postgresql".equals(SqlapiFactory.defaultdb)){
		  dbzipfilename="dbpostgresql.zip";
		}else{
		  dbzipfilename="dbsqlserver.zip";
		}
		Enumeration<ZipEntry> einfodb=zipfile.getEntries();
		while(einfodb.hasMoreElements())
		{
			ZipEntry entry=einfodb.nextElement();
			if(!entry.getName().equals(dbzipfilename))
				continue;
			
			InputStream input=null;
			try
			{
				
				input=zipfile.getInputStream(entry);
				logger.debug("开始安装数据库更新");
				// installDbZip logs its own failures instead of throwing, so a broken database
				// update still lets the file stage below run.
				installDbZip(entry, input);
			}
			finally
			{
				if(input!=null)
					input.close();
			}
			
		}
		
		//处理其他文件更新 jar包，配置文件
		Enumeration<ZipEntry> jarinfo=zipfile.getEntries();
	
    logger.info("升级文件================start");
		while(jarinfo.hasMoreElements())
		{
			ZipEntry entry=jarinfo.nextElement();
			logger.info("文件================"+entry.getName());
			// The first matching branch wins: the jar test ignores case, while the later name
			// tests are case-sensitive.
			if(entry.getName().toLowerCase().endsWith(".jar"))//jar包
			{
				logger.info("升级jar================"+entry.getName());
				InputStream input=null;
				try
				{
					
					input=zipfile.getInputStream(entry);
					logger.info("instllJar=============start:"+entry.getName());
					installJar(entry, input);
					logger.info("instllJar=============end:"+entry.getName());
				}
				catch(Exception ex)
				{
					// A failed jar is logged and the loop moves on to the next entry.
					logger.error(ex);
				}
				finally
				{
					if(input!=null)
						input.close();
				}
				
			}
			else if(entry.getName().equals("public_html.zip"))//客户端
			{
				logger.info("升级客户端================"+entry.getName());
				// When DefaultNPParam.single is 1 the client archive is skipped entirely.
				if(DefaultNPParam.single==1)
					continue;
				InputStream input=null;
				try
				{
					input=zipfile.getInputStream(entry);
					
					installPublicHtml(entry, input);
				}
				catch(Exception ex)
				{
					logger.error(ex);
				}
				finally
				{
					if(input!=null)
						input.close();
				}
			}
			else if(entry.getName().endsWith("zx.properties"))//专项文件
			{
				logger.info("升级专项文件================"+entry.getName());
				InputStream input=null;
				try
				{
					input=zipfile.getInputStream(entry);
					// Special files go under classes/plugin/<accgrpid>, created on first use;
					// entryFile keeps the entry name inside that directory.
					File pluginDir=new File(CurrentappHelper.getClassesdir(),"plugin/"+accgrpid);
					if(!pluginDir.exists())
						pluginDir.mkdirs();

					File destfile=entryFile(pluginDir,entry.getName());
					
					BufferedOutputStream bos=null;
					
					try
					{
						bos=new BufferedOutputStream(new FileOutputStream(destfile));
						byte[] buf=new byte[1024*100];
						int size=0;
						// Copies in 100 KB chunks (102400 bytes) until read returns -1.
						while((size=input.read(buf))>0)
						{
							bos.write(buf,0,size);
						}
				
						
					}
					catch(Exception ex)
					{
						logger.error(ex);
					}
					finally
					{
						if(bos!=null)
							bos.close();
							
					}
					
				}
				catch(Exception ex)
				{
					logger.error(ex);
				}
				finally
				{
					if(input!=null)
						input.close();
				}
				
			}
			else if(entry.getName().endsWith(".printplan")||entry.getName().endsWith(".vm"))//打印文件
			{
				logger.info("升级打印文件================"+entry.getName());
				InputStream input=null;
				try
				{
					input=zipfile.getInputStream(entry);
      		// Print templates are written under WEB-INF/classes/打印方案 in the application directory.
      		File printDir=new File(CurrentappHelper.guessAppdir(),"WEB-INF/classes/打印方案");
					if(!printDir.exists())
						printDir.mkdirs();

					File destfile=entryFile(printDir,entry.getName());
					
					BufferedOutputStream bos=null;
					
					try
					{
						bos=new BufferedOutputStream(new FileOutputStream(destfile));
						byte[] buf=new byte[1024*100];
						int size=0;
						while((size=input.read(buf))>0)
						{
							bos.write(buf,0,size);
						}
				
						
					}
					catch(Exception ex)
					{
						logger.error(ex);
					}
					finally
					{
						if(bos!=null)
							bos.close();
							
					}
					
				}
				catch(Exception ex)
				{
					logger.error(ex);
				}
				finally
				{
					if(input!=null)
						input.close();
				}
				
			}
		}
		logger.info("升级文件================end");
		} finally {
			// The archive is closed before modules are reloaded, whether or not the stages above
			// threw.
			zipfile.close();
		}
		
		
		try
		{
			// Reloads modules so database changes take effect; a failure here is logged and does
			// not fail the install.
			ModuleManager.getInst().loadModulefromDB();
		}
		catch (Exception e)
		{
			logger.error(e);
		}
	}
	
	/**
	 * Before writing the new jar, each library file listed by NotuseJar is handed to
	 * DirHelper.clearFile, as is any same-named jar whose version is lower. The package jar is
	 * then always written under its entry name.
	 */
	void installJar(ZipEntry entry,InputStream input) throws Exception
	{
		File libdir=CurrentappHelper.getLibrarydir();
		
		String jarname=entry.getName();
		logger.info("jarname============"+jarname);
		String purename=DirHelper.getPurename(jarname);
		logger.info("purename============"+purename);
		String version=DirHelper.getVersion(jarname);
		logger.info("version============"+version);
		boolean installed=true;
		File files[]=CurrentappHelper.getLibrarydir().listFiles();
		
		for(int i=0;files!=null&&i<files.length;i++)
		{
			File orifile=files[i];
			if(orifile.isDirectory())
				continue;
			
			String oripurename=DirHelper.getPurename(orifile.getName());
			logger.info("orifile.purename============"+oripurename);
			String oriversion=DirHelper.getVersion(orifile.getName());
		   
			logger.info("orifile.version============"+oriversion);
			if(NotuseJar.getInstance().getNotuserJarlist().contains(orifile.getName()))
			{
				DirHelper.clearFile(orifile);
			}else{
			
			if(oripurename.equals(purename))//同名的jar文件
			{
				logger.info("found same purename file "+orifile.getAbsolutePath());
				
				// Versions compare as strings, so "1.10" against "1.9" gives a negative result
				// ('1' < '9') and the existing 1.9 jar is left in place.
				if(version.compareTo(oriversion)>0)//升级包比当前版本新
				{
					logger.info("clear server lib file "+orifile.getAbsolutePath());
					DirHelper.clearFile(orifile);
				 installed=true;
					
					
				}
				if(version.compareTo(oriversion)==0) //同版本，不处理
				{
					
					installed=true;
					
				}
				
			}
		}
		}
		
		
		// Written even when an equal or higher version was found, overwriting a file of the same
		// name.
		File targetfile=entryFile(CurrentappHelper.getLibrarydir(),jarname);
		logger.info("install server jar file,target file="+targetfile.getAbsolutePath());
		
		BufferedOutputStream bos=null;
		
		try
		{
			bos=new BufferedOutputStream(new FileOutputStream(targetfile));
			byte[] buf=new byte[1024*100];
			int size=0;
			while((size=input.read(buf))>0)
			{
				bos.write(buf,0,size);
			}
	
			
		}
		finally
		{
			if(bos!=null)
				bos.close();
				
		}

	}
	
	/**
	 * unzip needs a File for ZipFile, so the stream is first spooled to a temporary file, which is
	 * deleted in every case.
	 */
	void installPublicHtml(ZipEntry entry,InputStream input) throws Exception
	{
		File targetdir=CurrentappHelper.guessAppdir();
		
		File tmpfile=File.createTempFile("temphtmlzip", "zip");
		
		
		try
		{
			FileOutputStream outtmpfile=null;
			try
			{
				byte[] buf=new byte[1024*100];
				int size=0;
				outtmpfile=new FileOutputStream(tmpfile);
				
				while((size=input.read(buf))>0)
				{
					outtmpfile.write(buf,0,size);
				}
				// Closing before unzip flushes all bytes to disk; clearing the reference stops the
				// finally from closing it again.
				outtmpfile.close();
				outtmpfile=null;
				
				//解压到应用目录
				unzip(tmpfile,targetdir);
				
			}
			finally
			{
				if(outtmpfile!=null)
					outtmpfile.close();
				
			}
		}
		finally
		{
			tmpfile.delete();
		}
		
	}
	
	/**
	 * Extracts into targetdir through entryFile. A file entry's parent directory must already
	 * exist, e.g. from an earlier directory entry, or FileOutputStream fails.
	 */
	void unzip(File src,File targetdir) throws Exception
	{
		ZipFile zipfile=new ZipFile(src);
		
		Enumeration<ZipEntry> einfo=zipfile.getEntries();
		
		while(einfo.hasMoreElements())
		{
			ZipEntry ze=einfo.nextElement();
			if(ze.isDirectory())
			{
				File zedir=entryFile(targetdir,ze.getName());
				zedir.mkdirs();
			}
			else
			{
				File zefile=entryFile(targetdir,ze.getName());
				InputStream input=zipfile.getInputStream(ze);
				FileOutputStream fos=null;
				
				try
				{
					byte[] buf=new byte[1024*100];
					int size=0;
					fos=new FileOutputStream(zefile);
					while((size=input.read(buf))>0)
					{
						fos.write(buf,0,size);
					}
				}
				finally
				{
					if(fos!=null)
						fos.close();
					
					if(input!=null)
						input.close();
				}
			}
				
		}
	}
	
	/**
	 * Each map holds a name mapped to itself and serves as a set for the has* checks; the maps are
	 * cleared and refilled on every installDbZip call.
	 */
	HashMap<String,String> tableNames=new HashMap<String,String>();
	
	HashMap<String,String> viewNames=new HashMap<String,String>();
	
	HashMap<String,String> seqNames=new HashMap<String,String>();
	
	HashMap<String,String> procNames=new HashMap<String,String>();
	
	HashMap<String,String> recordTableNames=new HashMap<String,String>();
	/**
	 * Spools the nested database zip to a temporary file, reads its object lists through
	 * DbiIOHelper, builds the name maps, then clears fixed tables, installs and resets sequences
	 * before committing. Any failure is logged, not rethrown, and the temporary file is always
	 * deleted.
	 */
	void installDbZip(ZipEntry entry,InputStream input) throws Exception
	{
		File tmpfile=File.createTempFile("tempdbzip", "zip");
		
		try
		{
			FileOutputStream outtmpfile=null;
			try
			{
				byte[] buf=new byte[1024*100];
				int size=0;
				outtmpfile=new FileOutputStream(tmpfile);
				while((size=input.read(buf))>0)
					outtmpfile.write(buf,0,size);
				outtmpfile.close();
				outtmpfile=null;
				
				RegfileInfo rfi=new RegfileInfo();
				rfi.targetfile=tmpfile;
				
				logger.debug("开始安装数据库更新文件----"+rfi.targetfile.getPath());
				

				try
				{
					// Clearing first means a failed read leaves this category as an empty list, so
					// it is simply skipped later. The same holds for views, sequences, procedures
					// and record tables.
					rfi.dbtables.removeAllElements();
					rfi.dbtables=DbiIOHelper.readTables(rfi.targetfile);
					
				}
				catch (Exception e){
					logger.error("error",e);
				}

				try
				{
					rfi.views.removeAllElements();
					rfi.views=DbiIOHelper.readViews(rfi.targetfile);
					for(DBViewinfo viewinfo:(Vector<DBViewinfo>)rfi.views){
						if(viewinfo==null)
							{
							  int tt=3;
						    }
					}
					
					
				}
				catch (Exception e){
					logger.error("error",e);
				}

				try
				{
					rfi.seqs.removeAllElements();
					rfi.seqs=DbiIOHelper.readSeqs(rfi.targetfile);
					
				}
				catch (Exception e){
					logger.error("error",e);
				}
				
				try
				{
					rfi.procs.removeAllElements();
					rfi.procs=DbiIOHelper.readProcs(rfi.targetfile);
					
				}
				catch (Exception e){
					logger.error("error",e);
				}

				try
				{
					rfi.recordtables.removeAllElements();
					rfi.recordtables=DbiIOHelper.readRecordlist(rfi.targetfile);
				}
				catch (Exception e){
					logger.error("error",e);
				}

				
				//先构造几个table的hashMap
				tableNames.clear();
				// The maps are filled from the same lists installDatabase walks, so its has*
				// checks pass for each listed non-null name.
				for(DBTableinfo tableinfo:(Vector<DBTableinfo>)rfi.dbtables)
				{
					tableNames.put(tableinfo.getTablename(),tableinfo.getTablename());
				}
				viewNames.clear();
				for(DBViewinfo viewinfo:(Vector<DBViewinfo>)rfi.views)
				{
					viewNames.put(viewinfo.getViewname(),viewinfo.getViewname());
				}
				
				seqNames.clear();
				for(DBSeqinfo seqinfo:(Vector<DBSeqinfo>)rfi.seqs)
				{
					seqNames.put(seqinfo.getSeqname(),seqinfo.getSeqname());
				}
				
				procNames.clear();
				for(DBProcInfo procinfo:(Vector<DBProcInfo>)rfi.procs)
				{
					procNames.put(procinfo.getProcname(),procinfo.getProcname());
				}
				
				recordTableNames.clear();
				for(DBTableinfo tableinfo:(Vector<DBTableinfo>)rfi.recordtables)
				{
					recordTableNames.put(tableinfo.getTablename(),tableinfo.getTablename());
				}
				
				//清除过时表的数据
				clearObsoleteTables();
				
				
				installDatabase(rfi);
				
				// Sequence values are reset only after all objects and records are in place.
				UploadReleaseHelper.resetSeqvalue(connection);
				
				connection.commit();
				
			}
			finally
			{
				if(outtmpfile!=null)
					outtmpfile.close();
				
			}
		}catch(Exception ex)
		{
		  logger.error(ex.getMessage());
		}
		finally
		{
			tmpfile.delete();
		}
	}
	/**
	 * 删除过时表
	 * @throws Exception
	 */
	private void clearObsoleteTables() throws Exception{
	  // Each table is cleared in its own try block, so a missing table is logged and the rest are
	  // still processed.
	  String[] obsoleteTables = new String[]{"t_smart_service","t_smart_controller",
	      "t_hov","t_sys_impexp_dtl","t_sys_impexp_doc",
	      "t_sys_operate_menu_dtl","t_sys_operate_menu","t_sys_ddl_dtl",
        "t_sys_ddl"};
	  for(int i=0;i<obsoleteTables.length;i++){
	    try{
        SqlDelete sqldel = new SqlDelete();
        sqldel.table(obsoleteTables[i]);
        SqlapiFactory.getDefault().execDelete(connection, sqldel);
      }catch(Exception e){
        logger.error(e.getMessage());
      }
	  }
	  try{
	  //删除打印方案
    SqlDelete sqldel_prnt = new SqlDelete();
    sqldel_prnt.table("t_sys_printtopage");
    // Only print plan rows with seqid below 1000 are removed; a row with seqid 1000 or higher
    // stays.
    sqldel_prnt.where("seqid", "<", "1000", 0);
    SqlapiFactory.getDefault().execDelete(connection, sqldel_prnt);
	  }catch(Exception e){
	    logger.error(e.getMessage());
	  }
	  
	  
	   
    connection.commit();//暂时提交 
	}
	
	

	DBRecordIF recordInstaller=null;
	DBInstallIF installer=null;
	/**
	 * Installs in a fixed order with a commit after each stage: tables, views with retries,
	 * sequences, procedures, record data, then foreign keys. Adding foreign keys last means record
	 * rows are loaded before those constraints exist. Each object's outcome is stored with
	 * setResult.
	 */
	void installDatabase(RegfileInfo rfi) throws Exception{
	  installer=DBRegFactory.getDbinstaller(SqlapiFactory.defaultdb);
	  recordInstaller=DBRecioFactory.getInstaller(SqlapiFactory.defaultdb);
	  // On PostgreSQL only, the package's views are dropped through CallInstall before any table
	  // is installed.
	  if(SqlapiFactory.isPostgreSQL()){
		CallInstall.dropViews(connection,rfi.views);
	  }
		logger.error("logger dbtables="+rfi.dbtables.size());
		
		for(DBTableinfo tableinfo:(Vector<DBTableinfo>)rfi.dbtables)
		{
			try
			{
			  logger.error("logger 开始安装表");
				if(!hasTable(tableinfo.getTablename()))
					continue;
				
				logger.debug("正在安装表"+tableinfo.getTablename());
				installer.installTable(connection, tableinfo);
				tableinfo.setResult("成功");
				logger.error("logger 结束安装表");
				
			}
			catch(Exception ex)
			{
				tableinfo.setResult(ex.getMessage());
				logger.error("error "+tableinfo.getTablename(),ex);
			}
		}
		
		
		//暂时提交
		connection.commit();
		
		
		
		//多次视图安装
		Vector<DBViewinfo> viewlists=new Vector<DBViewinfo>();
		
		viewlists.addAll(rfi.views);
		
		Vector<DBViewinfo> errviewlists=new Vector<DBViewinfo>();
		
		// lastErrcount starts at 0, so a first pass with any failures always triggers at least one retry.
		int lastErrcount=errviewlists.size();
		viewsInstalled=0;
		
		logger.info("开始创建视图......");
		// Repeats passes over the views that failed. For example, 5 views with 2 failures gives
		// 0≠2, so retry those 2; if 1 fails, 2≠1, so retry it; if it fails again, 1==1 stops the
		// loop.
		while(true)
		{
			installViews(connection,installer, viewlists, errviewlists);
			if(errviewlists.size()==0||lastErrcount==errviewlists.size())
				break;
			viewlists.clear();
			lastErrcount=errviewlists.size();
			viewlists.addAll(errviewlists);
			errviewlists.removeAllElements();
			continue;
		}
		
		//提交
		connection.commit();
		
		
		//再处理序列号
		for(DBSeqinfo seqinfo:(Vector<DBSeqinfo>)rfi.seqs)
		{
			if(!hasSequence(seqinfo.getSeqname()))
				continue;
			
			logger.debug("正在安装序列号"+seqinfo.getSeqname());
			
			try
			{
				installer.installSeq(connection, seqinfo);
				
				seqinfo.setResult("成功");
				
			}
			catch(Exception ex)
			{
				seqinfo.setResult(ex.getMessage());
				logger.error("error",ex);
				
			}
		}
		
		//提交
		connection.commit();
		
		//再处理存储过程
		for(DBProcInfo procinfo:(Vector<DBProcInfo>)rfi.procs)
		{
			if(!hasProcedure(procinfo.getProcname()))
				continue;
			logger.debug("正在安装"+procinfo.getProcname()+","+procinfo.getProctype());
			
			try
			{
				installer.installProc(connection, procinfo);
				
				procinfo.setResult("成功");
				
			}
			catch(Exception ex)
			{
				procinfo.setResult(ex.getMessage());
				logger.error("error",ex);
				
			}
		}
		
		
		//提交
		connection.commit();
		
		
		//处理记录
		
		ZipFile zipfile=new ZipFile(rfi.targetfile);
		
		for(DBTableinfo tableinfo:(Vector<DBTableinfo>)rfi.recordtables)
		{
			String tablename=tableinfo.getTablename();
			if(!hasRecordTable(tablename))
				continue;
			
			// Each record table's data is read from the "<tablename>.rec" entry of the same nested
			// zip.
			InputStream input=zipfile.getInputStream(zipfile.getEntry(tablename+".rec"));
			logger.debug("正在安装表"+tablename+"记录");
			try
			{
				// A failed load is logged, and the stream is still closed and the counts still
				// recorded below.
				recordInstaller.installRecord(connection, tablename, input, true);
				
			}
			catch(Exception ex)
			{
			  logger.error("error",ex);
				
			}
			
			input.close();
			
			// The counts are read from the shared record installer right after this table's call.
			tableinfo.setRecsuccesscount(recordInstaller.getSuccessrowcount());
			
			tableinfo.setRecerrorcount(recordInstaller.getErrorcount());
			
		}
		//提交
		connection.commit();
		
		//添加表外键
		for(DBTableinfo tableinfo:(Vector<DBTableinfo>)rfi.dbtables)
		{
			try
			{
				if(!hasTable(tableinfo.getTablename()))
					continue;
				
				logger.debug("正在安装表"+tableinfo.getTablename()+"外键");
				// A foreign key failure overwrites the table's earlier "成功" result with the error
				// message.
				installer.installTablefk(connection, tableinfo);
				
			}
			catch(Exception ex)
			{
				tableinfo.setResult(ex.getMessage());
				logger.error("error "+tableinfo.getTablename(),ex);
			}
		}
		
		//提交
		connection.commit();
		
		
	}
	/**
	 * Counts successful views across all retry passes; installDatabase resets it before the first
	 * pass.
	 */
	int viewsInstalled;
	/**
	 * Views whose names are absent from viewNames are skipped without being counted. Each failure
	 * records its message and is appended to errviewlists for the caller's next pass.
	 */
	void installViews(Connection connection,DBInstallIF installer,Vector<DBViewinfo> viewlists,Vector<DBViewinfo> errviewlists)
	{
		for(DBViewinfo viewinfo:viewlists)
		{
			try
			{
				if(!hasView(viewinfo.getViewname()))
					continue;
				logger.debug("正在安装视图"+viewinfo.getViewname());
				installer.installView(connection, viewinfo);
				viewinfo.setResult("成功");
				viewsInstalled++;
			}
			catch(Exception ex)
			{
			  logger.error("error "+viewinfo.getViewname(), ex);
				viewinfo.setResult(ex.getMessage());
				errviewlists.add(viewinfo);
				
			}
		}
		
	}
	
	boolean hasTable(String tablename)
	{
		// Since each key maps to itself, a name counts as present exactly when it was put into the
		// map; a null name is never found.
		if(tableNames.get(tablename)!=null)
			return true;
		else return false;
	}
	
	boolean hasView(String viewname)
	{
		if(viewNames.get(viewname)!=null)
			return true;
		else return false;
	}
	
	boolean hasSequence(String seqname)
	{
		if(seqNames.get(seqname)!=null)
			return true;
		else return false;
	}
	
	boolean hasProcedure(String procname)
	{
		if(procNames.get(procname)!=null)
			return true;
		else return false;
	}
	
	boolean hasRecordTable(String tablename)
	{
		if(recordTableNames.get(tablename)!=null)
			return true;
		else return false;
	}
	
	/**
	 * Resolves name under basedir and throws if the canonical result lies outside it.
	 */
	private File entryFile(File basedir,String name) throws Exception
	{
		File target=new File(basedir,name);
		String basepath=basedir.getCanonicalPath();
		String targetpath=target.getCanonicalPath();
		// Adding the separator stops a sibling such as /app/libx from passing as inside /app/lib.
		// With base /app/lib, "a.jar" gives /app/lib/a.jar and is accepted, while "../conf/x"
		// gives /app/conf/x and throws.
		if(!targetpath.equals(basepath)&&!targetpath.startsWith(basepath.endsWith(File.separator)?basepath:basepath+File.separator))
			throw new Exception("非法的文件路径:"+name);
		return target;
	}
	
}
