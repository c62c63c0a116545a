/*
 * Adds and checks a request token. addToken stores the current millisecond time as a string under
 * timestamp and its MD5Helper.MD5 hash under token. verifyToken accepts a JSON object only when
 * both are present and the hash recomputes equal.
 */
package com.callebex.tpexp.tpserver.pms.util;

import com.alibaba.fastjson.JSONObject;
import com.callebex.np.utils.MD5Helper;

/**
 * webservice请求的token: timestamp和它的MD5
 */
public class TokenHelper {
	public static String timeKey = "timestamp";
	public static String tokenKey = "token";

	public static JSONObject addToken(JSONObject json) {
		String ts = String.valueOf(System.currentTimeMillis());
		json.put(timeKey, ts);
		json.put(tokenKey, MD5Helper.MD5(ts));
		return json;
	}

	public static boolean verifyToken(JSONObject json) {
		if (json == null)
			return false;
		String ts = json.getString(timeKey);
		String token = json.getString(tokenKey);
		return ts != null && token != null && token.equals(MD5Helper.MD5(ts));
	}
}
