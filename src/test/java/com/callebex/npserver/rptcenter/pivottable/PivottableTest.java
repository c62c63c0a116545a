/*
 * Drives the pivot-table panel through real Swing windows. Each test builds a model, lets
 * PivottableCreator calculate it and mounts the resulting Pivottable in a JFrame on the event
 * thread. It then fires clicks, presses and drag-and-drop events at the panel and checks the
 * model, the calculated groups and what gets painted. The table field is shared between show and
 * the @After hook, which disposes every window and frees the calculator. Events go through
 * invokeAndWait, so assertions run only after the event thread has handled them.
 */
package com.callebex.npserver.rptcenter.pivottable;

import static org.junit.Assert.*;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.npserver.rptcenter.pivottable.model.Expandrowcol;
import com.callebex.npserver.rptcenter.pivottable.model.PivotcolVector;
import com.callebex.npserver.rptcenter.pivottable.model.Pivottablemodel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Test;

/**
 * 透视表窗口(需要X显示)
 */
public class PivottableTest {
	/**
	 * Last panel built by show; stays null in tests that never call show, and then cleanup only
	 * disposes windows.
	 */
	Pivottable table;

	@After
	public void closeWindows() throws Exception {
		// Runs on the event thread so disposal and freeMemory don't overlap painting;
		// Window.getWindows also reaches dialogs such as PivotcolpropDlg.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			if (table != null)
				table.calculator.freeMemory();
		});
	}

	/** 行:region,product,clerk;数据:qty */
	Pivottable show(String rowflags) throws Exception {
		// rowflags goes to region and product only, so clerk always gets an empty flag.
		Pivottablemodel p = new Pivottablemodel();
		p.arearows.add(Pivotdata.col("region", rowflags));
		p.arearows.add(Pivotdata.col("product", rowflags));
		p.arearows.add(Pivotdata.col("clerk", ""));
		p.datacols.add(Pivotdata.col("qty", ""));
		// Copies the model's subtotal-row and row heights onto each row field before calculation.
		for (PivotcolumnWrap c : p.arearows) {
			c.tablegroupsumrowheight = p.tablegroupsumrowheight;
			c.rowheight = p.tablerowheight;
		}
		// Six rows: region A sums 800+700+500=2000, B 600+1000=1600 and C 5, for a grand total of
		// 3605.
		p.setOrgdm(new HashMap<String, String>(), Pivotdata.data("region,product,clerk,qty",
				"A,p1,c1,800", "A,p2,c1,700", "B,p1,c2,600", "A,p2,c2,500", "B,p3,c1,1000", "C,p1,c1,5"));
		// Calculation runs on the test thread; the Pivottable is then built from the already
		// calculated creator.
		PivottableCreator pc = new PivottableCreator(p);
		pc.calc();
		// invokeAndWait blocks until the frame is shown, so table is set when show returns.
		SwingUtilities.invokeAndWait(() -> {
			table = new Pivottable(pc);
			JFrame frm = new JFrame("pivot");
			frm.getContentPane().add(table);
			frm.setSize(900, 700);
			frm.setVisible(true);
		});
		return table;
	}

	/**
	 * i-th entry of the calculator's top-level expandable rows; with the sample data index 0 is
	 * the group the tests treat as region A.
	 */
	static Expandrowcol top(Pivottable t, int i) {
		return t.calculator.getExpandrows().get(i);
	}

	/** 面板画进图像后数据区有字 */
	static boolean paintsData(Pivottable t) throws Exception {
		// Renders off-screen at the panel's current size, so the panel must already be laid out
		// with a nonzero width and height.
		BufferedImage img = new BufferedImage(t.getWidth(), t.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> t.paint(img.getGraphics()));
		// Counts pixels whose blue channel is below 100 in a 100x40 area at the top-left of the
		// data region rect11; more than 10 dark pixels counts as text.
		int dark = 0;
		for (int x = t.rect11.x; x < t.rect11.x + 100; x++)
			for (int y = t.rect11.y; y < t.rect11.y + 40; y++)
				if ((img.getRGB(x, y) & 0xff) < 100)
					dark++;
		return dark > 10;
	}

	@Test
	public void opensWindowOnRealRows() throws Exception {
		// Runs the stand-alone entry point, which opens its own frame; that frame is then found by
		// its title.
		Pivottabletest.main(new String[0]);
		JFrame.setDefaultLookAndFeelDecorated(false);
		JDialog.setDefaultLookAndFeelDecorated(false);
		JFrame frm = null;
		for (Frame f : Frame.getFrames())
			if ("pivotetable".equals(f.getTitle()))
				frm = (JFrame) f;
		// The panel is taken as the content pane's first child; if no frame had the title, frm is
		// null and this line throws.
		Pivottable t = (Pivottable) frm.getContentPane().getComponent(0);
		// An empty invokeAndWait drains events already queued, so the window has settled before
		// the asserts.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals("矿泉水 绿茶 咖啡", Pivotdata.titles(t.calculator.getExpandrows()));
		// On the root row, key "-1" holds the overall totals; index 1 is the second data value.
		assertEquals("1378.50", t.calculator.getRootrow().getValuesbycol("-1").get(1));
		assertTrue(paintsData(t));
		// The calculator's first temp directory must exist while the window is open; the empty
		// invokeAndWait after dispose lets close handling finish before its removal is checked.
		File dir = t.calculator.tempDirs.get(0);
		assertTrue(dir.isDirectory());
		JFrame f = frm;
		SwingUtilities.invokeAndWait(() -> f.dispose());
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse("关闭窗口删除临时文件夹", dir.exists());
	}

	@Test
	public void dropRowFieldOnCrossHeadMovesItToColumns() throws Exception {
		// "sum" is passed as the flag for region and product.
		Pivottable t = show("sum");
		DropdownColumnhead product = t.columnHeads.get("product");
		DropdownColumnhead cross = null;
		// The cross-column head is the direct child named 交叉列.
		for (Component c : t.getComponents())
			if (c instanceof DropdownColumnhead && ((DropdownColumnhead) c).getColname().equals("交叉列"))
				cross = (DropdownColumnhead) c;
		Transferable dragged = null;
		// The drag source is the product head's mouse listener that also implements Transferable,
		// so dropping it acts like dragging that head.
		for (MouseListener l : product.getMouseListeners())
			if (l instanceof Transferable)
				dragged = (Transferable) l;
		// Dropping product on the cross head moves it from the row area to the column area and
		// leaves region and clerk as rows.
		drop(cross, dragged);
		assertEquals("[region, clerk]", titlesOf(t.pivotModel.arearows));
		assertEquals("[product]", titlesOf(t.pivotModel.areacols));
		assertEquals("p1 p2 p3", Pivotdata.titles(t.calculator.getExpandcols()));
		// A在列p2("1")下两个营业员的合计
		assertEquals("1,200", top(t, 0).getValuesbycol("1").get(0));
		assertTrue(paintsData(t));
		// 一次拖入两列:按原顺序排在列区前面
		PivotcolVector pv = new PivotcolVector();
		pv.cols.add(Pivotdata.col("region", ""));
		pv.cols.add(Pivotdata.col("clerk", ""));
		// Offers a PivotcolVector under the panel's own pivotFlavor; isDataFlavorSupported accepts
		// any flavor.
		drop(cross, new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { t.pivotFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return true;
			}

			public Object getTransferData(DataFlavor f) {
				return pv;
			}
		});
		assertEquals("[region, clerk, product]", titlesOf(t.pivotModel.areacols));
	}

	/**
	 * Builds a MOVE drop at (5,5) whose getTransferable returns the given data and hands it to the
	 * head's DropTarget on the event thread, with no real drag gesture.
	 */
	static void drop(DropdownColumnhead target, Transferable data) throws Exception {
		DropTargetDropEvent drop = new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(),
				new Point(5, 5), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
			public Transferable getTransferable() {
				return data;
			}
		};
		SwingUtilities.invokeAndWait(() -> target.getDropTarget().drop(drop));
	}

	/**
	 * Field names of one area in order, e.g. "[region, clerk]".
	 */
	static String titlesOf(Vector<PivotcolumnWrap> cols) {
		Vector<String> v = new Vector<String>();
		for (PivotcolumnWrap c : cols)
			v.add(c.columnname);
		return v.toString();
	}

	@Test
	public void clickRowHeadCollapsesAndExpands() throws Exception {
		Pivottable t = show("sum");
		Expandrowcol a = top(t, 0);
		// Root height before any collapse; the last assert checks that expanding restores it
		// exactly.
		int fullheight = t.calculator.getRootrow().rectheight;
		// A组小计行上点产品列:三个行维度时曾抛ArrayIndexOutOfBoundsException
		click(t, t.rowNoWidth + 150, a.recty + a.rectheight - 10);
		// A click on the product column of A's subtotal row, 10 px above the group's bottom, must
		// leave A expanded.
		assertTrue(a.isViewexpand());
		// Clicking the region column 5 px into A toggles it: the first click collapses A and
		// shrinks the root, the second restores the full height.
		click(t, t.rowNoWidth + 40, a.recty + 5);
		assertFalse(a.isViewexpand());
		assertTrue(t.calculator.getRootrow().rectheight < fullheight);
		click(t, t.rowNoWidth + 40, a.recty + 5);
		assertTrue(a.isViewexpand());
		assertEquals(fullheight, t.calculator.getRootrow().rectheight);
	}

	/**
	 * x is in panel coordinates, while contenty is relative to the data area, so rect11.y is
	 * added; a single BUTTON1 click is dispatched synchronously.
	 */
	static void click(Pivottable t, int x, int contenty) throws Exception {
		MouseEvent e = new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, x, t.rect11.y + contenty, 1, false,
				MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> t.dispatchEvent(e));
	}

	/** 下滚后:列头上方的标题带里按下不调列宽,列头上的边框仍可调 */
	@Test
	public void pressColumnBorderAfterScrolling() throws Exception {
		Pivottable t = show("sum");
		SwingUtilities.invokeAndWait(() -> {
			// The frame is shrunk to 300 px and revalidated so the content is taller than the view
			// and a scroll value of 40 can apply.
			SwingUtilities.getWindowAncestor(t).setSize(900, 300);
			SwingUtilities.getWindowAncestor(t).validate();
			t.verticalScroll.setValue(40);
		});
		int x = t.rect01.x + 100; // qty列的右边框
		// 5 px below the top of rect01 lies in the title band and must not arm a resize; 5 px
		// above its bottom is on the column head and must.
		press(t, x, t.rect01.y + 5);
		assertFalse(t.dragState.armed);
		press(t, x, t.rect01.y + t.rect01.height - 5);
		assertTrue(t.dragState.armed);
	}

	/**
	 * Unlike click, y is already in panel coordinates.
	 */
	static void press(Pivottable t, int x, int y) throws Exception {
		MouseEvent e = new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
		SwingUtilities.invokeAndWait(() -> t.dispatchEvent(e));
	}

	@Test
	public void columnDialogSetsSubtotalSortAndFilter() throws Exception {
		// Empty flags, so the dialog starts from fields created without "sum".
		Pivottable t = show("");
		PivotcolumnWrap region = t.pivotModel.arearows.get(0);
		// invokeLater keeps the test thread free while the click opens the dialog; the loop then
		// polls every 100 ms, up to about 10 s, for a showing PivotcolpropDlg.
		SwingUtilities.invokeLater(() -> t.columnHeads.get("region").arrowButton.doClick());
		PivotcolpropDlg dlg = null;
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof PivotcolpropDlg && w.isShowing())
					dlg = (PivotcolpropDlg) w;
		}
		assertNotNull(dlg);
		Container pane = dlg.getContentPane();
		SwingUtilities.invokeAndWait(() -> {
			button(pane, "合计").doClick();
			button(pane, "降序").doClick();
			// 把右边列值表的A、C拖到左边过滤值表
			CEditableTable list = table(pane, "列值");
			CEditableTable filter = table(pane, "过滤值");
			// Selects rows 0 and 2 of the value list, the second with toggle on, then moves them
			// through a private Clipboard into the filter table in place of a drag gesture.
			list.changeSelection(0, 0, false, false);
			list.changeSelection(2, 0, true, false);
			Clipboard clip = new Clipboard("drag");
			list.getTransferHandler().exportToClipboard(list, clip, TransferHandler.MOVE);
			assertTrue(filter.getTransferHandler().importData(
					new TransferHandler.TransferSupport(filter, clip.getContents(null))));
			button(pane, "确定").doClick();
		});
		// Lets events queued by the OK click finish before the field and the calculator are read.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(region.calcsum);
		assertEquals("desc", region.sortmethod);
		assertTrue(region.usefilter);
		assertEquals("{A=A, C=C}", region.filtermap.toString());
		// Only A and C pass the filter, descending order puts C first, and the total is 2000+5.
		assertEquals("C A", Pivotdata.titles(t.calculator.getExpandrows()));
		assertEquals("2,005", t.calculator.getRootrow().getValuesbycol("-1").get(0));
	}

	/**
	 * Depth-first search of the container tree for the first AbstractButton whose text equals text
	 * exactly; null if none.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
				return (AbstractButton) x;
			if (x instanceof Container) {
				AbstractButton b = button((Container) x, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * Same depth-first search for a CEditableTable whose first column header equals title.
	 */
	static CEditableTable table(Container c, String title) {
		for (Component x : c.getComponents()) {
			if (x instanceof CEditableTable && title.equals(((CEditableTable) x).getColumnName(0)))
				return (CEditableTable) x;
			if (x instanceof Container) {
				CEditableTable b = table((Container) x, title);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
