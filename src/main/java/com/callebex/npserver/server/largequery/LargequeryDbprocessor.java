/*
 * Serves three request commands that let a client run a large SQL query in the background and then
 * fetch its compressed result in chunks. A start request registers a LargequeryInfo in the static
 * jobs map under a new job id and hands a QueryTask to a 100-thread pool. It then waits up to 20
 * seconds for a notification from the task and returns the first chunk. Status requests return
 * later chunks from a byte offset the client gives. A stop request clears the running flag and
 * deletes the temp file. Each job lookup requires the caller's operator id to match the one that
 * started the job.
 */
package com.callebex.npserver.server.largequery;

import com.callebex.ndbi.postgresql.PostgresqlHelper;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.ServerContext;
import com.callebex.npserver.server.UsersqlMonitor;
import com.callebex.sqlserver.filter.HideFilterManager;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Category;

public class LargequeryDbprocessor  extends RequestProcessorAdapter{
	public static final String COMMAND1 = "np:大数据量查询";
	public static final String COMMAND2 = "np:大数据量查询状态";
	public static final String COMMAND4 = "np:大数据量查询结束";
	/**
	 * Seeded with the construction time in milliseconds and incremented by nextJobId, so job ids
	 * from one processor instance are increasing.
	 */
	private  long jobSeq = System.currentTimeMillis();
	Category logger = Category.getInstance(LargequeryDbprocessor.class);
	ExecutorService executor = null;
	
	public LargequeryDbprocessor(){
		// All QueryTasks share this pool, so at most 100 queries run at once and any further ones
		// queue.
		executor = Executors.newFixedThreadPool(100);
		Runnable shutdownhook=new Runnable(){
			public void run() {
				if(executor!=null){
					executor.shutdown();
				}
			}		
		};
		// Registered so the pool is shut down along with the server; shutdown lets queued and
		// running tasks finish.
		DefaultNPParam.servershutdowncalls.add(shutdownhook);
		
	}

	/**
	 * Dispatches on the command text, and super.process still runs for every request, including
	 * unmatched ones.
	 */
	public int process(TUserinfo userinfo,ClientRequest request,ServerResponse response) throws Exception{
		if(request.getCommand().equals(COMMAND1)){
			startQuery(userinfo,request,response);
		}else if(request.getCommand().equals(COMMAND2)){
			queryStatus(userinfo,request,response);
		}else if(request.getCommand().equals(COMMAND4)){
			stopQuery(userinfo,request,response);
		}
		return super.process(userinfo,request,response);
	}

	private void stopQuery(TUserinfo userinfo,ClientRequest request,ServerResponse response) {
		String jobid = ((ParamCommand)request.commandAt(1)).getValue("jobid");
		LargequeryInfo info = jobs.get(jobid);
		// An unknown job id and a job owned by another operator get the same error, so neither can
		// be told apart from the outside.
		if(info==null || !info.operatorid.equals(userinfo.getOperatorid())){
			response.addCommand(new StringCommand("-ERROR:找不到jobid="+jobid));
			return;
		}
		// Sets the running flag that Sql2file polls between rows, so the worker stops at its next
		// check rather than at once.
		info.stop();
		File fi = new File(info.filePath);
		fi.delete();
		response.addCommand(new StringCommand("+OK"));
	}

	private void queryStatus(TUserinfo userinfo,ClientRequest request,ServerResponse response) {
		ParamCommand p = (ParamCommand)request.commandAt(1);
		String jobid = p.getValue("jobid");
		// A missing or non-numeric startpos throws NumberFormatException, which propagates out of
		// process.
		int startpos = Integer.parseInt(p.getValue("startpos"));
		LargequeryInfo info = jobs.get(jobid);
		if(info==null || !info.operatorid.equals(userinfo.getOperatorid())){
			logger.error("xxxxxxxxxxx 找不到jobid="+jobid);
			response.addCommand(new StringCommand("-ERROR:找不到jobid="+jobid));
			return;
		}
		this.sendPart(info, startpos, response);
	}
	
