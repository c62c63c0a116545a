/*
 * Seeds the database with a test operator, two small tables and their display names, then starts
 * the local web app and logs the designer in with that operator. The remaining helpers drive Swing
 * from test code. The edt methods run work on the event thread and wait for it, find and button
 * locate controls, and click runs a button synchronously. clickLater only queues the click, so a
 * modal dialog cannot block the test thread, and waitWindow then polls until that dialog shows.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import static com.callebex.npserver.server.Webapptestkit.sql;
import static org.junit.Assert.assertNotNull;

import com.callebex.np.utils.MD5Helper;
import com.callebex.npserver.server.Webapptestkit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * 测试用:启动本机的应用(Webapptestkit),
 * 测试数据(管理员dbrtest_admin,表dbrtest_goods/dbrtest_sale),以及操作Swing界面的小工具。
 */
public class Designertestkit {
	/** 启动服务器,准备数据,用设计器的登录登录 */
	public static void start() throws Exception {
		// The operator row is deleted before it is inserted, so rerunning start does not produce a
		// duplicate operator.
		sql("delete from np_op where operatorid=?", "dbrtest_admin");
		// The stored password is the MD5 of "d1", which is the same plain text passed to login at
		// the end.
		sql("insert into np_op values(?,?,?,?,?)", "dbrtest_admin", "数据桥测试", MD5Helper.MD5("d1"), "1", 990002);
		sql("create table if not exists dbrtest_goods(goodsid numeric(10) primary key,goodsname varchar(40))");
		sql("create table if not exists dbrtest_sale(saleid numeric(10) primary key,goodsid numeric(10),qty numeric(10,2),price numeric(10,2),saledate date)");
		// Tables are created only if missing and are then emptied, so every run starts from the
		// same rows.
		sql("delete from dbrtest_goods");
		sql("delete from dbrtest_sale");
		String[] names = { "苹果", "香蕉", "橙子" };
		// Goods ids are 1-based, so ids 1, 2 and 3 map to the three names in order.
		for (int i = 0; i < names.length; i++)
			sql("insert into dbrtest_goods values(?,?)", i + 1, names[i]);
		// Each row holds goodsid, qty, price and date, and the loop assigns sale ids 1 to 5; the
		// last row falls in a different year from the others.
		Object[][] sales = { { 1, 2, 5, "2024-01-05" }, { 1, 3, 5, "2024-02-01" }, { 2, 1, 3, "2024-02-03" },
				{ 3, 4, 2, "2024-02-04" }, { 3, 9, 2, "2023-12-30" } };
		for (int i = 0; i < sales.length; i++)
			sql("insert into dbrtest_sale values(?,?,?,?,to_date(?,'yyyy-mm-dd'))", i + 1, sales[i][0], sales[i][1],
					sales[i][2], sales[i][3]);
		// Table names here are lowercase while column keys below are uppercase, and each delete
		// pattern matches its own casing.
		sql("delete from sys_table_cn where tablename like ?", "dbrtest%");
		sql("insert into sys_table_cn(tablename,cnname) values(?,?)", "dbrtest_goods", "测试商品");
		sql("insert into sys_table_cn(tablename,cnname) values(?,?)", "dbrtest_sale", "测试销售");
		sql("delete from sys_column_cn where tablename like ?", "DBRTEST%");
		sql("insert into sys_column_cn values(?,?,?)", "DBRTEST_SALE", "QTY", "数量");
		// The server starts only after the data is in place, and login comes last, once both the
		// operator and the server exist.
		Webapptestkit.start();
		DatabridgeRptMain.login("dbrtest_admin", "d1");
	}

	// ---------------- Swing ----------------
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * invokeAndWait's Runnable can neither return a value nor throw checked exceptions, so the
	 * result and any exception leave through one-element arrays, and the exception is rethrown on
	 * the caller's thread. This must not be called from the event thread, because invokeAndWait
	 * throws an Error there.
	 */
	static <T> T edt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] e = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception ex) {
				e[0] = ex;
			}
		});
		if (e[0] != null)
			throw e[0];
		return (T) r[0];
	}

	/** 深度优先找第一个符合的控件 */
	static <T extends Component> T find(Container c, Class<T> cls, Predicate<T> p) {
		// Each child is tested before its descendants, so a matching outer control wins over
		// matching inner ones, and null comes back when nothing matches.
		for (Component child : c.getComponents()) {
			if (cls.isInstance(child) && p.test(cls.cast(child)))
				return cls.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, cls, p);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String text) {
		AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
		// When no button has this exact text, the test fails with the text as its message.
		assertNotNull(text, b);
		return b;
	}

	/** 点击按钮并等它做完 */
	static void click(Container c, String text) throws Exception {
		AbstractButton b = button(c, text);
		// doClick(0) presses the button with no visible delay, and because it runs through
		// invokeAndWait, its listeners have finished by the time click returns.
		edt(() -> b.doClick(0));
	}

	/** 点击会打开模式对话框的按钮:不等 */
	static void clickLater(Container c, String text) {
		AbstractButton b = button(c, text);
		// invokeLater returns at once, so the test thread stays free while the modal dialog blocks
		// the event thread; follow this with waitWindow.
		SwingUtilities.invokeLater(() -> b.doClick(0));
	}

	/** 等到出现符合的可见窗口 */
	static <T extends Window> T waitWindow(Class<T> cls, Predicate<T> p) throws Exception {
		// 600 polls at 50 ms each give about 30 seconds before the test fails.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				// isShowing skips hidden windows that Window.getWindows still lists.
				if (cls.isInstance(w) && w.isShowing() && p.test(cls.cast(w)))
					return cls.cast(w);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("没有出现窗口" + cls.getSimpleName());
	}
}
