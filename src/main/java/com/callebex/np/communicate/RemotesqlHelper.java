/*
 * Client-side select that passes the SQL text, start row and row limit on to LargeselectHelper.
 */
package com.callebex.np.communicate;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.util.LargeselectHelper;

/**
 * 客户端:在服务器上执行select(通过大数据量查询命令)
 */
public class RemotesqlHelper {

	public DBTableModel doSelect(String sql, int startrow, int maxrowcount) throws Exception {
		return new LargeselectHelper().doSelect(sql, startrow, maxrowcount);
	}
}
