/*
 * Describes one report query parameter and its lookup settings. From these it derives a map of
 * descriptions to field names and an icon label for the input.
 */
package com.callebex.npserver.databridge.rptdatamodel.wrap;

import com.callebex.np.image.IconFactory;

import java.util.HashMap;

import javax.swing.JLabel;

public class RptparamWrap {
	public static final String rptparamprefix="查询条件";
	public String paramname = "";
	public String paramtype = "";
	public String hovname = "";
	public String hovclassname = "";
	public String hovcolname = "";
	public String hovotherwheres="";
	public String initvalue = "";
	public String inputmethod = "";
	public String selectsql = "";
	public boolean readonly = false;
	public boolean mustflag=false;
	public RptparamWrap() {
	}

	public HashMap<String, String> getColumnmap() {
		HashMap<String, String> hm = new HashMap<String, String>();
		// Entries are separated by ":", and each is split at its first comma into key and value.
		// For example, "Name,cust_name:Code,cust_code" gives Name→cust_name and Code→cust_code;
		// entries without a comma add nothing.
		String strs[] = hovcolname.split(":");
		for (int i = 0; strs != null && i < strs.length; i++) {
			// 字段间:分割，描述，字段名之间 ,分割
			String s = strs[i];

			int m = s.indexOf(",");
			if (m >= 0) {
				hm.put(s.substring(0, m), s.substring(m+1));
			} else {
				m=3;
			}
		}
		return hm;
	}

	public JLabel createHovlabel() {
		// A label is returned when a lookup class is set or the type is "date"; otherwise the
		// result is null, so callers must check it.
		if (hovclassname != null && hovclassname.length() > 0) {
			JLabel hovlabel = new JLabel(IconFactory.iccalendar16);
			hovlabel.setOpaque(true);
			return hovlabel;
		}
		if (paramtype.equals("date")) {
			JLabel hovlabel = new JLabel(IconFactory.iccalendar16);
			hovlabel.setOpaque(true);
			return hovlabel;
		}
		return null;
	}
}
