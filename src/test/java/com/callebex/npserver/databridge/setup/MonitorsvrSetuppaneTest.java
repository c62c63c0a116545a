/*
 * Tests the monitor server setup UI. One test checks that a server added to the tree after bind
 * lands in the bound list; the other checks that confirming the parameter pane with every number
 * field cleared stores fixed values. Both build their components inside invokeAndWait, so the
 * assertions run only after the event thread has finished.
 */
package com.callebex.npserver.databridge.setup;

import static org.junit.Assert.*;

import com.callebex.np.gui.control.CNumberTextField;
import com.callebex.npserver.databridge.wrapper.DatabridgeMonitorSvrWrap;
import com.callebex.npserver.databridge.wrapper.DatabridgeMonitorSvrsWrap;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * 数据桥监控服务器的目录树和参数界面(README的例子)
 */
public class MonitorsvrSetuppaneTest {
	@Test
	public void serverAddedAfterBindIsKept() throws Exception {
		DatabridgeMonitorSvrsWrap servers = new DatabridgeMonitorSvrsWrap();
		DatabridgeMonitorSvrWrap svr = new DatabridgeMonitorSvrWrap();
		SwingUtilities.invokeAndWait(() -> {
			MonitorsvrMenutree tree = new MonitorsvrMenutree();
			tree.bind(servers);
			tree.addMserver(svr);
		});
		// Finding the same instance in the list shows that addMserver writes through to the object
		// passed to bind.
		assertEquals(1, servers.mservers.size());
		assertSame(svr, servers.mservers.get(0));
	}

	@Test
	public void clearedFieldsConfirmed() throws Exception {
		DatabridgeMonitorSvrWrap svr = new DatabridgeMonitorSvrWrap();
		svr.delaymicrosecond = 500;
		svr.fixtimehour = 3;
		svr.fixtimeminute = 4;
		SwingUtilities.invokeAndWait(() -> {
			MonitorsvrSetuppane pane = new MonitorsvrSetuppane(svr);
			// Only the pane's direct children are scanned, not nested containers.
			for (Component c : pane.getComponents())
				if (c instanceof CNumberTextField)
					((CNumberTextField) c).setText("");
			pane.onConfirm();
		});
		// Cleared fields confirm as a delay of 1 and an hour and minute of 0, replacing the preset
		// 500, 3 and 4.
		assertEquals("1,0,0", svr.delaymicrosecond + "," + svr.fixtimehour + "," + svr.fixtimeminute);
	}
}
