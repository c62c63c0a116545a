/*
 * Sends one ClientRequest to the server over HTTP and returns the parsed ServerResponse. The
 * request body is deflated and the reply is inflated. sendRequest takes the auth string from the
 * current operator, so a login must set that operator before other calls can authenticate. The URL
 * is a mutable static field, so a launcher can point all later calls at another server.
 */
package com.callebex.np.utils;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * 客户端:把请求压缩后POST到服务器,读回解压的应答。
 * 请求带当前操作员登录时得到的authstring。
 */
public class SendHelper {
	/** 服务器地址,可用系统属性npserver.url设置 */
	public static String serverurl = System.getProperty("npserver.url",
			"http://127.0.0.1:8888/npserver/clientrequest.do");

	public static ServerResponse sendRequest(ClientRequest request) throws Exception {
		TUserinfo op = TUserinfo.getCurrentoperator();
		// Only an empty auth string is filled in. A request that already carries one keeps it, and
		// with no current operator the request goes out without one.
		if (request.getAuthstring().length() == 0 && op != null)
			request.setAuthstring(op.getAuthstring());
		HttpURLConnection con = (HttpURLConnection) new URL(serverurl).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "octet-stream");
			DeflaterOutputStream out = new DeflaterOutputStream(new BufferedOutputStream(con.getOutputStream()));
			request.writeData(out);
			out.finish();
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("服务器错误:" + con.getResponseCode() + " " + con.getResponseMessage());
			InputStream in = new InflaterInputStream(new BufferedInputStream(con.getInputStream()));
			try {
				ServerResponse resp = new ServerResponse();
				resp.readData(in);
				return resp;
			} finally {
				in.close();
			}
		} finally {
			con.disconnect();
		}
	}
}
