/*
 * A manual desktop harness. main applies a skin look-and-feel and sets debug flags. test2 then
 * builds a Pivottablemodel with three row fields and two data fields and loads up to 1000 rows
 * from the default connection pool. It runs PivottableCreator.calc and shows the result in a
 * Pivottable inside a 1024x768 JFrame. Closing the window frees both the view and the creator.
 */
package com.callebex.npserver.rptcenter.pivottable;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.util.SelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.dbcp.DBConnectPoolFactory;
import com.callebex.npserver.rptcenter.pivottable.model.Pivottablemodel;
import com.callebex.npserver.rptcenter.wrap.RptstyleWrap;
import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;
import com.l2fprod.util.OS;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class Pivottabletest {
	static String skinName = "roueBluethemepack";

	/**
	 * The theme pack is loaded relative to the working directory. Any failure in the first block
	 * is ignored and the default look-and-feel remains.
	 */
	static void applySkin() {
		String lafClassName = "com.l2fprod.gui.plaf.skin.SkinLookAndFeel";
		try {
			URL url = new URL("file:skin\\" + skinName + "\\skinlf-themepack.xml");
			SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack("skin/" + skinName + ".zip"));
			UIManager.setLookAndFeel(lafClassName);
		} catch (Exception e) {}
		try {
			// The decoration setters are called through reflection, and only when OS reports Java
			// 1.4 or later; reflection errors are printed.
			if (OS.isOneDotFourOrMore()) {
				JFrame.class.getMethod("setDefaultLookAndFeelDecorated", new Class[]{boolean.class})
						.invoke(null, new Object[]{Boolean.TRUE});
				JDialog.class.getMethod("setDefaultLookAndFeelDecorated", new Class[]{boolean.class})
						.invoke(null, new Object[]{Boolean.TRUE});
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The connection is closed in finally even when the select fails, and errors while closing are
	 * ignored.
	 */
	DBTableModel queryData() {
		Connection con = null;
		try {
			// 调试:直接取设置(WEB-INF/serverconfig.properties)的缺省连接池。
			// rownum<=1000 caps the result at 1000 rows. Any exception yields null.
			con = DBConnectPoolFactory.getInstance().getConnection();
			return new SelectHelper(
					"select goodsid,goodsname,goodstype,clerkname,goodsqty,receivemoney from resa_sa_dtl_v where rownum<=1000"
			).executeSelect(con, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void test2() {
		try {
			Pivottablemodel p = new Pivottablemodel();
			{
				PivotcolumnWrap c = new PivotcolumnWrap("goodsid");
				c.title = "goodsid";
				c.sortcolname = "goodsid";
				c.colwidth = 200;
				c.alignment = SwingConstants.LEFT;
				c.calcsum = true;
				c.calccount = true;
				c.calcmax = true;
				c.calcmin = true;
				c.calcavg = true;
			}
			{
				PivotcolumnWrap c = new PivotcolumnWrap("goodsname");
				c.title = "goods名";
				c.sortcolname = "goodsname";
				c.colwidth = 200;
				c.alignment = SwingConstants.LEFT;
				c.calcsum = true;
				c.calccount = true;
				c.calcmax = true;
				c.calcmin = true;
				c.calcavg = true;
				p.arearows.add(c);
			}
			{
				PivotcolumnWrap c = new PivotcolumnWrap("goodstype");
				c.title = "规格";
				c.sortcolname = "goodstype";
				c.colwidth = 200;
				c.alignment = SwingConstants.LEFT;
				c.calcsum = true;
				c.calccount = true;
				c.calcmax = true;
				c.calcmin = true;
				c.calcavg = true;
				p.arearows.add(c);
			}
			{
				PivotcolumnWrap c = new PivotcolumnWrap("clerkname");
				c.title = "营业员";
				c.sortcolname = "clerkname";
				c.colwidth = 200;
				c.alignment = SwingConstants.LEFT;
				c.calcsum = true;
				c.calccount = true;
				c.calcmax = true;
				c.calcmin = true;
				c.calcavg = true;
				p.arearows.add(c);
			}
			{
				PivotcolumnWrap c = new PivotcolumnWrap("goodsqty");
				c.title = "数量";
				c.colwidth = 60;
				c.alignment = SwingConstants.RIGHT;
				c.format = "#.##";
				p.datacols.add(c);
			}
			{
				PivotcolumnWrap c = new PivotcolumnWrap("receivemoney");
				c.title = "金额";
				c.colwidth = 60;
				c.alignment = SwingConstants.RIGHT;
				c.format = "0.00";
				p.datacols.add(c);
			}
			//行列都加上模型设置的参数
			for (PivotcolumnWrap col : p.arearows) {
				col.tablegroupsumrowheight = p.tablegroupsumrowheight;
				col.rowheight = p.tablerowheight;

			}
			//数据集
			DBTableModel dm = queryData();
			HashMap param = new HashMap();
			p.setOrgdm(param, dm);
			//数据处理类
			PivottableCreator pc = new PivottableCreator(p);
			// calc must run before the Pivottable is built so the view receives populated trees.
			pc.calc();
			Pivottable rf = new Pivottable(pc);

			RptstyleWrap rfm = new RptstyleWrap();
			JFrame frm = new JFrame("pivotetable");
			Container ct = frm.getContentPane();
			ct.setLayout(new BorderLayout());
			ct.add(rf, BorderLayout.CENTER);
			// DISPOSE_ON_CLOSE matters here because Swing delivers windowClosed only after the
			// frame is disposed, and that is when the cleanup below runs.
			frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frm.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					rf.freeMemory();
					pc.freeMemory();//删除临时文件夹
				}
			});
			frm.setPreferredSize(new Dimension(1024, 768));
			frm.pack();
			frm.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		applySkin();
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		Pivottabletest t = new Pivottabletest();
		t.test2();

	}
}
