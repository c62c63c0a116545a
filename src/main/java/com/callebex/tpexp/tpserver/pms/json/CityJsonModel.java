package com.callebex.tpexp.tpserver.pms.json;

import java.util.Vector;

/**
 * 根据省份查询市区接口返回
 */
public class CityJsonModel {
	public Vector<CityModel> cities = new Vector<CityModel>();

	public class CityModel {
		public String cityid;
		public String cityname;
		public String provinceid;
		public String provincename;

	}

}
