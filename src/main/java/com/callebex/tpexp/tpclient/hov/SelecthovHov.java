/*
 * A lookup listing every HOV name with its class name, sorted by name.
 */
package com.callebex.tpexp.tpclient.hov;

import com.callebex.np.gui.control.CHovBase;

/**
 * 选择HOV:返回hovname(HOV名),classname(HOV类名)
 */
public class SelecthovHov extends CHovBase {

	public SelecthovHov() {
		// The column order in the select matches the columns array below.
		sql = "select hovname,classname from t_hov order by hovname";
		columns = new String[] { "hovname", "classname" };
	}
}
