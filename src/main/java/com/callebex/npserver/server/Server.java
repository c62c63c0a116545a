/*
 * Dispatches each client request through the registered filters and then to the processors looked
 * up by command text. treate registers a ServerContext for the thread and runs every filter's
 * beforeTreate. It then runs each filter's treate until one claims the request, then, if none did,
 * the command's processors until one returns PROCESSED, and last the afterTreate hooks; the
 * context is released on every path. Processors are built lazily from processortable, and a class
 * named on several rows gets one instance shared by those commands. release tears them down so the
 * next request rebuilds them, and treateTransaction runs treate on a background thread that
 * reports to TransactionManager.
 */
package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DefaultNPParam;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 处理客户请求:过滤器(beforeTreate/treate/afterTreate),再按命令交给登记的处理器
 */
public class Server {
	static Category logger = Category.getInstance(Server.class);
	private static final Server instance = new Server();

	/** 心跳命令(Pingprocessor) */
	public static final String PING_COMMAND = "npserver:ping";

	/**
	 * 处理器登记表:命令,处理器类。同一个类只建一个实例,由它处理的各命令共用
	 */
	static final String[][] processortable = {
			{ "系统管理员登陆", "com.callebex.npserver.server.sysproc.LoginDbprocess" },
			{ PING_COMMAND, "com.callebex.npserver.server.sysproc.Pingprocessor" },
			{ "np:大数据量查询", "com.callebex.npserver.server.largequery.LargequeryDbprocessor" },
			{ "np:大数据量查询状态", "com.callebex.npserver.server.largequery.LargequeryDbprocessor" },
			{ "np:大数据量查询结束", "com.callebex.npserver.server.largequery.LargequeryDbprocessor" },
			{ "SYS:查询授权信息", "com.callebex.npserver.server.license.QryLicenseInfoDbprocess" },
			{ "npserver:querytransaction", "com.callebex.npserver.server.sysproc.FetchtranmsgDbprocessor" },
			{ "平台:下载模块插件jar文件", "com.callebex.npserver.server.sysproc.ModulefiledownloadProcessor" },
			{ "npclient:上传bi报表", "com.callebex.npserver.server.sysproc.UploadBIReport_dbprocess" },
			{ "databridgerpt:上传数据桥报表提取", "com.callebex.npserver.databridge.rptdatamodel.DatabridgerptDbprocessor" },
			{ "databridgerpt:列数据桥报表提取清单", "com.callebex.npserver.databridge.rptdatamodel.DatabridgerptDbprocessor" },
			{ "databridgerpt:删除数据桥报表提取", "com.callebex.npserver.databridge.rptdatamodel.DatabridgerptDbprocessor" },
			{ "databridgerpt:下载数据桥报表提取", "com.callebex.npserver.databridge.rptdatamodel.DatabridgerptDbprocessor" },
			{ "SYS:移除在线站点", "com.callebex.npserver.online.HumanRemoveSiteDbprocess" },
			{ "tp:通用取序号", "com.callebex.tpexp.tpserver.server.GensequenceDbprocessor" },
			{ "tp:填写完整树", "com.callebex.tpexp.tpserver.server.FilltreeDbprocessor" },
			{ "tp:由上级分类代码查询", "com.callebex.tpexp.tpserver.server.QueryclassDbprocessor" },
			{ "tp:保存总单细单", "com.callebex.tpexp.tpserver.server.SaveMdDbprocessor" },
			{ "tp:保存单表", "com.callebex.tpexp.tpserver.server.SavesingtableDbprocessor" },
			{ "Smart:LoginLincensechecker", "com.callebex.tpexp.tpserver.server.LoginLincenseDbprocess" },
			{ "Smart:查询系统选项", "com.callebex.tpexp.tpserver.server.SysddlDbprocess" },
			{ "tp:查询带索引缓存", "com.callebex.tpexp.tpserver.dbcache.DbcacheDbprocessor" },
			{ "tp:重建带索引缓存", "com.callebex.tpexp.tpserver.dbcache.DbcachebuildDbprocessor" },
			{ "tp:查询服务器动作参数表", "com.callebex.tpexp.tpserver.transcation.GetactionparamDbprocessor" },
			{ "tp:查询所有服务器动作", "com.callebex.tpexp.tpserver.transcation.ListactionDbprocessor" },
			{ "tp:查询所有服务器动作触发表", "com.callebex.tpexp.tpserver.transcation.ListactiontriggerDbprocessor" },
			{ "tp:查询所有服务器缓存", "com.callebex.tpexp.tpserver.transcation.ListdbcacheDbprocessor" },
			{ "tp:登记新的服务器动作", "com.callebex.tpexp.tpserver.transcation.NewactionDbprocessor" },
			{ "tp:保存服务器缓存列表", "com.callebex.tpexp.tpserver.transcation.SavedbcachelistDbprocessor" },
			{ "tp:保存服务器动作触发表", "com.callebex.tpexp.tpserver.transcation.SavetriggertableDbprocessor" },
			{ "tp:重新生成服务器缓存数据", "com.callebex.tpexp.tpserver.transcation.CreatedbcachedataDbprocessor" },
			{ "Smart:在线授权", "com.callebex.tpexp.tpserver.pms.reglicense.RegLicenseDbprocess" },
			{ "ADMIN:在线升级", "com.callebex.tpexp.tpserver.pms.release.CheckReleaseProcessor" },
			{ "tfn:重启应用服务器", "com.callebex.tpexp.tpserver.restartserver.RestartTomcat" }, };

