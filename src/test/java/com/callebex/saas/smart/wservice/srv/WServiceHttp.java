package com.callebex.saas.smart.wservice.srv;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.net.InetSocketAddress;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 测试用: 在本机 127.0.0.1:8888/npserver/WService 上跑本项目的WServiceServlet(serverconfig.properties的PMSURL指向本机),
 * 端口已被占用时(应用已在运行)用已有的。
 */
public class WServiceHttp {
	static HttpServer server;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
		} catch (BindException e) {
			return;
		}
		WServiceServlet servlet = new WServiceServlet();
		server.createContext("/npserver/WService", ex -> {
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				String[] type = { "text/html" };
				HttpServletRequest req = request(ex.getRequestBody());
				HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(WServiceHttp.class.getClassLoader(),
						new Class[] { HttpServletResponse.class }, (p, m, a) -> {
							if (m.getName().equals("setContentType"))
								type[0] = (String) a[0];
							if (m.getName().equals("getWriter"))
								return new PrintWriter(new OutputStreamWriter(body, "gbk"));
							return null;
						});
				if (ex.getRequestMethod().equals("POST"))
					servlet.doPost(req, resp);
				else
					servlet.doGet(req, resp);
				ex.getResponseHeaders().set("Content-Type", type[0]);
				ex.sendResponseHeaders(200, body.size());
				ex.getResponseBody().write(body.toByteArray());
			} catch (Exception e) {
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	static HttpServletRequest request(InputStream in) {
		return (HttpServletRequest) Proxy.newProxyInstance(WServiceHttp.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> !m.getName().equals("getInputStream") ? null
						: new ServletInputStream() {
							public int read() throws java.io.IOException {
								return in.read();
							}
							public boolean isFinished() {
								return false;
							}
							public boolean isReady() {
								return true;
							}
							public void setReadListener(ReadListener l) {
							}
						});
	}
}