	/**
	 * Returns up to 100 KiB of the temp file from startpos, plus a parameter block with haserror
	 * or msg, finished, length and jobid. For example, with a 250000-byte file and startpos
	 * 204800, remain is 45200, so the buffer holds 45200 bytes. When startpos is at or past the
	 * end, no binary command is added and length is 0.
	 */
	void sendPart(LargequeryInfo info,int startpos,ServerResponse response){
		File targetfile = new File(info.filePath);
		
		int batchsize = 100*1024;
		
		int currlen = 0;
		if(targetfile.exists()){
			currlen = (int) targetfile.length();
		}
		int remain = currlen - startpos;
		BinfileCommand binfilecmd = null;
		int rd = 0;
		if(remain>0){
			byte[] b = new byte[remain>batchsize?batchsize:remain];
			RandomAccessFile raf = null;
			
			try {
				raf = new RandomAccessFile(targetfile,"r");
				raf.seek(startpos);
				rd = raf.read(b);
				if(rd>0){
					binfilecmd = new BinfileCommand(b,0,rd);
				}else{
					rd=0;
				}
			} catch (Exception e) {
				logger.error("ERROR",e);
				response.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
				return;
			}finally{
				if(raf!=null){
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		response.addCommand(new StringCommand("+OK"));
		
		ParamCommand cmd = new ParamCommand();
		response.addCommand(cmd);

		// On a job error the reply carries no binary chunk even if bytes were read, and finished
		// stays false.
		if(info.hasError()){
			logger.error("查询有错:"+info.errorMsg);
			cmd.addParam("haserror", "1");
			cmd.addParam("msg", info.errorMsg);
			cmd.addParam("finished", "false");
			return;
		}
		// Uses the file length as re-read now, which may have grown since currlen was taken, so
		// finished is reported only once the job has ended and this read reached the current end.
		boolean allfinished = info.finished && (startpos+rd>=targetfile.length());
		if(rd==2&& allfinished){
			allfinished = false;
		}
		cmd.addParam("msg", info.msg);
		cmd.addParam("finished", allfinished?"true":"false");
		cmd.addParam("length", String.valueOf(rd));
		logger.debug("jobid="+info.getJobid());
		logger.debug("rd="+rd+",startpos="+startpos+",allfinished="+allfinished+"targetfile="+targetfile.getPath()+",targetfile.len="+targetfile.length());
		cmd.addParam("jobid", info.getJobid());
		if(binfilecmd!=null)
			response.addCommand(binfilecmd);
	}

	/**
	 * Static, so jobs are shared across processor instances. Entries are only ever added here,
	 * never removed.
	 */
	static ConcurrentHashMap<String,LargequeryInfo> jobs = new ConcurrentHashMap<String,LargequeryInfo>();
	
	private void startQuery(TUserinfo userinfo,ClientRequest request,ServerResponse response) {
		try {
			ParamCommand p = (ParamCommand)request.commandAt(1);
			String sql = p.getValue("sql");

			if(SqlapiFactory.isPostgreSQL()){
				sql = PostgresqlHelper.OraColConvert(sql);
			}
			String mdehideinfo= p.getValue("mdehideinfo");
			
			if
			(
					DefaultNPParam.debug == 1 &&
					DefaultNPParam.develop == 1
			)
			logger.debug(sql);
			
			// startrow rows are skipped, and maxrowcount 0 means no row limit (see Sql2file).
			int startrow = Integer.parseInt(p.getValue("startrow"));
			int maxrowcount = Integer.parseInt(p.getValue("maxrowcount"));
			String connectpoolname = p.getValue("connectpoolname");
			String jobid = nextJobId();
			// Creates the output file in the system temp directory with the job id as its name
			// prefix.
			File outf = File.createTempFile(jobid, ".dat");
			LargequeryInfo info = new LargequeryInfo();
			info.setJobid(jobid);
			info.filePath = outf.getAbsolutePath();
			info.operatorid = userinfo.getOperatorid();
			info.setMdehideinfo(mdehideinfo);
			// Registered before the task starts, so status polls can find the job even while the
			// query is still running.
			jobs.put(jobid, info);
			ServerContext sc = ServerContext.getServercontext();
			logger.debug("thread begin start");
			QueryTask qt = new QueryTask(sc,sql,startrow,maxrowcount,outf,info,connectpoolname);
			this.executor.execute(qt);
			logger.debug("queryinfo begin wait");
			// Wakes when Sql2file notifies after every 1000 written rows or at its end, or when
			// the task fails, and otherwise gives up after 20 seconds and sends whatever is in the
			// file.
			synchronized (info) {
				info.wait(20000);
			}
			logger.debug("queryinfo stop wait,begin sendpartfile");
			this.sendPart(info, 0, response);
		} catch (Exception e) {
			logger.error("err",e);
			response.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
			return ;
		}
	}
	
	class QueryTask  implements Runnable{

		ServerContext context;
		String sql;
		int startRow; int maxRows; File outFile; LargequeryInfo info;String poolName;
		
		public QueryTask(ServerContext sc,String sql, int startrow,
				int maxrowcount, File outf, LargequeryInfo info ,String poolname) {
			this.sql = sql;
			this.startRow = startrow;
			this.maxRows = maxrowcount;
			this.outFile = outf;
			this.info = info;
			this.poolName = poolname;
			
			// Copies the command and user info into a fresh context because the task runs on a
			// pool thread after the request thread has moved on.
			context = new ServerContext(sc.getCommand());
			context.setUserinfo(sc.getUserinfo());
		}

		public void run() {
			logger.debug("thread started");
			info.setMsg("服务器开始查询");
			Connection con = null;
			// Binds the copied context to this worker thread. The finally block releases it, so
			// the pooled thread does not carry it into its next task.
			ServerContext.regServercontext(context);
			try {
				con = getConnection(poolName);
				long begin = System.currentTimeMillis();
				// Applies the hide filter with the account set of the copied user info and the
				// hide info sent with the request, before the SQL reaches Sql2file.
				sql = HideFilterManager.getInstance().filterLargequerySql(con, sql, this.context.getUserinfo().getAccountsetid(), this.info.getMdehideinfo());
				logger.debug(sql);
				// Sql2file reports its own query errors through info, so this catch mostly sees
				// failures in getting the connection or filtering, and exceptions thrown while
				// closing.
				Sql2file.sql2file(con,sql,startRow,maxRows,outFile,info);
				long end = System.currentTimeMillis(); 
				try {
					if(this.context.getUserinfo()!=null){
						UsersqlMonitor.getInstance().addlog(this.context.getUserinfo().getOperatorid(),sql,"",end-begin);
					}
				} catch (Exception e1) {
					logger.error("error",e1);
				}
			} catch (Exception e) {
				logger.error("err",e);
				// Sets the error state and finished flag before notifying, so the waiting
				// startQuery wakes and its sendPart reports haserror.
				info.errorMsg = e.getMessage();
				info.running = false;
				info.finished = true;
				info.error = true;
				synchronized (info) {
					info.notifyAll();
				}
				
				return ;
			}finally{
				if(con!=null)
					try {
						con.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				ServerContext.releaseServercontext();
			}
		}
		
	}
	
	
	/**
	 * Synchronized so concurrent start requests never receive the same sequence number.
	 */
	private synchronized  String nextJobId() {
		StringBuffer sb = new StringBuffer();
		sb.append("jobid.");
		jobSeq ++;
		sb.append(jobSeq);
		String jobid = sb.toString();
		this.logger.info("xxxxxxx新建jobid="+jobid);

		return jobid;
	}
}