	/**
	 * Filters are consulted in the order they were added.
	 */
	Vector<IServertreateFilter> filters = new Vector<IServertreateFilter>();
	/**
	 * Null until registerProcessors runs, and null again after release. Maps each command to its
	 * processors in table order.
	 */
	HashMap<String, Vector<RequestProcessIF>> processors = null;
	/**
	 * Maps a class name to its single instance. Insertion order follows the table, and release
	 * walks the instances in that order.
	 */
	LinkedHashMap<String, RequestProcessIF> instances = new LinkedHashMap<String, RequestProcessIF>();

	private Server() {
	}

	public static Server getInstance() {
		return instance;
	}

	public void addTreatefilter(IServertreateFilter filter) {
		filters.add(filter);
	}

	/**
	 * 当前线程处理的请求的用户
	 */
	public TUserinfo getCurrentuser() {
		ServerContext ctx = ServerContext.getServercontext();
		return ctx == null ? null : ctx.getUserinfo();
	}

	/**
	 * 按登记表建立处理器
	 */
	public synchronized void registerProcessors() {
		if (processors != null)
			return;
		processors = new HashMap<String, Vector<RequestProcessIF>>();
		// Example: the three np:大数据量查询 rows name one class, so the first row creates the instance
		// and the next two find it in instances and add the same object under their own commands.
		for (String[] row : processortable) {
			RequestProcessIF p = instances.get(row[1]);
			if (p == null) {
				try {
					p = (RequestProcessIF) Class.forName(row[1]).getDeclaredConstructor().newInstance();
				} catch (Throwable e) {
					// If a class cannot be loaded or built, only this row is skipped. Nothing goes
					// into instances, so a later row naming the same class tries again, and other
					// commands still register.
					logger.error("不能建立处理器" + row[1], e);
					continue;
				}
				instances.put(row[1], p);
			}
			Vector<RequestProcessIF> v = processors.get(row[0]);
			if (v == null) {
				v = new Vector<RequestProcessIF>();
				processors.put(row[0], v);
			}
			v.add(p);
		}
	}

