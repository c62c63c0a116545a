/*
 * Drives the report-extraction designer window through Swing, against the server and database that
 * start brings up once for the class. Each test either builds a DatabridgerptdatamodelWrap or lets
 * the user create one, opens the window with open, and selects tree nodes with node to reach a
 * setup pane. It then types into tables with set, answers option and file dialogs from the test
 * thread, and simulates drag and drop through the tables' TransferHandler and DropTarget. Finally
 * it checks the model, the saved file or the shown result. The tests expect tables dbrtest_sale
 * and dbrtest_goods with fixed rows, and after each test every window is disposed.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import static com.callebex.npserver.databridge.rptdatamodel.setup.Designertestkit.*;
import static org.junit.Assert.*;

import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CNumberTextField;
import com.callebex.np.gui.control.CPlainTextField;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.npserver.databridge.datasource.Listtabledbmodel;
import com.callebex.npserver.databridge.datasource.TablecolsDbmodel;
import com.callebex.npserver.databridge.ltran.DBColumnInfo;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptparamWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptselectWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptsortWrap;
import com.callebex.npserver.databridge.setup.Lttablesdbmodel;
import com.callebex.npserver.databridge.setup.Tableforeigncoldm;
import com.callebex.npserver.databridge.wrapper.Columnassignwrap;
import com.callebex.npserver.databridge.wrapper.Dbtablewrap;

import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * 数据桥报表提取设计器的各项工作,经本机的服务器和PostgreSQL(Xvfb下)
 */
public class DatabridgeRptFrmTest {
	/**
	 * Saved report files go to a folder that is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A dialog left unanswered would block a test; the timeout ends it after 120 seconds instead.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(120);
	DatabridgeRptFrm frm;

	@BeforeClass
	public static void setUp() throws Exception {
		start();
	}

	@After
	public void tearDown() throws Exception {
		// Disposing every window, including dialogs that a failed test left open, keeps later
		// waits from matching windows of an earlier test.
		edt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		});
	}

	/** 打开设计器;file不为null时作为当前文件,保存不再询问 */
	DatabridgeRptFrm open(DatabridgerptdatamodelWrap wrap, File file) throws Exception {
		frm = edt(() -> new DatabridgeRptFrm());
		// currentFile is private, so it is set by reflection before the window is shown.
		Field f = DatabridgeRptFrm.class.getDeclaredField("currentFile");
		f.setAccessible(true);
		f.set(frm, file);
		edt(() -> {
			frm.pack();
			frm.setVisible(true);
			// When a model is given, it replaces the designer's model and bind pushes it into the
			// panes; with null the designer starts without a report.
			if (wrap != null) {
				frm.rptModel = wrap;
				frm.bind();
			}
		});
		return frm;
	}

	/** 选中树的节点(根的第i个子节点,再往下的各级序号),返回右边的设置界面 */
	Container node(int... path) throws Exception {
		return edt(() -> {
			// Selecting a node swaps the split pane's right component, which is returned; an empty
			// path selects the root.
			Rptmenutree tree = (Rptmenutree) frm.splitPane.getLeftComponent();
			TreeNode n = (TreeNode) tree.getModel().getRoot();
			for (int i : path)
				n = n.getChildAt(i);
			tree.doselectNode((Menunodebase) n);
			return (Container) frm.splitPane.getRightComponent();
		});
	}

	/** 含有某列的表格 */
	static CEditableTable table(Container c, String colname) {
		// The table is picked because its model has the column; assertNotNull reports the missing
		// column's name.
		CEditableTable t = find(c, CEditableTable.class, x -> ((DBTableModel) x.getModel()).getColumnindex(colname) >= 0);
		assertNotNull(colname, t);
		return t;
	}

	/** 像用户那样在表格里输入 */
	static void set(CEditableTable t, int row, String colname, String value) throws Exception {
		edt(() -> {
			// Any active cell edit is stopped first so it cannot overwrite the value set next; the
			// model column index is converted to the view index that setValueAt expects.
			t.stopEdit();
			t.setValueAt(value, row, t.convertColumnIndexToView(((DBTableModel) t.getModel()).getColumnindex(colname)));
		});
	}

	static int rowOf(DBTableModel m, String colname, String value) {
		for (int i = 0; i < m.getRowCount(); i++)
			if (m.getItemValue(i, colname).equalsIgnoreCase(value))
				return i;
		throw new AssertionError("没有" + value);
	}

	/** 在JOptionPane对话框里回答 */
	static String answer(Object input, Object value) throws Exception {
		JDialog d = waitWindow(JDialog.class, w -> find(w, JOptionPane.class, x -> true) != null);
		JOptionPane p = find(d, JOptionPane.class, x -> true);
		edt(() -> {
			// The input value is set before the value, because setting the value closes the
			// dialog; the message is returned for the test to check.
			if (input != null)
				p.setInputValue(input);
			p.setValue(value);
		});
		return String.valueOf(p.getMessage());
	}

