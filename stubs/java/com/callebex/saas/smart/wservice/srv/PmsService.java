package com.callebex.saas.smart.wservice.srv;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 替身(stand-in): 厂商PMS运维平台的服务。它是授权服务器, 所以激活注册码(activeRegCode)、
 * 生成历史客户激活码(genHscustomRegcode)、取SK/WEP(getSKAndWEP)一律拒绝, 不发任何授权。
 * 其余服务用它持有的数据(城市、客户、注册码、通知、升级包清单; 用add*方法填入)做实际的查询和登记。
 */
public class PmsService extends AbstractService {
	static final List<JSONObject> cities = new ArrayList<JSONObject>();
	static final Map<String, JSONObject> customs = new HashMap<String, JSONObject>();
	/** 注册码(大写) → {customid, status(1在用/0已注销), listentime, version, releaseresult} */
	static final Map<String, JSONObject> regcodes = new LinkedHashMap<String, JSONObject>();
	/** {notice, regcode(null=所有客户), sent(已发给的注册码)} */
	static final List<Object[]> notices = new ArrayList<Object[]>();
	/** {versionnum, isfullrelease}, 按发布先后 */
	static final List<JSONObject> releases = new ArrayList<JSONObject>();

	final String method;

	public PmsService(String method) {
		this.method = method;
	}

	public static synchronized void addCity(String provinceid, String provincename, String cityid, String cityname) {
		JSONObject c = new JSONObject();
		c.put("provinceid", provinceid);
		c.put("provincename", provincename);
		c.put("cityid", cityid);
		c.put("cityname", cityname);
		cities.add(c);
	}

	public static synchronized void addCustom(String refentseqno, String customname, String provinceid, String cityid, String address) {
		JSONObject c = new JSONObject();
		c.put("customname", customname);
		c.put("provinceid", provinceid);
		c.put("cityid", cityid);
		c.put("address", address);
		customs.put(refentseqno, c);
	}

	/** 已发给客户customid并在用的注册码 */
	public static synchronized void addRegcode(String regcode, String customid) {
		JSONObject r = new JSONObject();
		r.put("customid", customid);
		r.put("status", "1");
		regcodes.put(regcode.toUpperCase(), r);
	}

	/** 注册码的登记信息(副本), 没有时null */
	public static synchronized JSONObject getRegcode(String regcode) {
		JSONObject r = regcodes.get(regcode.toUpperCase());
		return r == null ? null : (JSONObject) r.clone();
	}

	/** 通知: title, senddate, importance, sender, filegroupid, summary, html/css(base64), imgs/files[{attachname, attachfile(base64)}]; regcode为null时发给所有客户 */
	public static synchronized void addNotice(JSONObject notice, String regcode) {
		notices.add(new Object[] { notice, regcode == null ? null : regcode.toUpperCase(), new HashSet<String>() });
	}

	public static synchronized void addRelease(String versionnum, String isfullrelease) {
		JSONObject r = new JSONObject();
		r.put("versionnum", versionnum);
		r.put("isfullrelease", isfullrelease);
		releases.add(r);
	}

	@Override
	public String process(String inputjson) {
		JSONObject in = JSONObject.parseObject(inputjson);
		synchronized (PmsService.class) {
			// In this stub these three methods return an error whatever the input and grant
			// nothing.
			if (method.equals("activeRegCode") || method.equals("genHscustomRegcode") || method.equals("getSKAndWEP"))
				return getErrorJson("授权服务器拒绝:不发放授权");
			if (method.equals("getCities")) {
				JSONObject ret = new JSONObject();
				ret.put("cities", new JSONArray(new ArrayList<Object>(cities)));
				return getSuccessJson(ret);
			}
			if (method.equals("getCustomInfo")) {
				JSONObject c = customs.get(in.getString("refentseqno"));
				if (c == null)
					return getErrorJson("没有这个客户:" + in.getString("refentseqno"));
				return getSuccessJson((JSONObject) c.clone());
			}
			String regcode = in.getString("regcode");
			JSONObject reg = regcode == null ? null : regcodes.get(regcode.toUpperCase());
			if (reg == null)
				return getErrorJson("注册码不存在:" + regcode);
			regcode = regcode.toUpperCase();
			if (method.equals("inactiveRegCode")) {
				if (!"1".equals(reg.getString("status")))
					return getErrorJson("注册码已经注销:" + regcode);
				reg.put("status", "0");
				return getSuccessJson(new JSONObject());
			}
			if (method.equals("listenRegcode")) {
				reg.put("listentime", String.valueOf(System.currentTimeMillis()));
				JSONObject ret = new JSONObject();
				ret.put("status", reg.getString("status"));
				return getSuccessJson(ret);
			}
			if (method.equals("getNotices")) {
				JSONArray arr = new JSONArray();
				for (Object[] n : notices) {
					@SuppressWarnings("unchecked")
					Set<String> sent = (Set<String>) n[2];
					// Set.add sends each notice to a given registration code at most once, so a
					// second getNotices call with that code leaves the notice out.
					if ((n[1] == null || n[1].equals(regcode)) && sent.add(regcode))
						arr.add(n[0]);
				}
				JSONObject ret = new JSONObject();
				ret.put("notices", arr);
				return getSuccessJson(ret);
			}
			if (method.equals("checkRelease")) {
				JSONObject ret = new JSONObject();
				JSONObject last = releases.isEmpty() ? null : releases.get(releases.size() - 1);
				String version = in.getString("version");
				// A request without a version gets the latest release whenever one exists.
				if (last == null || (version != null && compareVersion(last.getString("versionnum"), version) <= 0)) {
					ret.put("isrelease", "0");
				} else {
					ret.put("isrelease", "1");
					ret.put("versionnum", last.getString("versionnum"));
					ret.put("isfullrelease", last.getString("isfullrelease"));
				}
				return getSuccessJson(ret);
			}
			if (method.equals("resultRelease")) {
				reg.put("releaseresult", in.getString("issuccess"));
				if ("1".equals(in.getString("issuccess")))
					reg.put("version", in.getString("newversion"));
				return getSuccessJson(new JSONObject());
			}
		}
		return getErrorJson("没有找到方法:[" + method + "]");
	}

	/** 版本号去掉.zip和_后缀, 按.分段比较, 数字段按数值 */
	static int compareVersion(String a, String b) {
		String[] x = strip(a).split("\\."), y = strip(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "", q = i < y.length ? y[i] : "";
			// For example, 1.10 against 1.9 gives 1 because 10 > 9 as numbers, and "2.0.zip"
			// against "2.0_b" strips both to 2.0 and gives 0.
			int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static String strip(String v) {
		if (v.contains(".zip"))
			v = v.substring(0, v.indexOf(".zip"));
		if (v.contains("_"))
			v = v.substring(0, v.indexOf("_"));
		return v;
	}
}