	/**
	 * 处理一个请求,返回应答;出错时应答为"-ERROR:..."
	 */
	public ServerResponse treate(TUserinfo userinfo, ClientRequest req) {
		// Returns at once while processors is non-null, but the method is synchronized, so each
		// request briefly takes the lock.
		registerProcessors();
		String command = req.getCommand();
		ServerResponse resp = new ServerResponse();
		ServerContext ctx = new ServerContext(command);
		ctx.setUserinfo(userinfo);
		// Registered before filters and processors run, because getCurrentuser and getConnection
		// read it from the thread. The finally block removes it on every exit, including the early
		// returns.
		ServerContext.regServercontext(ctx);
		try {
			for (IServertreateFilter f : filters) {
				// Any nonzero beforeTreate result ends here with the response as it stands: the
				// remaining filters, treate, processors and afterTreate are all skipped.
				if (f.beforeTreate(userinfo, req, resp) != 0)
					return resp;
			}
			// Filter treate results: -1 means not handled, so the next filter is tried. 0 means
			// handled, so processors are skipped but afterTreate still runs. Any other value
			// returns at once without afterTreate. With no filters, treated stays -1 and the
			// processors run.
			int treated = -1;
			for (IServertreateFilter f : filters) {
				treated = f.treate(userinfo, req, resp);
				if (treated != -1)
					break;
			}
			if (treated != -1 && treated != 0)
				return resp;
			if (treated == -1) {
				boolean processed = false;
				Vector<RequestProcessIF> v = processors.get(command);
				// Processors are tried in table order and the loop stops at the first PROCESSED.
				// For an unregistered command v is null and the loop body never runs.
				for (int i = 0; v != null && i < v.size() && !processed; i++) {
					processed = v.get(i).process(userinfo, req, resp) == RequestProcessIF.PROCESSED;
				}
				// The error is added only when nothing returned PROCESSED and the response is
				// still empty, so a processor that writes output but returns NOTPROCESS keeps that
				// output.
				if (!processed && resp.getCommandcount() == 0) {
					resp.addCommand(new StringCommand("-ERROR:不能处理的命令" + command));
				}
			}
			for (IServertreateFilter f : filters) {
				// A nonzero afterTreate result skips the later filters' afterTreate and leaves the
				// response as is.
				if (f.afterTreate(userinfo, req, resp) != 0)
					break;
			}
		} catch (Throwable e) {
			logger.error(command, e);
			String msg = e.getMessage();
			// Output already written by filters or processors is discarded, so the client gets one
			// error command. Example: "-ERROR:no rights" is kept as is, "timeout" becomes
			// "-ERROR:timeout", and a null message becomes "-ERROR:null".
			resp.clearcmdtables();
			resp.addCommand(new StringCommand(msg != null && msg.startsWith("-ERROR:") ? msg : "-ERROR:" + msg));
		} finally {
			ServerContext.releaseServercontext();
		}
		return resp;
	}

	/**
	 * 长事务:请求在后台处理,消息和结果登记在TransactionManager,客户端用npserver:querytransaction查询
	 * 
	 * @return 事务号
	 */
	public int treateTransaction(final TUserinfo userinfo, final ClientRequest req) {
		// The id is allotted and stored in the request context before the thread starts, so
		// processors on the background thread can read it as transactionid.
		final TransactionManager tm = TransactionManager.getInstance();
		final int transactionid = tm.allowTransactionid();
		req.setContextvalue("transactionid", String.valueOf(transactionid));
		tm.appendMessage(transactionid, "开始处理" + req.getCommand());
		Thread t = new Thread(new Runnable() {
			public void run() {
				// treate registers and removes its own ServerContext on this new thread, apart
				// from the caller's thread.
				ServerResponse resp = treate(userinfo, req);
				tm.appendMessage(transactionid, "处理结束");
				tm.setFinished(transactionid, resp);
			}
		}, "transaction" + transactionid);
		// As a daemon thread it does not keep the JVM alive, so a transaction still running at JVM
		// exit is cut off.
		t.setDaemon(true);
		t.start();
		// The id is returned while the thread may still be running; TransactionManager gets the
		// response only through setFinished at the end of run.
		return transactionid;
	}

	/**
	 * 服务器停止:执行DefaultNPParam.servershutdowncalls,释放各处理器
	 */
	public synchronized void release() {
		// Shutdown callbacks run first, and a failing callback is logged without stopping the
		// rest. The list is then cleared, so a second release does not run them again.
		for (Runnable r : DefaultNPParam.servershutdowncalls) {
			try {
				r.run();
			} catch (Throwable e) {
				logger.error("error", e);
			}
		}
		DefaultNPParam.servershutdowncalls.clear();
		for (RequestProcessIF p : instances.values()) {
			try {
				p.release();
			} catch (Throwable e) {
				logger.error("error", e);
			}
		}
		// With processors null, the next treate call rebuilds every processor from processortable.
		instances.clear();
		processors = null;
	}
}
