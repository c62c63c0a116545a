/*
 * Drives the WService servlet over real HTTP against the embedded Jetty, which start brings up
 * once for the class. It covers the GET listing, posts through WSClientHelper with and without a
 * token, raw malformed bodies, and the PmsWsStub command-line entry. Data is seeded through
 * PmsService, and every reply is parsed as JSON whose retcode is "1" on success and "-1" on
 * failure.
 */
package com.callebex.saas.smart.wservice.srv;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.server.Webapptestkit;
import com.callebex.saas.smart.wservice.rpc.WSClientHelper;
import com.callebex.tpexp.tpserver.pms.util.TokenHelper;
import com.callebex.tpexp.tpserver.pms.ws.PmsWsStub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GET /npserver/WService 列出服务, POST {"method","parameters"} 执行一个, 错误的JSON得到错误JSON
 */
public class WServiceServletTest {
	/**
	 * Must match the host, port and context path that Webapptestkit.start binds.
	 */
	static String url = "http://127.0.0.1:8888/npserver/WService";

	@BeforeClass
	public static void start() throws Exception {
		Webapptestkit.start();
	}

	/**
	 * Sends raw bytes with no content type and decodes the reply as GBK. getInputStream throws on
	 * an HTTP error status, so the error cases below rely on the servlet sending its error JSON
	 * with a success status.
	 */
	static String http(String method, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(body);
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "gbk");
		}
	}

	@Test
	public void getListsServices() throws Exception {
		String page = http("GET", null);
		// Each service name must sit on its own line after five spaces, ending in either LF or
		// CRLF.
		for (String m : new String[] { "getCities", "getCustomInfo", "activeRegCode", "listenRegcode", "getNotices", "checkRelease" })
			assertTrue(m, page.contains("     " + m + "\n") || page.contains("     " + m + "\r\n"));
	}

	@Test
	public void postRunsAServiceWithToken() throws Exception {
		// Seeds the customer that getCustomInfo later finds by its refentseqno "WS-客户1".
		PmsService.addCustom("WS-客户1", "华北客户", "11", "1101", "北京路1号");
		JSONObject in = new JSONObject();
		in.put("refentseqno", "WS-客户1");
		JSONObject ret = JSONObject.parseObject(WSClientHelper.sendRequest(url, "getCustomInfo", TokenHelper.addToken(in)));
		assertEquals("1", ret.getString("retcode"));
		assertEquals("华北客户", ret.getString("customname"));
		// 没有token: AbstractService拒绝
		ret = JSONObject.parseObject(WSClientHelper.sendRequest(url, "getCustomInfo", in.fluentRemove("token")));
		assertEquals("-1", ret.getString("retcode"));
		assertEquals(WServiceDefine.verify_token_msg, ret.getString("message"));
		// 没有的方法
		ret = JSONObject.parseObject(WSClientHelper.sendRequest(url, "noSuchMethod", TokenHelper.addToken(in)));
		assertEquals("-1", ret.getString("retcode"));
	}

	@Test
	public void badJsonGetsErrorJson() throws Exception {
		// The body is truncated JSON, so the reply message must begin with the format-error
		// prefix.
		JSONObject ret = JSONObject.parseObject(http("POST", "{method:".getBytes("gbk")));
		assertEquals("-1", ret.getString("retcode"));
		assertTrue(ret.getString("message").startsWith("请求JSON格式不正确"));
		// Well-formed JSON that has a method but no parameters is refused as well.
		ret = JSONObject.parseObject(http("POST", "{\"method\":\"getCities\"}".getBytes("gbk")));
		assertEquals("-1", ret.getString("retcode"));
		// 服务方法出错时回答它的错误, 不是"没有找到方法"
		ret = JSONObject.parseObject(http("POST", "{\"method\":\"getCities\",\"parameters\":\"x\"}".getBytes("gbk")));
		assertEquals("-1", ret.getString("retcode"));
		assertFalse(ret.getString("message"), ret.getString("message").contains("没有找到方法"));
	}

	@Test
	public void pmsWsStubMainGetsCities() throws Exception {
		PmsService.addCity("44", "广东省", "4401", "广州市");
		// PmsWsStub.main writes its JSON reply to stderr, so stderr is captured in UTF-8 and put
		// back in finally even if main throws. DefaultNPParam.debug is forced to 0 afterwards,
		// whatever main left it at.
		PrintStream old = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true, "UTF-8"));
		try {
			PmsWsStub.main(new String[0]);
		} finally {
			System.setErr(old);
			DefaultNPParam.debug = 0;
		}
		// The trimmed capture must parse as a single JSON object whose cities include the city
		// seeded at the start of the test.
		JSONObject ret = JSONObject.parseObject(buf.toString("UTF-8").trim());
		assertEquals("1", ret.getString("retcode"));
		assertTrue(ret.getJSONArray("cities").toJSONString().contains("广州市"));
	}
}
