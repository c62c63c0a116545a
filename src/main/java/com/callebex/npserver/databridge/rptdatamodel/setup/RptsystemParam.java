/*
 * Turns the names of report system parameters into string values for one user. Date, year and
 * month come from the clock at each call, the user ID comes from the user given to the
 * constructor, and getValue matches the name exactly against the constants below.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.auth.TUserinfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RptsystemParam {
	TUserinfo user = null;

	public RptsystemParam(TUserinfo user) {
		this.user = user;
	}

	public static final String systemparamprefix = "系统参数";
	public static final String system_sysdate = "系统时间";
	public static final String system_userid = "人员ID";
	public static final String system_roleid = "角色ID";
	public static final String system_deptid = "部门ID";
	public static final String system_entryid = "核算单元ID";
	public static final String system_storageid = "保管帐ID";
	public static final String system_placepointid = "门店ID";

	public static final String system_year = "年";
	public static final String system_month = "月";
	public static final String system_useyear = "结帐年";
	public static final String system_usemonth = "结帐月";

	/**
	 * The eleven parameter names that getValue recognizes, in the order listed.
	 */
	public static final String systemparams[] = {//
	system_sysdate, //
			system_userid, //
			system_roleid, //
			system_deptid, //
			system_entryid, //
			system_storageid, //
			system_placepointid, //

			system_year, //
			system_month, //
			system_useyear, //
			system_usemonth //
	};

	public String getValue(String s) {
		SimpleDateFormat simp = null;
		Date now = null;

		String yyyyMMdd = null;
		String yyyy = null;
		String MM = null;

		// All three strings are formatted from one Calendar snapshot, so the date, year and month
		// always agree. Year has four digits, and month has two digits with a leading zero.
		simp = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		now = calendar.getTime();
		yyyyMMdd = simp.format(now);

		simp = new SimpleDateFormat("yyyy");
		now = calendar.getTime();
		yyyy = simp.format(now);

		simp = new SimpleDateFormat("MM");
		now = calendar.getTime();
		MM = simp.format(now);

		// Names must match exactly. Role, department, entry, storage and place-point IDs yield an
		// empty string; 结帐年/结帐月 are the current year and month. Any other name yields a
		// prefixed message rather than null.
		if (s.equals(system_sysdate))
			return yyyyMMdd;
		else if (s.equals(system_userid))
			return user.getOperatorid();
		else if (s.equals(system_roleid))
			return "";
		else if (s.equals(system_deptid))
			return "";
		else if (s.equals(system_entryid))
			return "";
		else if (s.equals(system_storageid))
			return "";
		else if (s.equals(system_placepointid))
			return "";
		else if (s.equals(system_year) || s.equals(system_useyear))
			return yyyy;
		else if (s.equals(system_month) || s.equals(system_usemonth))
			return MM;
		else
			return "不明系统参数:" + s;
	}
}
