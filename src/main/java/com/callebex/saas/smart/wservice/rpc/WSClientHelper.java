/*
 * Sends a JSON call to the web-service endpoint over HTTP POST and returns the raw response text.
 * getRequestFullJSON wraps the caller's parameters into one object that holds the method name and
 * the parameters. That object is written as a single line in the shared charset, and the response
 * is read back in the same charset, so both ends must agree on it; the servlet side reads gbk.
 */
package com.callebex.saas.smart.wservice.rpc;

import com.alibaba.fastjson.JSONObject;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.saas.smart.wservice.srv.WServiceDefine;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Category;

public class WSClientHelper {
	static Category logger = Category.getInstance(WSClientHelper.class);

	/**
	 * Encodes the request body and decodes the response, so changing it affects both directions at
	 * once.
	 */
	public static String charsetName = "gbk";
	/**
	 * In milliseconds, and applied only as the connect timeout.
	 */
	public static int timeout = 10000;

	public static void main(String args[]) throws Exception {
		JSONObject reqjson = new JSONObject();
		String methodname = "getCities";
		reqjson.put("method", methodname);
		String wsaddr = "http://" + DefaultNPParam.debugdbip + ":8888/npserver/WService";
		System.out.println(sendRequest(wsaddr, "test", reqjson));
	}

	static public String sendRequest(String urlstr, String methodname, JSONObject json) throws Exception {
		URL reqUrl = new URL(urlstr);
		HttpURLConnection conn = (HttpURLConnection) reqUrl.openConnection();
		// 设定请求的方法为"POST"，默认是GET
		conn.setRequestMethod("POST");
		// Must be set before getOutputStream is called; otherwise HttpURLConnection refuses to
		// hand out a body stream.
		conn.setDoOutput(true);
		// 连接超时时间
		conn.setConnectTimeout(timeout);
		// 通过连接对象获取一个输出流
		OutputStream os = conn.getOutputStream();
		// 通过输出流对象将参数写入到输出流
		PrintWriter out = new PrintWriter(new OutputStreamWriter(os, charsetName));

		JSONObject fulljson = getRequestFullJSON(methodname, json);
		logger.info("开始调用webservice方法，请求完整参数JSON:  =====>>>>>>>>" + fulljson.toJSONString());
		out.println(fulljson.toJSONString());

		out.flush();
		// Closing the writer ends the request body. getInputStream then sends the request and
		// throws an IOException on an HTTP error status such as 500.
		out.close();
		InputStream in = conn.getInputStream();
		StringBuilder sb = new StringBuilder();
		String line = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(in, charsetName));
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		return sb.toString();
	}

	static public String sendRequest(String urlstr, String methodname, String inputjson) throws Exception {
		return sendRequest(urlstr, methodname, JSONObject.parseObject(inputjson));
	}

	public static JSONObject getRequestFullJSON(String methodname, JSONObject json) {
		JSONObject fulljson = new JSONObject();
		fulljson.put(WServiceDefine.reqMethodKey, methodname);
		fulljson.put(WServiceDefine.reqParamsKey, json);
		return fulljson;
	}

	public static JSONObject getRequestFullJSON(String methodname, String strjson) {
		JSONObject fulljson = new JSONObject();
		fulljson.put(WServiceDefine.reqMethodKey, methodname);
		fulljson.put(WServiceDefine.reqParamsKey, JSONObject.parseObject(strjson));
		return fulljson;
	}

}
