/*
 * Shared constants for the request and response JSON keys and result codes, plus helpers that
 * build reply strings. For example, getErrorJson("x") yields an object with retcode "-1" and
 * message "x".
 */
package com.callebex.saas.smart.wservice.srv;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class WServiceDefine {

	/**
	 * Must match the keys the servlet checks; a request missing either key is rejected as
	 * malformed.
	 */
	public static String reqMethodKey = "method";
	public static String reqParamsKey = "parameters";
	public static String retCodeKey = "retcode";
	public static String retMsgKey = "message";

	public static String successCode = "1";
	public static String errorCode = "-1";

	public static String verify_token_msg = "校验失败";
	
	public static String WServiceServletPattern = "WService";

	public static String defaultWSListClassName = "com.callebex.saas.smart.wservice.srv.WSList";
	
	public static Map<String,Object> listMap = new HashMap<String,Object>();

	public static String getErrorJson(Exception se) {
		JSONObject json = new JSONObject();
		json.put(retCodeKey, errorCode);
		json.put(retMsgKey, se.getMessage());
		return json.toJSONString();
	}

	public static String getErrorJson(String msg) {
		JSONObject json = new JSONObject();
		json.put(retCodeKey, errorCode);
		json.put(retMsgKey, msg);
		return json.toJSONString();
	}

	public static String getSuccessJson(JSONObject json) {
		// Adds retcode "1" to the caller's own object, so the passed JSON is modified as well as
		// serialized.
		json.put(retCodeKey, successCode);
		return json.toJSONString();
	}

}