	/** 在文件对话框里选文件 */
	static void chooseFile(File file) throws Exception {
		JDialog d = waitWindow(JDialog.class, w -> find(w, JFileChooser.class, x -> true) != null);
		JFileChooser fc = find(d, JFileChooser.class, x -> true);
		edt(() -> {
			fc.setSelectedFile(file);
			// approveSelection acts as the approve button and closes the chooser with the file
			// selected.
			fc.approveSelection();
		});
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		// Polls up to 600 times at 50 ms, about 30 seconds, then asserts the condition once more
		// so that a timeout fails the test.
		for (int i = 0; i < 600 && !edt(c); i++)
			Thread.sleep(50);
		assertTrue(edt(c));
	}

	/** 像用户那样把source的选中行拖放(只能复制时复制)到target的点p上(经target的DropTarget),p在target所在视口中没有表格时放不到表格上 */
	static void drop(CEditableTable source, CEditableTable target, Point p) throws Exception {
		edt(() -> {
			// Fails early when p does not hit the table inside its viewport, since a drop there
			// would not reach the table's DropTarget.
			assertSame(target, SwingUtilities.getDeepestComponentAt(target.getParent(), p.x, p.y));
			Clipboard cb = new Clipboard("t");
			TransferHandler th = source.getTransferHandler();
			// A source that offers only COPY is exported as COPY; any other source is exported as
			// MOVE.
			th.exportToClipboard(source, cb, th.getSourceActions(source) == TransferHandler.COPY ? TransferHandler.COPY : TransferHandler.MOVE);
			Transferable t = cb.getContents(null);
			dropAt(target, p, t);
		});
	}

	/** 经target的DropTarget把t放到点p上(在EDT中调用),返回放下是否成功 */
	static boolean dropAt(CEditableTable target, Point p, Transferable t) {
		// A one-element array lets the anonymous drop event hand back dropComplete's result.
		boolean[] ok = new boolean[1];
		DropTarget dt = target.getDropTarget();
		// dragEnter comes before drop so the DropTarget's listener sees the flavors first; the
		// overrides supply the flavors and the Transferable from t directly.
		dt.dragEnter(new DropTargetDragEvent(dt.getDropTargetContext(), p, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
			public DataFlavor[] getCurrentDataFlavors() {
				return t.getTransferDataFlavors();
			}
		});
		dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), p, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
			public Transferable getTransferable() {
				return t;
			}

			public DataFlavor[] getCurrentDataFlavors() {
				return t.getTransferDataFlavors();
			}

