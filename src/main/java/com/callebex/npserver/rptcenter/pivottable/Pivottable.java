/*
 * Shows a pivot table as a Swing panel split into four regions (corner, column heads, row heads
 * and data), whose rectangles the custom layout recomputes on every layout pass before it places
 * the two scroll bars and the dropdown head components. The custom UI paints each region through
 * its own clipped Graphics. It shifts the row-head area by the vertical scroll value, the
 * column-head area by the horizontal one and the data area by both, and hands the actual drawing
 * to the calculator's root row and column trees. Mouse handling on the panel resizes head columns
 * through a shared drag state, switches cursors and expands or collapses row and column paths;
 * each such change is followed by calculator.validate() and then redraw(). Every head component
 * also gets a drag-and-drop handler that moves its column between the row area and the column area
 * of the pivot model, and property changes from the calculator trigger a redraw.
 */
package com.callebex.npserver.rptcenter.pivottable;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.rptcenter.pivottable.model.Callopwrap;
import com.callebex.npserver.rptcenter.pivottable.model.CallrptWrap;
import com.callebex.npserver.rptcenter.pivottable.model.PivotcolVector;
import com.callebex.npserver.rptcenter.pivottable.model.PivottableEvent;
import com.callebex.npserver.rptcenter.pivottable.model.Pivottablemodel;
import com.callebex.npserver.rptcenter.pivottable.model.RowcolclickInfo;
import com.callebex.npserver.rptcenter.setup.CrosscolheadDlg;
import com.callebex.npserver.rptcenter.setup.LinenoheadDlg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

/**
 * 数据透视表
 */
public class Pivottable extends JPanel implements PropertyChangeListener {

	/**
	 * 滚动条宽度
	 */
	protected int scrollbarwidth = 15;
	

	int rowDepth = 1;

	/**
	 * 水平滚动条
	 */
	JScrollBar horizontalScroll = new JScrollBar(); 
	
	/**
	 * 垂直滚动条
	 */
	JScrollBar verticalScroll = new JScrollBar();
	
	/**
	 * 网格线宽
	 */
	protected int gridwidth = 1;
	
	/**
	 * 角
	 */
	protected Rectangle rect00 = new Rectangle();
	
	/**
	 * 列头
	 */
	protected Rectangle rect01 = new Rectangle();
	
	/**
	 * 行头
	 */
	protected Rectangle rect10 = new Rectangle();
	
	/**
	 * 数据
	 */
	protected Rectangle rect11 = new Rectangle(); 
	
	/**
	 * Computes and draws the pivot contents; the panel registers itself as its property listener
	 * in the constructor and deregisters in freeMemory.
	 */
	PivottableCreator calculator = null; 
	
	/**
	 * Source data model copied once from the pivot model in the constructor; ColumnheadAction
	 * checks pivotModel.getOrgdm() directly instead of this field.
	 */
	DBTableModel dataModel; 
	
	/**
	 * Holds the row-area and column-area column lists, head heights, grid settings and column
	 * widths that layout, painting and hit testing all read; drops and resizes write back into it.
	 */
	Pivottablemodel pivotModel; 
	
	
	/**
	 * PivotUI
	 */
	PivotUI customUI = null;
	
	/**
	 * 普通字体
	 */
	Font normalFont = new Font("宋体",Font.PLAIN,12);
	
	/**
	 * 字段头的字体
	 */
	Font headerFont = new Font("宋体",Font.BOLD,13);
	Font boldFont = new Font("宋体",Font.BOLD,13);
	/**
	 * Helpers recomputed in updateScrollBars to size the scroll bar ranges; they are created in
	 * the constructor before the layout manager is installed.
	 */
	RowSizes rowSizes=null;
	ColSizes colSizes=null;
	
	/**
	 * 行号列列宽
	 */
	int rowNoWidth = 65;
	
	/**
	 * 交叉列列宽
	 */
	int crossWidth = 65;

	/**
	 * 指标列头高度
	 */
	int areaColHeight = 33;
	
	/**
	 * 所有列头
	 */
	HashMap<String, DropdownColumnhead> columnHeads = new HashMap<String, DropdownColumnhead>();
	
	/**
	 * 列头
	 */
	ExpandColumncell expandCell = new ExpandColumncell("","");


	/**
	 * 拖动状态
	 */
	DragState dragState = new DragState();

	/**
	 * Flavor carried by every head drag; drop only proceeds when the transfer data is a
	 * PivotcolVector obtained under this flavor.
	 */
	DataFlavor pivotFlavor=new DataFlavor(PivotcolVector.class, "PivotcolVector");
	
	/**
	 * Fixed heads for the line-number column and the cross column; they open their own dialogs and
	 * refuse to start drags, but still accept drops.
	 */
	private DropdownColumnhead rowNoHead;
	private DropdownColumnhead crossHead;
	/**
	 * Kept as a field so HeadDragHandler can forward presses and drags from head components,
	 * converted to panel coordinates.
	 */
	private PivotMouseHandler mouseHandler;
	

