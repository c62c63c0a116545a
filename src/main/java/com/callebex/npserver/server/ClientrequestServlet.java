/*
 * Serves every client request over HTTP POST and controls server start and stop. init marks the
 * system running, registers processors and transactions, then starts optional daemon threads and
 * timer tasks. destroy stops the tasks and threads before releasing the server and closing the
 * pools. doPost inflates the request, fills context values, authenticates and runs the security
 * check. It then routes the request to transaction handling, normal handling or an error. Every
 * path except an early return after the check ends in writeResponse.
 */
package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.online.ListenRegcodeThread;
import com.callebex.npserver.online.OnlineAuthThread;
import com.callebex.npserver.online.OnlineSiteThread;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpserver.pms.notice.NoticeRecTask;
import com.callebex.tpexp.tpserver.pms.release.CheckReleaseTask;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;

import java.io.IOException;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * /clientrequest.do:读入压缩的ClientRequest,认证用户,检查授权,交Server处理,写回压缩的ServerResponse。
 * init启动服务器的后台线程和定时任务,destroy停止服务器。
 */
public class ClientrequestServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	static Category logger = Category.getInstance(ClientrequestServlet.class);
	static final String LOGIN_COMMAND = "系统管理员登陆";

	Vector<Thread> threads = new Vector<Thread>();
	Timer timer = null;

	@Override
	public void init() throws ServletException {
		Properties settings = DBConnectPoolFactory.loadSettings();
		SqlapiFactory.defaultdb = settings.getProperty("defaultdb", SqlapiFactory.defaultdb);
		DefaultNPParam.systemrunning = true;
		Server.getInstance().registerProcessors();
		ServertranManager.loadServertranse();
		// Each background thread starts only when its setting is exactly 1.
		if ("1".equals(settings.getProperty("onlinesite")))
			startThread(new OnlineSiteThread());
		if ("1".equals(settings.getProperty("onlineauth")))
			startThread(new OnlineAuthThread());
		if ("1".equals(settings.getProperty("listenregcode")))
			startThread(new ListenRegcodeThread());
		String prodcodes = settings.getProperty("prodcode", "").trim();
		if (prodcodes.length() > 0) {
			timer = new Timer("npserver", true);
			for (String prodcode : prodcodes.split(",")) {
				timer.schedule(new CheckReleaseTask(prodcode.trim()), 0);
				// For each comma-separated product code, the release check runs once right away.
				// The notice task runs at once and then every two hours (7,200,000 ms).
				timer.schedule(new NoticeRecTask(prodcode.trim()), 0, 2 * 60 * 60 * 1000L);
			}
		}
		logger.info("npserver started, defaultdb=" + SqlapiFactory.defaultdb);
	}

	void startThread(Thread t) {
		t.setDaemon(true);
		t.start();
		threads.add(t);
	}

	@Override
	public void destroy() {
		DefaultNPParam.systemrunning = false;
		if (timer != null)
			timer.cancel();
		for (Thread t : threads)
			t.interrupt();
		threads.clear();
		Server.getInstance().release();
		DBConnectPoolFactory.getInstance().close();
		logger.info("npserver stopped");
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		ClientRequest req = new ClientRequest();
		ServerResponse resp = new ServerResponse();
		SecurityChecker checker = null;
		try {
			req.readData(new InflaterInputStream(request.getInputStream()));
			// Client-supplied localip and tomcatport values are kept; the servlet fills them in
			// only when they are absent.
			if (req.getContextvalue("localip") == null)
				req.setContextvalue("localip", request.getRemoteAddr());
			if (req.getContextvalue("tomcatport") == null)
				req.setContextvalue("tomcatport", String.valueOf(request.getLocalPort()));
			TUserinfo ui = TUserManager.authUser(req);
			String prodcode = req.getContextvalue("prodcode");
			checker = SecurityChecker.getInstance(ui == null ? "" : ui.getAccgrpid(),
					prodcode == null ? "" : prodcode);
			// A result of -1 ends the request here without writeResponse.
			if (checker.onCheckDog(req, resp, response) == -1)
				return;
			// Without a user, only the login command gets through, and every other command gets an
			// error reply.
			if (ui == null && !LOGIN_COMMAND.equals(req.getCommand())) {
				resp.addCommand(new StringCommand("-ERROR:没有登录或登录已过期,请重新登录"));
			} else if (req.getContextvalue("transactionid") != null) {
				// A request with a transaction id goes to treateTransaction and is answered at
				// once with the id it returns.
				int id = Server.getInstance().treateTransaction(ui, req);
				ServerResponse.respTranscationMessage(resp, id, "", false);
			} else {
				resp = Server.getInstance().treate(ui, req);
			}
		} catch (Exception e) {
			logger.error("error", e);
			// A fresh response replaces any partly filled one, so the client sees only the error.
			resp = new ServerResponse();
			resp.addCommand(new StringCommand("-ERROR:" + e.getMessage()));
		}
		// If the failure came before a checker existed, one with an empty group and an empty
		// product is used so the error can still be written.
		if (checker == null)
			checker = SecurityChecker.getInstance("", "");
		checker.writeResponse(response, resp);
	}
}
