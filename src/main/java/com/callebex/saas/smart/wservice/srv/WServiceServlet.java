package com.callebex.saas.smart.wservice.srv;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class WServiceServlet extends HttpServlet {

	Category logger = Category.getInstance(WServiceServlet.class);

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * Writes the list of available service methods.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		response.setContentType("text/json;charset=gbk");
		PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		out.println("<HTML>");
		out.println("  <HEAD><TITLE>服务列表</TITLE></HEAD>");
		out.println("  <BODY>");

		Vector<String> srvList = ServiceExecutor.getSrvList();
		if (srvList.size() == 0) {
			out.println("暂无服务");
		}
		out.println("   <ul>");
		for (int i = 0; i < srvList.size(); i++) {
			out.println("    <li>");
			String srv = srvList.get(i);
			out.println("     " + srv);
			out.println("    </li>");
		}
		out.println("   </ul>");

		out.println("  </BODY>");
		out.println("</HTML>");
		out.flush();
		out.close();
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * Reads the request JSON and invokes the requested service method.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String WSEncoding = "gbk";
		request.setCharacterEncoding(WSEncoding);
		response.setContentType("text/json;charset=gbk");
		ServletInputStream servletInputStream = request.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(servletInputStream, WSEncoding));
		String line = null;
		StringBuilder sb = new StringBuilder();
		String method = null;
		String params = null;
		JSONObject json = null;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		PrintWriter out = response.getWriter();
		try {
			String requestJson = sb.toString();
			try {
				json = JSONObject.parseObject(requestJson);
				if (!json.containsKey(WServiceDefine.reqMethodKey) || !json.containsKey(WServiceDefine.reqParamsKey)) {
					throw new Exception();
				}

				logger.info("WService 接收到请求JSON:" + requestJson);
				method = json.getString(WServiceDefine.reqMethodKey);
				params = json.getString(WServiceDefine.reqParamsKey);
			} catch (Exception e) {
				throw new Exception("请求JSON格式不正确,收到请求JSON：" + requestJson, e);
			}

			String retJson = ServiceExecutor.execute(method, params);
			out.println(retJson);
		}catch(Exception e){
			out.println(WServiceDefine.getErrorJson(e.getMessage()));
			logger.error("WService 处理请求异常：",e);
		}catch(Error e){
			out.println(WServiceDefine.getErrorJson(e.getMessage()));
			logger.error("WService 处理请求异常：",e);
		} finally {
			if(out!=null){
				out.flush();
				out.close();
			}
			if(br!=null){
				br.close();
			}
		}
	}

}