	public Pivottable(PivottableCreator pivotcalcer) {
		this.calculator = pivotcalcer;
		this.dataModel = pivotcalcer.getPivotmodel().getOrgdm();
		this.pivotModel = pivotcalcer.getPivotmodel();
		pivotcalcer.addProplistener(this);
		
		// Line-number width and grid width are copied from the model only here, so later changes
		// to those model fields are not seen by this panel.
		rowNoWidth = pivotModel.linenowidth;
		gridwidth = pivotModel.gridwidth;
		
		// The 10-pixel border insets are subtracted by the layout when it computes the regions, so
		// every rectangle starts inside the border.
		setBorder(BorderFactory.createLineBorder(Color.lightGray,10));
		rowSizes = new RowSizes();
		colSizes = new ColSizes();

		setLayout(new PivotLayout());
		// The shared expand cell is added so it receives its UI; the head painters later attach
		// and detach it around their drawing calls.
		expandCell.updateUI();
		add(expandCell);
		
		// Replaces the scroll bars made at field initialisation with correctly oriented ones; only
		// these are added and laid out.
		horizontalScroll = new JScrollBar(JScrollBar.HORIZONTAL);
		add(horizontalScroll);
		horizontalScroll.addAdjustmentListener(new RowScrollListener());
		
		verticalScroll=new JScrollBar(JScrollBar.VERTICAL);
		add(verticalScroll);
		verticalScroll.addAdjustmentListener(new ColScrollListener());

		initHeads();
		
		// 鼠标
		mouseHandler = new PivotMouseHandler();
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);		
	}

	/**
	 * Creates one dropdown head per row-area column (area type 0) and per column-area column (area
	 * type 1), then the two fixed heads.
	 */
	private void initHeads() {
		// 初始化行列头部
		int i=0;
		for (PivotcolumnWrap wrap : pivotModel.arearows) {
			addColumnhead(0, wrap); 
			i++;
		}
		i=0; 
		for (PivotcolumnWrap wrap : pivotModel.areacols) {
			addColumnhead(1, wrap);
			i++;
		}
		
		// 行号列头
		PivotcolumnWrap wrap = new PivotcolumnWrap();
		wrap.columnname="行号";
		wrap.coltype="行号";
		wrap.title="行号";
		rowNoHead = new DropdownColumnhead(wrap.columnname,wrap.title) ;
		rowNoHead.setButtonaction(new RowNoAction());
		add(rowNoHead);
		// The handler registers itself as drag source, drop target and mouse listener of the head
		// in its constructor, so the local reference need not be kept.
		HeadDragHandler headDragHandler = new HeadDragHandler(wrap,rowNoHead);

		// 交叉列
		wrap = new PivotcolumnWrap();
		wrap.columnname="交叉列";
		wrap.coltype="交叉列";
		wrap.title="交叉列";
		crossHead = new DropdownColumnhead(wrap.columnname,wrap.coltype) ;
		crossHead.setButtonaction(new CrossAction());
		add(crossHead);
		headDragHandler = new HeadDragHandler(wrap,crossHead);
	}


	/**
	 * 为列头添加点击事件
	 *
	 */
	class ColumnheadAction extends AbstractAction {
		/**
		 * 0 for the row area, 1 for the column area; only row-area columns are offered subtotals
		 * in the dialog.
		 */
		int areaType = 0;
		PivotcolumnWrap colWrap;
		
		public ColumnheadAction(int areaType, PivotcolumnWrap wrap) {
			this.areaType=areaType;
			this.colWrap=wrap;
		}

		/**
		 * Opens the column property dialog just below the clicked head, then recalculates and
		 * relays out the table if the user confirmed.
		 */
		public void actionPerformed(ActionEvent e) {
			Component item = (Component)e.getSource();
			// Screen position of the head's top-left corner, built by summing offsets up its
			// parent chain.
			Point pt = new Point(0, 0);
			convertPointToScreen(pt, item);
			
			Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
			// Without source data there is nothing to collect distinct values from, so the user is
			// told to query first.
			if (pivotModel.getOrgdm()==null) {
				CMessageDialog.errorMessage(null, "先查询", "先查询");
				return;
			}
			Vector itemdistinctvalues = calculator.getItemdistinctvalues(colWrap.columnname); 
			boolean allowsubtotal = areaType==0;
			
			PivotcolpropDlg dlg = new PivotcolpropDlg("设置列" + colWrap.title,
					colWrap,itemdistinctvalues,allowsubtotal);
			
			dlg.pack();
			// Keeps the dialog on screen horizontally; e.g. screen width 1920, head at x 1800 and
			// dialog width 300 give x 1620.
			if (pt.x + dlg.getSize().width > scrsize.width) {
				pt.x = scrsize.width - dlg.getSize().width;
			} 
			dlg.setLocation(pt.x, pt.y+27);
			dlg.setVisible(true);
			if (dlg.isOk()) { 
				// A filter change invalidates the current scroll positions, so both bars are reset
				// to the origin after listeners are notified.
				if (dlg.isFilterchanged()) {
					pivotModel.firePropchanged(PivottableEvent.createEvent(PivottableEvent.event_filterchanged));
					//行列滚动条复位
					horizontalScroll.setValue(0);
					verticalScroll.setValue(0);
				}
				// Recalculation failures are only printed; the table is still relaid out and
				// repainted afterwards.
				try {
					calculator.calc(); //计算数据内容
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				invalidate();
				validate();
				repaint();
			}
		}
	}


	
	/**
	 * 布局管理器
	 */
	class PivotLayout  implements LayoutManager{

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		/**
		 * Preferred size is the panel's current size, so sizing is left to the parent's layout.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			return parent.getSize();
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(300,300);
		}
		
		
		/**
		 * Regions must be recomputed first, because the scroll bar ranges and head bounds below
		 * are derived from them.
		 */
		public void layoutContainer(Container parent) {
			computeRects();
			int natwidth,natheight;
			Dimension size = getSize();
			int height = size.height;
			int width = size.width;
			Insets bi = getBorder().getBorderInsets(Pivottable.this);
			natwidth = width - (bi.left + bi.right);
			natheight = height - (bi.top + bi.bottom);
			// The horizontal bar sits on the bottom inside the border and stops short of the
			// vertical bar; the vertical bar runs down the right inside edge and stops above the
			// horizontal one.
			int y = size.height - bi.bottom - scrollbarwidth;
			horizontalScroll.setBounds(bi.left, y, 
					natwidth - scrollbarwidth, scrollbarwidth);
			int x = size.width - bi.right- scrollbarwidth;
			int y1 = bi.top;
			verticalScroll.setBounds(x,
					y1, scrollbarwidth, 
					natheight - scrollbarwidth);
			updateScrollBars();
			
			layoutHeads();
		}
		
		/**
		 * 布局列头
		 */
		private void layoutHeads() {
			// Row-area heads sit in the bottom strip of the corner, tableheadheight tall, after
			// the line-number head; each is inset by the grid width so the painted grid lines stay
			// visible.
			int x = rect00.x;
			// The -1 keeps the strip one pixel up, level with the horizontal line paintCorner
			// draws at rect00.height-1.
			int y = rect00.y + rect00.height - 1 - pivotModel.tableheadheight;
			rowNoHead.setBounds(x, y, rowNoWidth, pivotModel.tableheadheight);
			x += rowNoWidth;
			for (PivotcolumnWrap wrap : pivotModel.arearows) {
				DropdownColumnhead head = columnHeads.get(wrap.columnname);
				// A column without a registered head is skipped without advancing x, so the
				// following heads shift left into its place.
				if (head==null) {
					continue;
				}
				head.setSizeheight(pivotModel.tableheadheight-gridwidth); 
				head.setBounds(x+gridwidth, y+gridwidth*2, 
						wrap.colwidth - gridwidth, pivotModel.tableheadheight - gridwidth*2);
				x += wrap.colwidth;
			}
			// Column-area heads start at the top of the column-head region after the cross head;
			// each is 100 pixels wide but spaced by the column's own width.
			x = rect01.x;
			y = rect01.y;
			crossHead.setBounds(x, y,crossWidth, pivotModel.tableheadheight);
			x += crossWidth;
			for (PivotcolumnWrap wrap : pivotModel.areacols) {
				DropdownColumnhead head = columnHeads.get(wrap.columnname);
				if (head==null) {
					continue;
				}
				head.setBounds(x, y,100, pivotModel.tableheadheight);
				x += wrap.colwidth;
			}
			
		}
		
		/**
		 * Derives the four regions from the panel size minus border and scroll bars. Example: 2
		 * column-area columns with tableheadheight 25 give a head-region height of 33 + 25*3 =
		 * 108, shared by the corner.
		 */
		void computeRects() {
			int width,height,natwidth,natheight;
			Dimension size = getSize();
			height = size.height;
			width = size.width;
			Insets bi = getBorder().getBorderInsets(Pivottable.this);
			natwidth = width - (bi.left + bi.right);
			natheight = height - (bi.top + bi.bottom);

			rect01.height=areaColHeight;
			rect01.height+=pivotModel.tableheadheight*(pivotModel.areacols.size()+1);
			// Corner width is grid width plus line-number width plus all row-area column widths;
			// with no row-area columns it is set to 100 instead.
			rect00.width=gridwidth + rowNoWidth; //行号列
			if (pivotModel.arearows.size() > 0) {
				for (PivotcolumnWrap wrap : pivotModel.arearows) { 
					rect00.width += wrap.colwidth;
				}
			} else {
				rect00.width = 100;
			}
			rect00.height=rect01.height;
			// Data width and height are whatever remains, and they can become negative on a very
			// small panel.
			rect01.width = natwidth - getHScrollWidth()- rect00.width;
			rect10.height = natheight-  getVScrollWidth()- rect01.height;
			rect10.width = rect00.width;
			rect11.width = rect01.width;
			rect11.height = rect10.height;
			rect00.x =bi.left;
			rect00.y= bi.top;
			rect01.x = rect00.x + rect00.width;
			rect01.y = bi.top;
			rect10.x =bi.left;
			rect10.y = rect00.y+ rect01.height;
			rect11.x = rect10.x + rect10.width;
			rect11.y = rect01.y+ rect01.height;
		}
	}
	private int getVScrollWidth() {
		return scrollbarwidth;
	}
	private int getHScrollWidth() { 
		return scrollbarwidth;
	}

	
	/**
	 * 更新用户接口
	 */
	public void updateUI() {
		// Wraps the look-and-feel panel UI only once; later calls reinstall the same wrapper, so
		// the base UI stays the one captured first.
		if (customUI==null) {
			super.updateUI();
			customUI = new PivotUI(super.getUI());
		}
		setUI(customUI);
	}

	/**
	 * 自定义样式
	 */
	class PivotUI extends PanelUI {
		/**
		 * Panel UI that was installed before this wrapper; update delegates to it first.
		 */
		ComponentUI baseUI;
		
		public PivotUI(ComponentUI baseUI) {
			this.baseUI=baseUI;
		}

		/**
		 * paint goes through update so both paths draw the same regions.
		 */
		public void paint(Graphics g, JComponent c) {
			update(g,c);
		}
		
		
		public void update(Graphics g, JComponent c) {
			baseUI.update(g,c);

			// The whole panel is then cleared to white, covering whatever the base UI painted.
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
			Graphics g00, g01, g10, g11;
			// Each region gets its own Graphics clipped and translated to its rectangle, so the
			// painters work in region-local coordinates and cannot draw outside it; each copy is
			// disposed right after use.
			g00 = g.create(rect00.x, rect00.y, rect00.width, rect00.height);
			paintCorner(g00);
			g00.dispose();

			g01 = g.create(rect01.x, rect01.y, rect01.width, rect01.height);
			paintSpacer(g01);
			g01.dispose();

			g01 = g.create(rect01.x, rect01.y, rect01.width, rect01.height);
			paintColHeads(g01);
			g01.dispose();


			g10 = g.create(rect10.x, rect10.y, rect10.width, rect10.height);
			paintRowHeads(g10);
			g10.dispose();

			g11 = g.create(rect11.x, rect11.y, rect11.width, rect11.height);
			paintDataCells(g11);
			g11.dispose(); 
			
			// In thumb mode the head components' children are also painted directly onto the panel
			// graphics.
			if (thumbmode) 
				paintHeads((Graphics2D)g);
		}




		/**
		 * 绘制数据内容
		 * @param g
		 */
		private void paintDataCells(Graphics g) {
			// Shifts the origin back by both scroll values and asks the calculator for just the
			// visible band; e.g. vertical value 200 and height 300 draw content rows 200 to 500 at
			// region y 0 to 300.
			int sy = verticalScroll.getValue();
			int sx=horizontalScroll.getValue();
			Graphics2D g2d=(Graphics2D)g;
			g2d.translate(-sx,-sy);//把画板原点置于要绘制的起始位置（行）
			calculator.drawRowcell(g2d, 0, 0, sy, sy+rect11.height, sx, sx+rect11.width);
		}

		/**
		 * 绘制左侧行头
		 * @param g
		 */
		private void paintRowHeads(Graphics g) {
			// Only vertical scrolling applies here; row heads keep their x position.
			int sy = verticalScroll.getValue();
			
			Graphics2D g2d=(Graphics2D)g;
			g2d.setColor(Color.black);
			g2d.translate(0,-sy);
			
			// Line numbers are drawn from x 0, and the row-area cells start right after the
			// line-number column.
			int x=rowNoWidth;
			int y=0;
			try {
				//绘制行号列
				calculator.getRootrow().drawLineno(g2d, pivotModel, 0, 0, -1, sy, sy+rect11.height);
				//绘制指标列
				calculator.getRootrow().drawArearow(g2d, expandCell, x, y, pivotModel,-1,sy,sy+rect11.height);
			} finally {
				// The expand cell is detached after drawing even if drawing throws.
				remove(expandCell);
			}
		}

		/**
		 * 绘制列头所在区域
		 * @param g
		 */
		private void paintColHeads(Graphics g) {
			// Only horizontal scrolling applies; the column cells start one pixel above the bottom
			// of the 33-pixel area band.
			int sx = horizontalScroll.getValue();
			g.translate(-sx,0);
			
			int x=0;
			int y=areaColHeight-1;
			// The expand cell is attached and shown only while the column tree draws with it, then
			// removed and hidden again in finally.
			add(expandCell);
			expandCell.setVisible(true);
			try {
		        calculator.getRootcol().drawAreacol((Graphics2D)g, expandCell, x, y, pivotModel,-1);
			} finally {
				remove(expandCell);
				expandCell.setVisible(false);
			}
			
		}
		private void paintSpacer(Graphics g) {
		}
		/**
		 * 绘制行号列
		 * 
		 * @param g
		 */
		private void paintCorner(Graphics g) {
			// Draws grid outlines in the head strip at the bottom of the corner: the line-number
			// box, one box per row-area column, then a line along the bottom.
			g.setFont(headerFont);
			g.setColor(Color.black);
			int x;
			int y;
			x=0;
			y=rect00.height - pivotModel.tableheadheight;
			g.setColor(pivotModel.gridcolor);
			g.drawRect(x+gridwidth, y+gridwidth, rowNoWidth-gridwidth, pivotModel.tableheadheight);
			x+=rowNoWidth;
			y=rect00.height - pivotModel.tableheadheight;
			int x2 = 0;
			for (PivotcolumnWrap wrap : pivotModel.arearows) {
				g.drawRect(x,y,wrap.colwidth,pivotModel.tableheadheight);
				x2 = x+wrap.colwidth;
				x+=wrap.colwidth;
			}
			// With no row-area columns x2 stays 0, so the bottom line shrinks to a single point.
			g.drawLine(0,rect00.height-1,x2,rect00.height-1); //水平线
		}
	}

	/**
	 * 调整高度
	 *
	 */
	class RowSizes {
		int colsWidth;
		int rowsHeight;
		/**
		 * Pushes the model's row and group-sum heights into every row-area column, sums their
		 * widths, and takes total content height as the root row height plus one scroll bar width.
		 */
		public void computeRowSizes() {
			colsWidth=0;
			for (PivotcolumnWrap wrap : pivotModel.arearows) {
				wrap.rowheight = pivotModel.tablerowheight;
				wrap.tablegroupsumrowheight = pivotModel.tablegroupsumrowheight;
				colsWidth += wrap.colwidth;
			}
			rowsHeight=scrollbarwidth + calculator.getRootrow().rectheight;
		}
	}

	/**
	 * 调整宽度
	 *
	 */
	class ColSizes {
		int totalWidth;
		int totalHeight;
		/**
		 * Total width is the root column tree's width plus one scroll bar width; total height is
		 * the root row's height.
		 */
		public void computeColSizes() {
			totalWidth = calculator.getRootcol().rectwidth + scrollbarwidth;
			totalHeight=calculator.getRootrow().rectheight;
		}
	}

	/**
	 * 竖向滚动监听
	 */
	class ColScrollListener implements AdjustmentListener {

		/**
		 * The painters read the scroll value themselves, so a repaint is all a scroll needs.
		 */
		public void adjustmentValueChanged(AdjustmentEvent e) {
			repaint();	
		}
		
	}
	
	/**
	 * 横向滚动监听
	 *
	 */
	class RowScrollListener implements AdjustmentListener {
		public void adjustmentValueChanged(AdjustmentEvent e) {
			repaint();	
		}
	}

	/**
	 * 刷新滚动条
	 */
	void updateScrollBars() {
		// Each maximum is content size minus visible size, the offset that shows the last content;
		// when content fits, the old maximum is kept. Example: rows 1200 high with 400 visible
		// give maximum 800.
		rowSizes.computeRowSizes();
		verticalScroll.setBlockIncrement(rect11.height);
		if (rowSizes.rowsHeight-rect10.height>=0)
			verticalScroll.setMaximum(rowSizes.rowsHeight-rect10.height);
		verticalScroll.setVisible(true);
		colSizes.computeColSizes();
		horizontalScroll.setBlockIncrement(rect10.width);
		if (colSizes.totalWidth-rect11.width>=0) {
			horizontalScroll.setVisible(true);
			horizontalScroll.setMaximum(colSizes.totalWidth-rect11.width);
		}
		horizontalScroll.setVisible(true);
	}
	
	
	/**
	 * Hit tests panel coordinates against the four regions to arm column resizes, choose cursors
	 * and expand or collapse paths.
	 */
	class PivotMouseHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			int x = e.getPoint().x;
			int y = e.getPoint().y;
			// The x-4 test also catches presses just past the corner's right edge, so the last
			// row-area column's border can still be grabbed.
			if (rect00.contains(x,y)||rect00.contains(x-4,y)) {
				x = x - rect00.x;
				y = y - rect00.y;
				//行列头
				if (y<rect00.height-pivotModel.tableheadheight || y >= rect00.height) {
					return;
				}
				int wx=rowNoWidth; //行号列
				for (int i = 0; i < pivotModel.arearows.size(); i++) {
					PivotcolumnWrap wrap = pivotModel.arearows.get(i);
					wx+=wrap.colwidth;
					// Edge tolerance is ±4 pixels; e.g. line-number width 65 and a first column of
					// 80 arm on x 141 to 149.
					if (x>=wx-4 && x<=wx+4) {
						dragState.arm();
						dragState.dragColumn=wrap;
						dragState.dragStartWidth=wrap.colwidth;
						dragState.dragStartX=e.getPoint().x;
						dragState.dragStartY=e.getPoint().y;
						return;
					}
				}
			} else if (rect01.contains(x,y)) {
				// Converts to column content space by adding the horizontal scroll value and
				// removing the region origin.
				x = x + horizontalScroll.getValue();
				y = y - rect01.y;
				x = x - rect01.x;
				int totalHeadHeight = pivotModel.tableheadheight * (pivotModel.areacols.size()+1);
				// topY is where the stacked head rows begin below the 33-pixel area band; presses
				// above it are ignored.
				int topY = rect01.height - totalHeadHeight;
				if (y - topY >= 0) {
					PivotcolumnWrap wrap = calculator.getRootcol().catchColumnmodifycol(pivotModel,0, 0, x, y, -1);
					if (wrap!=null) {
						dragState.arm();
						dragState.dragColumn=wrap;
						dragState.dragStartWidth=wrap.colwidth;
						dragState.dragStartX=e.getPoint().x;
						dragState.dragStartY=e.getPoint().y;
						return;
					}
				}
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			int x = e.getPoint().x;
			int y = e.getPoint().y;
			int i=0;
			if (rect00.contains(x,y) || rect00.contains(x-4,y)) {
				x = x - rect00.x;
				y = y - rect00.y;
				if (y<rect00.height- pivotModel.tableheadheight || y >= rect00.height) {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				}
				int wx=rowNoWidth; //行号
				for (; i < pivotModel.arearows.size(); i++) {
					PivotcolumnWrap wrap = pivotModel.arearows.get(i);
					wx+=wrap.colwidth;
					if (x>=wx-4 && x<=wx+4) {
						setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
						return;
					}
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else if (rect10.contains(x, y)) {
				if (calculator==null)
					return;
				// y is taken relative to the data region top, which equals the row-head top, and
				// shifted by the vertical scroll into content space.
				y = verticalScroll.getValue() + y - rect11.y;
				x = x - rect10.x;
				RowcolclickInfo rowpathatPoint = calculator.getRootrow().getRowpathatPoint(pivotModel,0,y, -1);
				if (rowpathatPoint==null)
					return;
				String pathStr=rowpathatPoint.rowcolstring;
				int px=rowNoWidth;
				// The last row-area column is never tested, so it never shows the hand cursor.
				for (; i < pivotModel.arearows.size() - 1; i++) {
					PivotcolumnWrap colWrap = pivotModel.arearows.get(i);
					if (x>=px && x<px+colWrap.colwidth && pathStr!=null) {
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						return;
					}
					px+=colWrap.colwidth;
				}
			} else if (rect01.contains(x, y)) {
				y = y - rect01.y;
				x = horizontalScroll.getValue() + x - rect01.x;
				int totalHeadHeight = pivotModel.tableheadheight * (pivotModel.areacols.size()+1);
				int topY = rect01.height - totalHeadHeight;
				int headY = y - topY;
				if (headY>=0) {
					if (calculator==null)
						return;
					PivotcolumnWrap wrap = calculator.getRootcol().catchColumnmodifycol(pivotModel,0, 0, x, topY, -1);
					if (wrap!=null) {
						setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
						return;
					} else {
						// Only the upper head levels count: y must be above topY plus head height
						// times (columns - 1), which excludes the last column level and the row
						// beneath it.
						if (y<topY + pivotModel.tableheadheight*(pivotModel.areacols.size()-1)) {
							String pathStr = calculator.getRootcol().getColpathatPoint(pivotModel,0, 0, x, headY, -1);
							if (pathStr!=null) {
								setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
								return;
							}
						}
					}
				}
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			int x = e.getPoint().x;
			int y = e.getPoint().y;
			int i=0;
			if (rect10.contains(e.getPoint())) { //点击行
				handleRowClick(e, i);
			} else if (rect01.contains(x, y)) { //点击指标列头和交叉列头，展开或者收缩
				y = y - rect01.y;
				x = horizontalScroll.getValue() + x - rect01.x;
				int totalHeadHeight = pivotModel.tableheadheight * (pivotModel.areacols.size() + 1);
				int topY = rect01.height - totalHeadHeight;
				int headY = y - topY;
				if (headY>=0) {
					if (y<topY + pivotModel.tableheadheight*(pivotModel.areacols.size()-1)) {
						String pathStr = calculator.getRootcol().getColpathatPoint(pivotModel,0, 0, x, headY, -1);
						if (pathStr!=null) {
							expandColumnPath(stripAggregate(pathStr)); //带:地串应该去掉
						}
					}
				}
			}
		}

		
		/**
		 * Toggles the path's expansion, revalidates sizes, then scrolls back only when the path
		 * now starts left of the previous scroll position.
		 */
		private void expandColumnPath(String pathStr) {
			calculator.getRootcol().swapColexpand(pivotModel, pathStr, -1);
			
			int oldx = horizontalScroll.getValue();
			
			calculator.validate();
			redraw();
			//为了方便就查出点击路径的x坐标，如果不在可见区域就滚动到开始
			int x = calculator.getRootcol().getColx(pivotModel,pathStr, -1, 0);
			// The new position is pulled back from the end of the content and clamped at zero
			// before it is applied.
			if (x<oldx) {
				if (x+rect10.width>calculator.getRootcol().rectwidth)
					x=calculator.getRootcol().rectwidth-rect01.width;
				if (x<0)
					x=0;
				horizontalScroll.setValue(x);
			}
		}

		/**
		 * Applies the final width and disarms; width is start width plus horizontal mouse travel,
		 * at least 10. Example: start 80 and travel -75 give 5, raised to 10.
		 */
		public void mouseReleased(MouseEvent e) {
			if (dragState.armed) {
				dragState.armed=false;
				int moved =  e.getPoint().x - dragState.dragStartX;
				int newwidth = dragState.dragStartWidth + moved;
				if (newwidth<10)
					newwidth=10;
				dragState.dragColumn.colwidth=newwidth;
				calculator.validate();
				redraw();
			}
		}

		/**
		 * Same width rule as on release, applied live so the table reflows while the mouse moves.
		 */
		public void mouseDragged(MouseEvent e) {
			if (dragState.armed) {
				int moved =  e.getPoint().x - dragState.dragStartX;
				int newwidth = dragState.dragStartWidth + moved;
				if (newwidth<10)
					newwidth=10;
				dragState.dragColumn.colwidth=newwidth;
				calculator.validate();
				redraw();
			}
		}

		
		
	}
	
	/**
	 * Drops a trailing ':sum', ':avg', ':max', ':min' or ':percent'; other suffixes and paths
	 * without a colon come back unchanged. Example: 'A:B:sum' gives 'A:B', while 'A:B' stays
	 * 'A:B'.
	 */
	String stripAggregate(String pathStr) {
		if (pathStr == null)
			return null;
		int lastindex = pathStr.lastIndexOf(":");
		if (lastindex<0)
			return pathStr;
		String aggregate = pathStr.substring(lastindex+1);
		if (aggregate.equals("sum") || aggregate.equals("avg") ||
				aggregate.equals("max") || aggregate.equals("min") ||
				aggregate.equals("percent")) {
			return pathStr.substring(0,lastindex);
		}
		return pathStr;
	}


	/**
	 * 展开行路径
	 * @param pathStr
	 * @param i
	 */
	void expandRowPath(String pathStr, int i) {
		// Keeps the first i+1 colon-separated segments, toggles that row path, revalidates and
		// scrolls up to it if it now starts above the old view. Example: 'X:Y:Z' with i 1 toggles
		// 'X:Y'.
		String[] segs = pathStr.split(":");
		// With fewer segments than i the click is ignored; with exactly i segments the loop stops
		// at the end and uses them all.
		if (segs.length < i)
			return;
		StringBuffer sb = new StringBuffer();
		for (int ii = 0; ii <= i; ii++) {
			if (ii >= segs.length)
				break;
			if (sb.length() > 0)
				sb.append(":");
			sb.append(segs[ii]);
		}
		pathStr = sb.toString();
		calculator.getRootrow().swapRowexpand(pivotModel,pathStr,-1);

		int oldy = verticalScroll.getValue();
		
		calculator.validate();
		redraw();
		//为了方便就查出点击路径的y坐标，如果不在可见区域就滚动到开始
		int y = calculator.getRootrow().getRowy(pivotModel,pathStr, -1, 0);
		if (y<oldy) {
			if (y+rect11.height>calculator.getRootrow().rectheight)
				y=calculator.getRootrow().rectheight-rect11.height;
			if (y<0)
				y=0;
			verticalScroll.setValue(y);
		}
	}

	/**
	 * invalidate and validate rerun PivotLayout, which recomputes the regions, scroll ranges and
	 * head bounds before the repaint.
	 */
	public void redraw() {
		invalidate();
		validate();
		repaint();
	}

	/**
	 * Adds each component's offset to pt while walking up the parents until a Window or Applet,
	 * whose on-screen location is used instead (or its plain position if that is unavailable); pt
	 * is changed in place.
	 */
	public static void convertPointToScreen(Point pt, Component c) {
		Component comp=c;
		int dy,dx;
		do {
			if(comp instanceof JComponent){
				dx=((JComponent)comp).getX();
				dy=((JComponent)comp).getY();
			}else if(comp instanceof java.applet.Applet||comp instanceof java.awt.Window){
				try {
					Point screenpos=comp.getLocationOnScreen();
					dx=screenpos.x;
					dy=screenpos.y;
				} catch( IllegalComponentStateException e) {
					dx=comp.getX();
					dy=comp.getY();
				}
			}else{
				dx=comp.getX();
				dy=comp.getY();
			}
			pt.x+=dx;
			pt.y+=dy;
			if (comp instanceof java.awt.Window||
			comp instanceof java.applet.Applet)
			break;
			comp = comp.getParent();
		} while(comp!=null);
	}

	
	/**
	 * 拖动列的状态
	 *
	 */
	class DragState {
		/**
		 * Filled by mousePressed when a resize is armed; the drag and release handlers read it,
		 * and both release handlers clear armed.
		 */
		PivotcolumnWrap dragColumn=null;
		int dragStartX;
		int dragStartY;
		int dragStartWidth;
		boolean armed=false;
		public void arm() {
			armed=true;
		}
	}
	
	/**
	 * True from the start of a head drag until its drop ends; while set, head mouse drags are not
	 * forwarded as column resizes.
	 */
	boolean dragging=false;

	
	/**
	 * 列头头部的拖动操作
	 *
	 */
	class HeadDragHandler 
		implements Transferable,DragGestureListener,DragSourceListener,
			DropTargetListener,MouseListener,MouseMotionListener{
		
		/**
		 * 拖动的列
		 */
		PivotcolumnWrap wrap;
		DropdownColumnhead head;
		
		/**
		 * Makes the head a move-drag source and a drop target, and listens to its mouse events so
		 * that presses in its left grip become column resizes.
		 */
		public HeadDragHandler(PivotcolumnWrap wrap, DropdownColumnhead head) {
			this.wrap=wrap;
			this.head=head;
			DragSource dragsource = DragSource.getDefaultDragSource();
			DragGestureRecognizer dgr=dragsource.createDefaultDragGestureRecognizer(
					head, DnDConstants.ACTION_MOVE, this);
			DropTarget dt = new DropTarget(head,this);
			
			head.addMouseListener(this);
			head.addMouseMotionListener(this);
		}

		public void mouseClicked(MouseEvent e) {
		}
		public void mousePressed(MouseEvent e) {
			// The leftmost 4 pixels of a head act as the resize grip; the press is re-issued to
			// the panel's handler in panel coordinates.
			if (e.getPoint().x < 4) {
				Point pt = new Point(e.getPoint());
				//先转换坐标到对于目标的坐标系
				Point pt2=SwingUtilities.convertPoint(head,pt,Pivottable.this);
				MouseEvent de = new MouseEvent(head,0,
						e.getWhen(), e.getModifiers(), pt2.x, pt2.y, 1, false);
				mouseHandler.mousePressed(de);
				return;
			}
		}
		public void mouseReleased(MouseEvent e) {
			// Disarms a resize that started on a head; the width was already applied by the
			// forwarded drags.
			if (dragState.armed){
				dragState.armed=false;
			}
		}
		public void mouseEntered(MouseEvent e) {
		}
		public void mouseExited(MouseEvent e) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		
		
		//=========Transferable 实现==================
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[]{pivotFlavor};
		}
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (flavor.equals(pivotFlavor))
				return true;
			else
				return false;
		}
		/**
		 * Wraps this handler's column in a one-element PivotcolVector, whatever flavor is
		 * requested.
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			PivotcolVector pv=new PivotcolVector();
			pv.cols.add(wrap);
			return pv;
		}

		//===========DragGestureListener=========
		public void dragGestureRecognized(DragGestureEvent dge) {
			// Fixed heads never start a drag.
			if (wrap.coltype.equals("行号"))
				return; //行列头不能拖动
			if (wrap.coltype.equals("交叉列"))
				return; 
			// Drags beginning in the 4-pixel resize grip are left to the resize handling.
			if (dge.getDragOrigin().x<4)
				return; //区分拖动列头和外观调整之间的鼠标操作
			// dragging is set once startDrag returns and cleared again in dragDropEnd.
			dge.startDrag(DragSource.DefaultCopyDrop, this ,this );
			dragging=true;
		}

		//====DragSourceListener======
		public void dragEnter(DragSourceDragEvent dsde) {
		}
		public void dragOver(DragSourceDragEvent dsde) {
		}
		public void dropActionChanged(DragSourceDragEvent dsde) {
		}
		public void dragExit(DragSourceEvent dse) {
		}
		public void dragDropEnd(DragSourceDropEvent dsde) {
			dragging = false;
		}

		//===DropTargetListener=======
		public void dragEnter(DropTargetDragEvent dtde) {}
		public void dragOver(DropTargetDragEvent dtde) {}
		public void dropActionChanged(DropTargetDragEvent dtde) {}
		public void dragExit(DropTargetEvent dte) {}
		public void drop(DropTargetDropEvent dtde) {
			// The drop location is relative to the target head; its left half means before, its
			// right half after. Example: head width 100, x 30 is before and x 60 after.
			Point pt = dtde.getLocation();
			int px = pt.x;
			int pw=head.getSize().width;
			//以目标列的左右两半边来区分前后关系
			boolean dropToFirstHalf=px<(pw>>1)?true:false; 
					
			Vector cols=null;
			try {
				Object obj = dtde.getTransferable().getTransferData(pivotFlavor);
				if (!(obj instanceof PivotcolVector))
					return;
				PivotcolVector pv = (PivotcolVector) obj;
				cols = pv.cols;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// offset counts the columns this drop has already inserted, so several dragged columns
			// keep their order.
			int offset = 0;
			for (int c = 0; c < cols.size(); c++) {
				PivotcolumnWrap mwrap = (PivotcolumnWrap) cols.get(c);
				//1.判断目标列所在区域：行(-1),列(-1),行号？交叉列？
				int areaRowIdx = pivotModel.getArearowindex(wrap);
				int areaColIdx = pivotModel.getAreacolindex(wrap);
				//2.判断移动列原本所在区域：行(-1),列(-1),行号？交叉列？
				int mareaRowIdx = pivotModel.getArearowindex(mwrap);
				int mareaColIdx = pivotModel.getAreacolindex(mwrap);
				int wareaType,mareaType=-1;
				if (areaRowIdx>=0)
					wareaType=0; //拖到行
				else if (areaColIdx>=0)
					wareaType=1; //拖到列
				else {
					// A drop on the line-number head puts the column at the front of the row area,
					// taking it out of its old row position first; the cross head does the same
					// for the column area.
					if (wrap.coltype.equals("行号")) {
						if (mareaRowIdx>=0) {
							PivotcolumnWrap remove = pivotModel.arearows.remove(mareaRowIdx);
							pivotModel.insertArearow(remove,offset++);
						} else {
							if (mareaRowIdx<0 && mareaColIdx<0)
								addColumnhead(0,mwrap);
							pivotModel.insertArearow(mwrap,offset++);
						}
					} else if (wrap.coltype.equals("交叉列")) {
						if (mareaColIdx>=0) {
							PivotcolumnWrap remove = pivotModel.areacols.remove(mareaColIdx);
							pivotModel.insertAreacol(remove,offset++);
						} else {
							if (mareaRowIdx<0 && mareaColIdx<0)
								addColumnhead(0,mwrap);
							pivotModel.insertAreacol(mwrap,offset++);
						}
					}
					continue;
				}
				
				PivotcolumnWrap omwrap; //原来列变量
				if (mareaRowIdx>=0)
					omwrap = pivotModel.arearows.get(mareaRowIdx);
				else if (mareaColIdx>=0)
					omwrap = pivotModel.areacols.get(mareaColIdx);
				else {
					//不在行列中的新列
					if (wareaType==0) {
						if (dropToFirstHalf)
							pivotModel.insertArearow(mwrap,areaRowIdx+offset);
						else 
							pivotModel.insertArearow(mwrap,areaRowIdx+1+offset);
						offset++;
						addColumnhead(0,mwrap);
					} else if (wareaType==1) {
						if (dropToFirstHalf)
							pivotModel.insertAreacol(mwrap,areaColIdx+offset);
						else 
							pivotModel.insertAreacol(mwrap,areaColIdx+1+offset);
						offset++;
						addColumnhead(1,mwrap);
					}
					continue;
				}

				//目标在行上
				if (wareaType==0) {
					if (mareaRowIdx>=0 && mareaRowIdx!=areaRowIdx) {
						if (dropToFirstHalf)
							pivotModel.insertArearow(omwrap,areaRowIdx);
						else 
							pivotModel.insertArearow(omwrap,areaRowIdx+1);
						redraw();
						return;
					} else if (mareaColIdx>=0) {
						//从列拖到行上
						pivotModel.areacols.remove(mareaColIdx);
						if (dropToFirstHalf)
							pivotModel.insertArearow(omwrap,areaRowIdx);
						else 
							pivotModel.insertArearow(omwrap,areaRowIdx+1);
						redraw();
						return;
					}
				} else if (wareaType==1) {
					if (mareaRowIdx>=0 && mareaRowIdx!=areaRowIdx) {
						//从行拖到列上
						pivotModel.arearows.remove(mareaRowIdx);
						if (dropToFirstHalf)
							pivotModel.insertAreacol(omwrap,areaColIdx);
						else 
							pivotModel.insertAreacol(omwrap,areaColIdx+1);
						redraw();
						return;
					} else if (mareaColIdx>=0) {
						//原来在列上
						if (dropToFirstHalf)
							pivotModel.insertAreacol(omwrap,areaColIdx);
						else 
							pivotModel.insertAreacol(omwrap,areaColIdx+1);
						redraw();
						return;
					}
				}
			}
		}
		
		//mousemotionlistener
		public void mouseDragged(MouseEvent e) {
			// Head drags are forwarded as resize drags only while a resize is armed and no
			// drag-and-drop is running.
			if (!dragging) {
				if (dragState.armed){
					Point pt = new Point(e.getPoint());
					Point pt2=SwingUtilities.convertPoint(head,pt,Pivottable.this);
					MouseEvent de = new MouseEvent(head,0,
							e.getWhen(), e.getModifiers(), pt2.x, pt2.y, 1, false);
					mouseHandler.mouseDragged(de);
					return;
				}
			}
		}
		public void mouseMoved(MouseEvent e) {
			// The cursor marks the two zones: resize over the 4-pixel grip, hand over the rest for
			// dragging.
			if (e.getPoint().x<4) {
				setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		}
	}

	/**
	 * 添加列头
	 * @param areaType
	 * @param wrap
	 */
	private void addColumnhead(int areaType,PivotcolumnWrap wrap) {
		// Builds the head, wires its property dialog with the area type and registers it by column
		// name; a second column with the same name replaces the map entry, while the earlier
		// component stays on the panel.
		DropdownColumnhead head = new DropdownColumnhead(wrap.columnname,wrap.title);
		head.setButtonaction(new ColumnheadAction(areaType,wrap));
		add(head);
		columnHeads.put(wrap.columnname,head);
		new HeadDragHandler(wrap,head);
	}

	
	/**
	 * 拿掉列头
	 * @param colname
	 */
	public void removeColumnhead(String colname) {
		// Removes both the map entry and the component; unknown names are ignored.
		DropdownColumnhead h=columnHeads.remove(colname);
		if (h!=null)
			remove(h);
	}
	
	
	/**
	 * Any calculator property change only triggers relayout and repaint.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		this.redraw();
	}

	public void freeMemory() {
		// Stops calculator notifications and forgets the heads; the head components themselves
		// remain added to the panel.
		calculator.removeProplistener(this);
		columnHeads.clear();
	}

	/**
	 * 行号点击事件
	 *
	 */
	class RowNoAction extends AbstractAction {

		public RowNoAction() {
			super("行号action");
		}

		public void actionPerformed(ActionEvent e) {
			// Anchors the dialog at the head's bottom-right corner in screen coordinates; the
			// chosen result expands or collapses all rows, and any confirmed result redraws.
			Point pt = new Point();
			pt.x=rowNoHead.getWidth();
			pt.y=rowNoHead.getHeight();
			SwingUtilities.convertPointToScreen(pt, rowNoHead);
			
			LinenoheadDlg dlg = new LinenoheadDlg(null,pt);
			dlg.pack();
			dlg.setVisible(true);
			if (!dlg.isOk()) 
				return;
			if (dlg.result == LinenoheadDlg.expandrow) {
				calculator.expandAllrow(true);
			} else if (dlg.result == LinenoheadDlg.collapserow) {
				calculator.expandAllrow(false);
			}
			redraw();
		}
		
	}
	
	/**
	 * 交叉列点击事件
	 *
	 */
	class CrossAction extends AbstractAction {

		public CrossAction() {
			super("交叉列action");
		}

		public void actionPerformed(ActionEvent e) {
			// Same anchoring as the line-number head, but the result expands or collapses all
			// columns.
			Point pt = new Point();
			pt.x=crossHead.getWidth();
			pt.y=crossHead.getHeight();
			SwingUtilities.convertPointToScreen(pt, crossHead);
			
			CrosscolheadDlg dlg = new CrosscolheadDlg(null,pt);
			dlg.pack();
			dlg.setVisible(true);
			if (!dlg.isOk()) 
				return;
			if (dlg.result == CrosscolheadDlg.expandrow) {
				calculator.expandAllcol(true);
			} else if (dlg.result == CrosscolheadDlg.collapserow) {
				calculator.expandAllcol(false);
			}  
			redraw();
		}
		
	}

	/**
	 * 缩略显示
	 */
	boolean thumbmode=false;
	
	public boolean isThumbmode() {
		return thumbmode;
	}

	/**
	 * Only read by PivotUI.update; setting it does not repaint by itself.
	 */
	public void setThumbmode(boolean thumbmode) {
		this.thumbmode = thumbmode;
	}
	/**
	 * 缩略模式下绘制所有列头
	 * @param g
	 */
	void paintHeads(Graphics2D g) {
		// Paints every registered head plus the two fixed heads at their current bounds onto the
		// panel graphics.
		Iterator<DropdownColumnhead> itr = columnHeads.values().iterator();
		while (itr.hasNext()) {
			DropdownColumnhead h = itr.next();
			paintHead(g,h);
		}
		paintHead(g,rowNoHead);
		paintHead(g,crossHead);
	}

	/**
	 * 缩略模式下在列头位置绘制其子组件
	 * @param g
	 * @param h
	 */
	private void paintHead(Graphics2D g, DropdownColumnhead h) {
		// Only the head's children are painted, into a Graphics translated and clipped to the
		// head's bounds.
		Rectangle rect = h.getBounds();
		int d=3; 
		if (rect.x==0 || rect.y==0) {
			d=3;
		}
		Graphics2D g2=(Graphics2D)g.create(rect.x,rect.y,rect.width,rect.height);
		h.paintComponents(g2);
		g2.dispose();
	}

	/**
	 * 行点击事件
	 * @param e
	 * @param i
	 */
	private void handleRowClick(MouseEvent e, int i) {
		// Resolves the row under the click, copies the run parameters into a map under the '查询条件.'
		// prefix, then walks the row-area columns except the last from the left.
		if (calculator==null)
			return;
		//1.获取行号:行号按照树带纵深距离顺序依次对应每一行
		int y = verticalScroll.getValue() + e.getPoint().y - rect11.y;
		int x = e.getPoint().x; //坐标
		String pathStr;
		int px;
		RowcolclickInfo rowpathatPoint = calculator.getRootrow().getRowpathatPoint(pivotModel,i,y, -1);
		if (rowpathatPoint==null)
			return;
		pathStr = rowpathatPoint.rowcolstring;
		px=rowNoWidth;
		HashMap map = new HashMap();
		Iterator keys = pivotModel.getRunparams().keySet().iterator();
		while(keys.hasNext()){
			String key = (String)keys.next();
			String value = pivotModel.getRunparams().get(key);
			map.put("查询条件."+key, value);
		}
		
		for (i = 0; i < pivotModel.arearows.size() - 1; i++) {
			PivotcolumnWrap colWrap = pivotModel.arearows.get(i);
			// Only levels present in the clicked row's path are checked for the popup, and each
			// records its value in the map.
			if (i<rowpathatPoint.yoffsets.size()) {
				map.put(colWrap.columnname, rowpathatPoint.values.get(i));
				int ly = rowpathatPoint.yoffsets.get(i);
				// The popup zone needs the level's y offset to be at most 30 and the click to be
				// at least 30 pixels into the cell.
				if (ly<=30) {
					if (x>=px+30 && x<px+colWrap.colwidth) {
						//点击行头,弹出菜单
						JPopupMenu pm=new JPopupMenu();
						Vector calloplinks = pivotModel.getCalloplinks(colWrap.columnname);		
						Iterator itr = calloplinks.iterator();
						while(itr.hasNext()){
							Callopwrap wrap = (Callopwrap)itr.next();
						}
		
						Vector callrptlinks = pivotModel.getCallrptlinks(colWrap.columnname);		
						itr = callrptlinks.iterator();
						while(itr.hasNext()){
							CallrptWrap wrap = (CallrptWrap)itr.next();
						}
						// The menu is shown only when the column has any call links; otherwise the
						// click falls through to expansion.
						if (calloplinks.size()+callrptlinks.size()>0) {
							pm.show(this,e.getPoint().x,e.getPoint().y);
							return;
						}
					}
				}
			}
			// A click inside column i toggles the row path cut down to level i.
			if (x >= px && x < px + colWrap.colwidth && pathStr!=null) {
				expandRowPath(pathStr,i);
				return;
			}
			px+=colWrap.colwidth;
		}
		return;
	}
}