			public void dropComplete(boolean success) {
				ok[0] = success;
			}
		});
		return ok[0];
	}

	/** 视口下部的空白处 */
	static Point below(CEditableTable t) throws Exception {
		// Twenty pixels in and ten above the viewport's bottom edge, which is below the last row
		// of a short table.
		return edt(() -> new Point(20, t.getParent().getHeight() - 10));
	}

	@Test
	public void designSaveAndReopen() throws Exception {
		File file = new File(tmp.getRoot(), "销售汇总.dbrpt");
		// There is no current file, so saving later asks for one through the file chooser.
		open(null, null);
		clickLater(frm, "新建报表");
		answer("销售汇总", JOptionPane.OK_OPTION);
		// The new report appears only after the name dialog is answered, so the test waits for the
		// model.
		waitFor(() -> frm.rptModel != null);

		Container pane = node(0);
		// Two condition rows follow: a date 开始日期 and a required 最少数量, whose type stays the
		// default, number, as the reopened file shows.
		click(pane, "新增条件");
		click(pane, "新增条件");
		CEditableTable t = table(pane, "inputmethod");
		set(t, 0, "paramname", "开始日期");
		set(t, 0, "paramtype", "date");
		set(t, 1, "paramname", "最少数量");
		set(t, 1, "mustflag", "1");

		pane = node(2);
		clickLater(pane, "由表视图生成列");
		// In the table-and-column chooser, dbrtest_sale is selected, then goodsid and qty are
		// added to the column selection.
		JDialog hov = waitWindow(JDialog.class, w -> "选择表视图和列".equals(w.getTitle()));
		CEditableTable tables = table(hov, "tname");
		edt(() -> tables.setRow(rowOf((DBTableModel) tables.getModel(), "tname", "dbrtest_sale")));
		CEditableTable cols = table(hov, "cname");
		edt(() -> {
			DBTableModel m = (DBTableModel) cols.getModel();
			cols.addRowSelectionInterval(rowOf(m, "cname", "goodsid"), rowOf(m, "cname", "goodsid"));
			cols.addRowSelectionInterval(rowOf(m, "cname", "qty"), rowOf(m, "cname", "qty"));
		});
		click(hov, "确定");
		CEditableTable rt = table(pane, "calcsum");
		// The test waits for the two generated result rows before adding goodsname by hand.
		waitFor(() -> ((DBTableModel) rt.getModel()).getRowCount() == 2);
		// The third row is typed by hand, and qty is then marked for totals.
		click(pane, "新增列");
		set(rt, 2, "colname", "goodsname");
		set(rt, 2, "coltype", "varchar");
		set(rt, 1, "calcsum", "1");
		// Moving to the condition node and back shows the result columns again, with the current
		// conditions.
		node(0);
		pane = node(2);
		// 每次显示结果列时填写参数的选项只是当前的两个条件
		assertEquals(2, ((JComboBox) ((DBTableModel) rt.getModel()).getColumninfo("paramname").getEditComponent()).getItemCount());

		// Three queries are added and the first is deleted, leaving two.
		for (int q = 0; q < 3; q++)
			click(node(3), "新增查询");
		click(node(3, 0), "删除查询");
		String[] sqls = { "select goodsid,sum(qty) qty from dbrtest_sale group by goodsid",
				"select goodsid,goodsname from dbrtest_goods" };
		for (int q = 0; q < 2; q++) {
			pane = node(3, q);
			Container p = pane;
			String sql = sqls[q];
			edt(() -> {
				// Each query gets a name and its SQL; the editable JTextArea is the SQL editor.
				find(p, CPlainTextField.class, x -> true).setText("查询" + sql.length());
				find(p, JTextArea.class, x -> x.isEditable()).setText(sql);
			});
			// The assignments map ${goodsid} and the query's other column onto result rows 0 and 1
			// for the first query, and 0 and 2 for the second; the second query marks goodsid as
			// the relate column.
			CEditableTable at = table(pane, "relatecol");
			set(at, 0, "selectcolname", "${goodsid}");
			set(at, q == 0 ? 1 : 2, "selectcolname", q == 0 ? "${qty}" : "${goodsname}");
			if (q == 1)
				set(at, 0, "relatecol", "1");
			click(pane, "查询结果新增");
		}

		pane = node(4);
		RptsortsetupPane sp = (RptsortsetupPane) pane;
		edt(() -> {
			// The sort pane's model is edited directly: QTY descending.
			DBTableModel m = sp.getDbmodel();
			m.appendRow();
			m.setItemValue(0, "colname", "QTY");
			m.setItemValue(0, "ascdesc", "desc");
		});
		Container fp = node(5);
		// On the filter pane: keep rows on, 10 rows, filter expression QTY>1.
		edt(() -> {
			find(fp, JCheckBox.class, x -> true).setSelected(true);
			find(fp, CNumberTextField.class, x -> true).setText("10");
			find(fp, JTextArea.class, x -> true).setText("QTY>1");
		});

		clickLater(frm, "保存 F9");
		chooseFile(file);
		waitFor(() -> file.exists());

		// The saved model is kept so the wait can tell when reopening has replaced it.
		DatabridgerptdatamodelWrap saved = frm.rptModel;
		clickLater(frm, "打开本地报表");
		chooseFile(file);
		waitFor(() -> frm.rptModel != saved);
		DatabridgerptdatamodelWrap w = frm.rptModel;
		assertEquals("销售汇总", w.datamodelname);
		assertEquals("开始日期:date,最少数量:number", w.params.get(0).paramname + ":" + w.params.get(0).paramtype + ","
				+ w.params.get(1).paramname + ":" + w.params.get(1).paramtype);
		assertTrue(w.params.get(1).mustflag);
		// Generated column names are compared in upper case; the typed goodsname is expected back
		// upper-cased.
		assertEquals("GOODSID,QTY,GOODSNAME", w.columns.get(0).getColumnname().toUpperCase() + ","
				+ w.columns.get(1).getColumnname().toUpperCase() + "," + w.columns.get(2).getColumnname());
		assertTrue(w.columns.get(1).isCalcsum());
		// qty's display name 数量 is expected to come from the chosen table's column information.
		assertEquals("数量", w.columns.get(1).getCnname());
		assertEquals(2, w.selects.size());
		for (int q = 0; q < 2; q++) {
			RptselectWrap s = w.selects.get(q);
			assertEquals(sqls[q], s.selectsql);
			// Each reopened query has the default data source 主连接, its two source columns, the
			// relate flag only on the second query, and append off.
			assertEquals("主连接", s.datasourcename);
			assertEquals(q == 0 ? "[${goodsid}, ${qty}]" : "[${goodsid}, ${goodsname}]", srcs(s));
			assertEquals(q == 1, s.colassigns.get(0).relatecol);
			assertFalse(s.append);
		}
		assertEquals("QTY:desc", w.sortwrap.sortinfos.get(0).colname + ":" + w.sortwrap.sortinfos.get(0).ascdesc);
		assertTrue(w.filerwrap.usekeeprow);
		assertEquals(10, w.filerwrap.keeprowcount);
		assertEquals("QTY>1", w.filerwrap.filterexpr);
	}

	static String srcs(RptselectWrap s) {
		Vector<String> v = new Vector<String>();
		for (Columnassignwrap a : s.colassigns)
			v.add(a.srccolname);
		return v.toString();
	}

	@Test
	public void uploadListDownloadDelete() throws Exception {
		DatabridgerptdatamodelWrap w = new DatabridgerptdatamodelWrap();
		w.datamodelname = "dbrtest上传";
		RptselectWrap s = new RptselectWrap();
		// 大于两块(每块102400字节)
		s.selectsql = "select 1 from dual" + new String(new char[250000]).replace('\0', ' ');
		w.selects.add(s);
		File file = tmp.newFile("up.dbrpt");
		w.save(file);
		// Downloading saves the report here; the finally block deletes it and tries both parent
		// directories, which File.delete removes only when they are empty.
		File local = new File("conf/数据桥报表/dbrtest上传.dbrpt");
		open(null, null);
		try {
			// uploadFile is called directly rather than through the UI; fetchRptNames then reads
			// the server's list.
			frm.uploadFile(w.datamodelname, file);
			assertTrue(frm.fetchRptNames().contains("dbrtest上传"));

			clickLater(frm, "查看报务器报表清单");
			JDialog list = waitWindow(JDialog.class, x -> "服务器上报表提取列表".equals(x.getTitle()));
			CEditableTable lt = table(list, "rptmodelname");
			edt(() -> lt.setRow(rowOf((DBTableModel) lt.getModel(), "rptmodelname", "dbrtest上传")));
			click(list, "下载并打开");
			// Downloading closes the list, opens the report in the designer and stores a
			// byte-identical local copy.
			assertFalse(list.isShowing());
			assertEquals(s.selectsql, frm.rptModel.selects.get(0).selectsql);
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(local.toPath()));

			clickLater(frm, "查看报务器报表清单");
			JDialog list2 = waitWindow(JDialog.class, x -> "服务器上报表提取列表".equals(x.getTitle()));
			CEditableTable lt2 = table(list2, "rptmodelname");
			edt(() -> lt2.setRow(rowOf((DBTableModel) lt2.getModel(), "rptmodelname", "dbrtest上传")));
			clickLater(list2, "删除");
			// Deleting asks for confirmation; YES removes the server copy, and the row then
			// disappears from the open list.
			answer(null, JOptionPane.YES_OPTION);
			waitFor(() -> ((DBTableModel) lt2.getModel()).searchColumnvalue("rptmodelname", "dbrtest上传") < 0);
			assertFalse(frm.fetchRptNames().contains("dbrtest上传"));
		} finally {
			local.delete();
			local.getParentFile().delete();
			local.getParentFile().getParentFile().delete();
		}
	}

	static DBColumnInfo col(String name, String type, int scale) {
		// Precision 10 and the given scale; the display name is set to the column name.
		DBColumnInfo c = new DBColumnInfo(name, type, 10, scale);
		c.setCnname(name);
		return c;
	}

	/** 手工输入的条件 */
	static RptparamWrap param(String name, String type) {
		RptparamWrap p = new RptparamWrap();
		p.paramname = name;
		p.paramtype = type;
		// The condition is entered by hand in the input dialog.
		p.inputmethod = "手工输入";
		return p;
	}

	/** 模型(Sumdbmodel里)是某类的表格 */
	static CEditableTable tableOf(Container c, Class<?> dbmodel) {
		// Matches tables whose Sumdbmodel wraps an inner model of the given class.
		return find(c, CEditableTable.class, x -> x.getModel() instanceof Sumdbmodel && dbmodel.isInstance(((Sumdbmodel) x.getModel()).getDbmodel()));
	}

	static RptselectWrap select(String sql, boolean append, String... assigns) {
		RptselectWrap s = new RptselectWrap();
		s.selectsql = sql;
		s.append = append;
		// assigns holds target and source pairs; a trailing * on the target marks the relate
		// column and is removed, so GOODSID* with ${goodsid} gives target GOODSID with relatecol
		// true.
		for (int i = 0; i < assigns.length; i += 2) {
			Columnassignwrap a = new Columnassignwrap();
			a.targetcolname = assigns[i].replace("*", "");
			a.relatecol = assigns[i].endsWith("*");
			a.srccolname = assigns[i + 1];
			s.colassigns.add(a);
		}
		return s;
	}

	@Test
	public void testRunWithParameters() throws Exception {
		DatabridgerptdatamodelWrap w = new DatabridgerptdatamodelWrap();
		w.datamodelname = "dbrtest测试";
		String[] params = { "开始日期:date", "最少数量:number" };
		for (String p : params)
			w.params.add(param(p.split(":")[0], p.split(":")[1]));
		w.columns.add(col("GOODSID", "number", 0));
		w.columns.add(col("GOODSNAME", "varchar", 0));
		w.columns.add(col("QTY", "number", 2));
		w.columns.add(col("AMT", "number", 2));
		w.columns.add(col("PRICE", "number", 2));
		w.columns.add(col("FROMDATE", "varchar", 0));
		w.columns.get(2).setCalcsum(true);
		w.columns.get(3).setCalcsum(true);
		// PRICE is computed as AMT/QTY, and FROMDATE is filled from the 开始日期 condition.
		w.columns.get(4).setDbcalccol(true);
		w.columns.get(4).setDbcalcexpr("AMT/QTY");
		w.columns.get(5).setParamname("开始日期");
		// The first query appends rows and fills its SQL placeholders from the conditions; the
		// second relates on GOODSID to fill GOODSNAME.
		w.selects.add(select("select goodsid,sum(qty) qty,sum(qty*price) amt from dbrtest_sale"
				+ " where saledate>=to_date(${条件.开始日期}||' 00:00:00','yyyy-mm-dd hh24:mi:ss')"
				+ " group by goodsid having sum(qty)>=${条件.最少数量}", true, "GOODSID", "${goodsid}", "QTY", "${qty}",
				"AMT", "${amt}"));
		w.selects.add(select("select goodsid,goodsname from dbrtest_goods", false, "GOODSID*", "${goodsid}", "GOODSNAME",
				"${goodsname}"));
		// A disabled query whose SQL is not valid: the run succeeds only if the query is skipped.
		RptselectWrap off = select("not a select", true);
		off.useflag = false;
		w.selects.add(off);
		RptsortWrap.Sortinfo si = new RptsortWrap.Sortinfo();
		si.colname = "AMT";
		si.ascdesc = "desc";
		w.sortwrap.sortinfos.add(si);
		// The filter drops 香蕉 rows; rows are sorted by AMT descending.
		w.filerwrap.filterexpr = "GOODSNAME!='香蕉'";
		// The run may create this config file; the finally block deletes it only when it did not
		// exist before.
		File conf = new File("conf/databridgerpt.properties");
		boolean hadconf = conf.exists();
		// A current file is given, so the designer never asks where to save.
		open(w, tmp.newFile("t.dbrpt"));
		try {
			clickLater(frm, "测试 F8");
			InputcondDlg dlg = waitWindow(InputcondDlg.class, x -> true);
			edt(() -> {
				CFormatTextField first = find(dlg, CFormatTextField.class, x -> true);
				// The first field takes the start date and the other the minimum quantity 1.
				first.setText("2024-01-01");
				find(dlg, CFormatTextField.class, x -> x != first).setText("1");
			});
			click(dlg, "确定");
			ViewrptFrm v = waitWindow(ViewrptFrm.class, x -> true);
			CEditableTable t = (CEditableTable) ((JScrollPane) v.getContentPane().getComponent(0)).getViewport().getView();
			Sumdbmodel m = (Sumdbmodel) t.getModel();
			// Two goods rows pass the filter, plus the totals row.
			assertEquals(3, m.getRowCount());
			// Traced: 苹果 has qty 5, amt 25, price 25/5 = 5; 橙子 has 4, 8, 8/4 = 2; the totals are
			// 5+4 = 9 and 25+8 = 33 with the other totals empty; FROMDATE repeats the entered
			// date.
			String[][] rows = { { "1", "苹果", "5", "25", "5", "2024-01-01" }, { "3", "橙子", "4", "8", "2", "2024-01-01" },
					{ "", "", "9", "33", "", "" } };
			String[] names = { "GOODSID", "GOODSNAME", "QTY", "AMT", "PRICE", "FROMDATE" };
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < names.length; c++) {
					String got = m.getItemValue(r, names[c]);
					// Whole-number expectations are compared numerically because the model may
					// show decimals, as PRICE's 2.00 shows.
					if (rows[r][c].matches("\\d+"))
						assertEquals(r + names[c], 0, new BigDecimal(rows[r][c]).compareTo(new BigDecimal(got)));
					else
						assertEquals(r + names[c], rows[r][c], got);
				}
			}
			assertEquals("2.00", m.getItemValue(1, "PRICE"));
		} finally {
			if (!hadconf)
				conf.delete();
		}
	}

	@Test
	public void emptyNameAndDuplicateParameterRefusedOnSave() throws Exception {
		DatabridgerptdatamodelWrap w = new DatabridgerptdatamodelWrap();
		w.datamodelname = "dbrtest名称";
		w.params.add(param("a", "number"));
		File file = new File(tmp.getRoot(), "n.dbrpt");
		open(w, file);
		// The root node's pane holds the report name, which is cleared here.
		Container pane = node();
		edt(() -> find(pane, CPlainTextField.class, x -> true).setText(""));
		node(0);
		clickLater(frm, "保存 F9");
		// Saving with an empty name is refused with this message.
		assertEquals("输入报表名", answer(null, JOptionPane.OK_OPTION));

		Container pp = node(0);
		// The new row named A clashes with a regardless of case, and the refusal names A; the
		// third, blank row is added before saving.
		click(pp, "新增条件");
		set(table(pp, "inputmethod"), 1, "paramname", "A");
		click(pp, "新增条件");
		clickLater(frm, "保存 F9");
		assertEquals("参数名不能重名:A", answer(null, JOptionPane.OK_OPTION));
		// 出错时已有的条件原样保留
		assertEquals(1, frm.rptModel.params.size());
		// The short wait lets a save that had gone ahead create the file before the check that it
		// is absent.
		Thread.sleep(300);
		assertFalse(file.exists());
	}

	@Test
	public void sortColumnsDroppedOntoEmptyList() throws Exception {
		DatabridgerptdatamodelWrap w = new DatabridgerptdatamodelWrap();
		w.datamodelname = "dbrtest排序";
		w.columns.add(col("GOODSID", "number", 0));
		w.columns.add(col("QTY", "number", 2));
		open(w, null);
		// Node 4 is the sort pane; its other table lists the report's columns.
		RptsortsetupPane pane = (RptsortsetupPane) node(4);
		CEditableTable sort = table(pane, "ascdesc");
		CEditableTable cols = find(pane, CEditableTable.class, x -> x != sort);
		edt(() -> cols.setRow(1));
		// Dropping QTY, then GOODSID, below the last row appends each one with the default asc
		// order.
		drop(cols, sort, below(sort));
		// 选中第一行时拖到末行之下:加在末尾,选中的行不变
		edt(() -> cols.setRow(0));
		drop(cols, sort, below(sort));
		DBTableModel m = pane.getDbmodel();
		assertEquals(2, m.getRowCount());
		assertEquals("QTY:asc,GOODSID:asc", m.getItemValue(0, "colname") + ":" + m.getItemValue(0, "ascdesc") + ","
				+ m.getItemValue(1, "colname") + ":" + m.getItemValue(1, "ascdesc"));
	}

	@Test
	public void generateSelectReturnColumns() throws Exception {
		DatabridgerptdatamodelWrap w = new DatabridgerptdatamodelWrap();
		w.datamodelname = "dbrtest返回列";
		w.params.add(param("最少数量", "number"));
		w.columns.add(col("GOODSID", "number", 0));
		w.columns.add(col("QTY", "number", 2));
		w.columns.add(col("AMT", "number", 2));
		w.selects.add(select("select goodsid,sum(qty) qty from dbrtest_sale where qty>=${条件.最少数量} group by goodsid"
				+ " order by goodsid", false, "AMT", "${qty}"));
		open(w, null);
		Container pane = node(3, 0);
		// Generation reads goodsid and qty from the select list into selectreturncols, shown as
		// two rows in the one-column table.
		click(pane, "生成查询返回列");
		assertEquals("[goodsid, qty]", w.selects.get(0).selectreturncols.toString());
		assertEquals(2, ((DBTableModel) find(pane, CEditableTable.class,
				x -> ((DBTableModel) x.getModel()).getColumnCount() == 1).getModel()).getRowCount());
		// After the pane is left, the assignment sources follow the returned columns and the
		// second assignment targets QTY.
		node(0);
		assertEquals("[${goodsid}, ${qty}]", srcs(w.selects.get(0)));
		assertEquals("QTY", w.selects.get(0).colassigns.get(1).targetcolname);
	}

	/** 打开一个只有一个查询的新报表,在该查询页点SQL帮助,返回查询页 */
	Container openSqlHelper() throws Exception {
		DatabridgerptdatamodelWrap w = new DatabridgerptdatamodelWrap();
		w.datamodelname = "dbrtestsql";
		// One empty query, so node(3, 0) opens its page.
		w.selects.add(new RptselectWrap());
		open(w, null);
		Container pane = node(3, 0);
		click(pane, "SQL帮助");
		return pane;
	}

	/** SQL帮助切到选择列页 */
	static RptcolumnsqlPane columnPage(SelectsqlhelperFrm h) throws Exception {
		return edt(() -> {
			// Tab 1 is the column page; validate lays it out before it is searched.
			find(h, JTabbedPane.class, x -> true).setSelectedIndex(1);
			h.validate();
			return find(h, RptcolumnsqlPane.class, x -> true);
		});
	}

	@Test
	public void sqlHelperTableListsShown() throws Exception {
		openSqlHelper();
		SelectsqlhelperFrm h = waitWindow(SelectsqlhelperFrm.class, x -> true);
		edt(() -> h.validate());
		// 选择表页:选定的表和可选的表两个清单
		for (Class<?> c : new Class[] { Listtabledbmodel.class, Lttablesdbmodel.class }) {
			CEditableTable t = tableOf(h, c);
			assertTrue(edt(() -> t.getParent().getHeight()) > 100); // 表格至少显示几行
		}
	}

	@Test
	public void sqlHelperBuildsJoin() throws Exception {
		Container pane = openSqlHelper();
		SelectsqlhelperFrm h = waitWindow(SelectsqlhelperFrm.class, x -> true);
		CEditableTable view = tableOf(h, Listtabledbmodel.class);
		CEditableTable list = tableOf(h, Lttablesdbmodel.class);
		// The search field sits in the container three levels above the table.
		CPlainTextField search = find((Container) view.getParent().getParent().getParent(), CPlainTextField.class, x -> true);
		// 按中文名的拼音首字母或表名搜索,再把表拖到左边
		for (String s : new String[] { "csxs", "dbrtest_goods" }) {
			edt(() -> {
				search.setText(s);
				view.setRow(0);
				// Each search leaves exactly one table, which importData then moves to the chosen
				// list.
				assertEquals(1, view.getModel().getRowCount());
				TransferHandler th = view.getTransferHandler();
				Clipboard cb = new Clipboard("t");
				th.exportToClipboard(view, cb, TransferHandler.MOVE);
				assertTrue(th.importData(new TransferHandler.TransferSupport(list, cb.getContents(null))));
			});
		}
		// dbrtest_goods.goodsid is mapped to the foreign column ${dbrtest_sale.goodsid}, which
		// gives the join condition.
		CEditableTable map = tableOf(h, Tableforeigncoldm.class);
		set(map, rowOf((DBTableModel) map.getModel(), "colname", "dbrtest_goods.goodsid"), "foreigncolname",
				"${dbrtest_sale.goodsid}");
		RptcolumnsqlPane cp = columnPage(h);
		// 把列拖到空的返回列清单,再拖一列到末行之下(选中的行不变)
		CEditableTable rt = table(cp, "sumflag");
		// The two-column table lists the candidate columns; the return list is the one with
		// sumflag.
		CEditableTable pt = find(cp, CEditableTable.class, x -> ((DBTableModel) x.getModel()).getColumnCount() == 2);
		DBTableModel pm = (DBTableModel) pt.getModel();
		edt(() -> pt.setRow(rowOf(pm, "colname", "dbrtest_goods.goodsname")));
		drop(pt, rt, below(rt));
		edt(() -> {
			pt.setRow(rowOf(pm, "colname", "dbrtest_sale.qty"));
			rt.setRow(0);
		});
		drop(pt, rt, below(rt));
		// goodsname and then qty are in the return list, and qty is marked for summing.
		assertEquals(2, cp.getDbmodel().getRowCount());
		set(rt, 1, "sumflag", "1");
		click(h, "生成sql");
		String sql = edt(() -> find(pane, JTextArea.class, x -> x.isEditable()).getText());
		// With one summed and one plain column, the generated SQL groups by the plain one.
		assertEquals("select\ndbrtest_goods.goodsname,\nsum(dbrtest_sale.qty) qty\nfrom dbrtest_sale,dbrtest_goods"
				+ "\nwhere dbrtest_sale.goodsid=dbrtest_goods.goodsid\ngroup by dbrtest_goods.goodsname", sql.toLowerCase());
		// The generated SQL runs on the server with order by 1 appended, giving three goods rows
		// with 橙子 totalling 13.
		DBTableModel dm = new RemotesqlHelper().doSelect(sql + " order by 1", 0, 0);
		assertEquals(3, dm.getRowCount());
		assertEquals(0, new BigDecimal("13").compareTo(new BigDecimal(dm.getItemValue(rowOf(dm, "goodsname", "橙子"), "qty"))));
	}

	@Test
	public void tableColumnsWithBlankPrecision() {
		TablecolsDbmodel m = new TablecolsDbmodel();
		// Rows with blank precision or scale must still convert: DATE gives coltype date, and
		// VARCHAR2 keeps precision 40.
		String[][] rows = { { "GOODSID", "NUMBER", "10", "0" }, { "SALEDATE", "DATE", "", "" }, { "GOODSNAME", "VARCHAR2", "40", "" } };
		for (int i = 0; i < rows.length; i++) {
			m.appendRow();
			m.setItemValue(i, "colname", rows[i][0]);
			m.setItemValue(i, "coltype", rows[i][1]);
			m.setItemValue(i, "precision", rows[i][2]);
			m.setItemValue(i, "scale", rows[i][3]);
		}
		Vector<DBColumnInfo> cols = DBColumnInfo.createDbtablecols(m);
		assertEquals(3, cols.size());
		assertEquals("date,40", cols.get(1).getColtype() + "," + cols.get(2).getPrecision());
	}

	/** 第一行名称清空后,把第三行的条件和结果列上移 */
	@Test
	public void moveRowBelowBlankName() throws Exception {
		DatabridgerptdatamodelWrap w = new DatabridgerptdatamodelWrap();
		w.datamodelname = "dbrtest移动";
		for (String n : new String[] { "A", "B", "C", "D" }) {
			w.params.add(param(n, "number"));
			w.columns.add(col(n, "number", 0));
		}
		open(w, null);
		Container pp = node(0);
		// Trace: blanking A gives blank,B,C,D; moving C up gives blank,C,B,D; the blank row is
		// then dropped, leaving C,B,D in both lists.
		CEditableTable pt = table(pp, "inputmethod");
		set(pt, 0, "paramname", "");
		edt(() -> pt.setRow(2));
		click(pp, "条件上移");
		Container rp = node(2);
		CEditableTable rt = table(rp, "calcsum");
		set(rt, 0, "colname", "");
		edt(() -> rt.setRow(2));
		click(rp, "列上移");
		node(0);
		String names = "";
		for (int i = 0; i < 3; i++)
			names += w.params.get(i).paramname + w.columns.get(i).getColumnname();
		assertEquals("CCBBDD", names);
		assertEquals(3, w.params.size());
	}

	@Test
	public void returnColumnDroppedOnItsOwnList() throws Exception {
		DatabridgerptdatamodelWrap w = new DatabridgerptdatamodelWrap();
		w.datamodelname = "dbrtest赋值";
		w.columns.add(col("GOODSID", "number", 0));
		RptselectWrap s = select("select goodsid,goodsname from dbrtest_goods", false, "GOODSID", "${goodsid}");
		s.selectreturncols.add("goodsid");
		s.selectreturncols.add("goodsname");
		w.selects.add(s);
		open(w, null);
		Container pane = node(3, 0);
		CEditableTable ret = find(pane, CEditableTable.class, x -> ((DBTableModel) x.getModel()).getColumnCount() == 1);
		edt(() -> ret.setRow(1));
		// Dropping the second return column onto the first row of its own list must not add an
		// assignment.
		drop(ret, ret, new Point(20, 5));
		node(0);
		assertEquals("[${goodsid}]", srcs(s));
	}

	@Test
	public void failedOpenKeepsSaveTarget() throws Exception {
		DatabridgerptdatamodelWrap w = new DatabridgerptdatamodelWrap();
		w.datamodelname = "dbrtest打开";
		File own = tmp.newFile("own.dbrpt");
		File other = tmp.newFile("other.dbrpt");
		// other does not hold a report, so opening it fails and the error dialog is dismissed;
		// saving must still write own and leave other unchanged.
		Files.write(other.toPath(), "不是报表".getBytes("UTF-8"));
		open(w, own);
		clickLater(frm, "打开本地报表");
		chooseFile(other);
		answer(null, JOptionPane.OK_OPTION);
		clickLater(frm, "保存 F9");
		waitFor(() -> own.length() > 0);
		assertEquals("不是报表", new String(Files.readAllBytes(other.toPath()), "UTF-8"));
	}

	/** 像用户拖动那样:先放到target的点p上,放下成功才以MOVE结束拖动,否则以NONE结束 */
	static void drag(CEditableTable source, CEditableTable target, Point p) throws Exception {
		edt(() -> {
			TransferHandler th = source.getTransferHandler();
			// The handler's protected createTransferable and exportDone are called by reflection,
			// in the order Swing's drag gesture would call them.
			Method create = th.getClass().getDeclaredMethod("createTransferable", JComponent.class);
			Method done = th.getClass().getDeclaredMethod("exportDone", JComponent.class, Transferable.class, int.class);
			create.setAccessible(true);
			done.setAccessible(true);
			Transferable t = (Transferable) create.invoke(th, source);
			// exportDone gets MOVE only when the drop succeeded, so the source treats a refused
			// drop as no move.
			done.invoke(th, source, t, dropAt(target, p, t) ? TransferHandler.MOVE : TransferHandler.NONE);
			return null;
		});
	}

	@Test
	public void sqlHelperDropsOnlyWhereMeant() throws Exception {
		Container pane = openSqlHelper();
		SelectsqlhelperFrm h = waitWindow(SelectsqlhelperFrm.class, x -> true);
		CEditableTable view = tableOf(h, Listtabledbmodel.class);
		CEditableTable list = tableOf(h, Lttablesdbmodel.class);
		CEditableTable map = tableOf(h, Tableforeigncoldm.class);
		CEditableTable parent = table(h, "parentcolname");
		CPlainTextField search = find((Container) view.getParent().getParent().getParent(), CPlainTextField.class, x -> true);
		// The helper's live list of tables, checked after each drag.
		Vector<Dbtablewrap> tables = h.logicTableWrap.dbtables;
		for (String s : new String[] { "dbrtest_sale", "dbrtest_goods" }) {
			edt(() -> {
				search.setText(s);
				view.setRow(0);
			});
			drag(view, list, below(list));
		}
		// 表拖回表清单、表拖到外键映射、上级表列拖回上级表列清单:都不接受,表和外键不变
		edt(() -> list.setRow(0));
		drag(list, list, new Point(20, 5));
		edt(() -> list.setRow(1));
		drag(list, map, new Point(20, 5));
		edt(() -> parent.setRow(0));
		drag(parent, parent, new Point(20, 5));
		assertEquals(2, tables.size());
		assertEquals(0, tables.get(1).foreigncols.size());
		// A parent column dropped on the map is accepted and adds one foreign column to the second
		// table.
		drag(parent, map, new Point(20, 5));
		assertEquals(1, tables.get(1).foreigncols.size());
		// 清空后外键映射和上级表列也清空
		click(h, "清空");
		assertEquals(0, map.getModel().getRowCount() + parent.getModel().getRowCount());
		// 只有汇总列时不生成group by
		edt(() -> view.setRow(0));
		// The search text is still dbrtest_goods, so the goods table is added again.
		drag(view, list, below(list));
		RptcolumnsqlPane cp = columnPage(h);
		CEditableTable rt = table(cp, "sumflag");
		CEditableTable pt = find(cp, CEditableTable.class, x -> ((DBTableModel) x.getModel()).getColumnCount() == 2);
		edt(() -> pt.setRow(rowOf((DBTableModel) pt.getModel(), "colname", "dbrtest_goods.goodsid")));
		drop(pt, rt, below(rt));
		set(rt, 0, "sumflag", "1");
		click(h, "生成sql");
		String sql = edt(() -> find(pane, JTextArea.class, x -> x.isEditable()).getText());
		assertEquals("select\nsum(dbrtest_goods.goodsid) goodsid\nfrom dbrtest_goods", sql.toLowerCase());
		// The summed goodsid of the test goods is expected to be 6.
		assertEquals("6", new RemotesqlHelper().doSelect(sql, 0, 0).getItemValue(0, "goodsid"));
		// 生成出错时不再把上次的sql交给查询;表拖回右边的表清单即移除
		edt(() -> find(h, JTabbedPane.class, x -> true).setSelectedIndex(0));
		edt(() -> {
			search.setText("dbrtest_sale");
			view.setRow(0);
		});
		// dbrtest_sale has no foreign key to the goods table, so generation is refused with the
		// message below.
		drag(view, list, below(list));
		clickLater(h, "生成sql");
		assertEquals("请先表和上级表的外键关系:dbrtest_sale", answer(null, JOptionPane.OK_OPTION));
		assertEquals(sql, edt(() -> find(pane, JTextArea.class, x -> x.isEditable()).getText()));
		edt(() -> list.setRow(0));
		drag(list, view, below(view));
		assertEquals(1, tables.size());
	}
}
