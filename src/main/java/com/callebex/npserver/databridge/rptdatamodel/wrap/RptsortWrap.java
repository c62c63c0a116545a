/*
 * Holds an ordered list of sort entries, each a column name with a direction that defaults to
 * "asc".
 */
package com.callebex.npserver.databridge.rptdatamodel.wrap;

import java.util.Vector;

/**
 * 结果排序定义
 */
public class RptsortWrap {

	public Vector<Sortinfo> sortinfos = new Vector<Sortinfo>();

	public static class Sortinfo {
		public String colname = "";
		public String ascdesc = "asc";

		public Sortinfo() {
		}
	}

	public RptsortWrap() {
	}
}
