/*
 * Builds and maintains a pivot table from the source DBTableModel held by a Pivottablemodel.
 * calc() feeds every source row into a row tree and a column tree, each rooted at an Expandrowcol
 * node. It then sorts the rows, numbers the lines, and computes heights, horizontal sums, group
 * sums and max/min values. The creator registers itself on the model, so any model change reruns
 * calc() and then forwards the event to its own listeners. The trees' top-level vectors are
 * file-backed caches in temporary directories that this class creates, tracks and deletes.
 * Drawing, formatting, expand/collapse and Excel export all delegate to the two roots, passing -1
 * as the starting level.
 */
package com.callebex.npserver.rptcenter.pivottable;

import com.callebex.np.gui.control.CProgressIF;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.pinyin.PinyinComparator;
import com.callebex.npserver.rptcenter.pivottable.model.Expandrowcol;
import com.callebex.npserver.rptcenter.pivottable.model.Linenoobject;
import com.callebex.npserver.rptcenter.pivottable.model.PivottableEvent;
import com.callebex.npserver.rptcenter.pivottable.model.Pivottablemodel;
import com.callebex.npserver.rptcenter.pivottable.model.RowcolInfo;
import com.callebex.npserver.rptcenter.pivottable.model.Rowcolpath;
import com.callebex.npserver.rptcenter.vectorcache.Vectorfilecache;

import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 行列展开，删除相同的行列。生成更详细的行列（有边界）。
 * 处理expandrow和expandcol。
 * 负责汇总行列的计算。
 */

public class PivottableCreator implements PropertyChangeListener {

	Category logger = Category.getInstance(PivottableCreator.class);
	public static final String KEYSUM = "sum";
	public static final String KEYAVG = "avg";
	public static final String KEYMAX = "max";
	public static final String KEYMIN = "min";
	public static final String KEYCOUNT = "ct";
	public static final String KEYPERCENT = "percent";
	//以下这2个变量用于保存已经展开的行列
	Expandrowcol rootrow = null;
	/**
	 * Root of the column tree, built alongside the row tree because addRow receives it and fills
	 * it while rows are added.
	 */
	Expandrowcol rootcol = null;
	Pivottablemodel pivotmodel;

	int pendingCount = 0;
	//计算过程进度显示
	CProgressIF progress = null;

	//计算时创建的临时文件夹
	Vector<File> tempDirs = new Vector<File>();
	//事件监听
	private Vector<PropertyChangeListener> propListeners = new Vector<PropertyChangeListener>();

	/**
	 * Registering here means every later model change triggers a full recalculation. The roots
	 * made here get no file cache; calc() replaces both with cache-backed roots.
	 */
	public PivottableCreator(Pivottablemodel pivotmodel_) {
		pivotmodel = pivotmodel_;
		pivotmodel.addProplistener(this);
		rootrow = new Expandrowcol(-1);
		rootrow.rowcolpathstring = "-1";
		rootcol = new Expandrowcol(-1);
		rootcol.rowcolpathstring = "-1";
	}

	/**
	 * 第一次无条件读入数据并计算行列。
	 * 行列改变后重新计算行列。
	 */
	public void calc() throws Exception {
		DBTableModel orgdm = pivotmodel.getOrgdm();
		// Both trees are rebuilt from scratch, so any earlier expand or collapse state is lost.
		// The previous calculation's directories are deleted and two new ones replace them.
		deleteTempDirs();
		rootrow = new Expandrowcol(-1);
		rootrow.rowcolpathstring = "-1";
		rootcol = new Expandrowcol(-1);
		rootcol.rowcolpathstring = "-1";
		File file = this.createTempDir();
		// A null from createTempDir is still recorded, and deleteTempDirs skips null entries.
		tempDirs.add(file);
		// Each tree's top-level children live in a file-backed vector under its own temporary
		// directory.
		rootrow.expandrowcols = new Vectorfilecache(file, 100);
		file = this.createTempDir();
		tempDirs.add(file);
		rootcol.expandrowcols = new Vectorfilecache(file, 100);
		//行数
		logger.debug("开始生成pivot table,原始记录行=" + orgdm.getRowCount());
		// Each source row starts from the row root at level 0 with a fresh path, and addRow also
		// extends the column tree passed with it.
		for (int rowidx = 0; rowidx < orgdm.getRowCount(); rowidx++) {
			Rowcolpath path = new Rowcolpath();
			rootrow.addRow(orgdm, rowidx, 0, pivotmodel, rootcol, path);
		}
		logger.debug("开始结果排序");
		// Sorting runs before setLineno, so line numbers are assigned in sorted order.
		sortRows();
		// Called only after the last addRow and after sorting.
		rootrow.freeRowcolmap(pivotmodel, -1);
		rootcol.freeRowcolmap(pivotmodel, -1);
		System.gc();
		reportMemory();
		//==============1维度生成完毕===================
		//为rowcol设置lineno,每行没有填加height前的高度
		Linenoobject lineno = new Linenoobject();
		rootrow.setLineno(pivotmodel, lineno, -1);

		//==============2为行列设置序列号===================
		logger.debug("数据已生成");
		logger.debug("开始计算行高，计算合计");
		// calc passes true here, whereas validate() makes the same call with false after expand or
		// collapse.
		rootrow.calcRectheightsum(pivotmodel, rootcol, -1, true, 0);
		logger.debug("开始计算按行水平合计");
		// Horizontal sums along each row are computed before the intersection sums and the max/min
		// pass that follow.
		rootcol.calcHorizontalsum(pivotmodel, -1, rootrow);
		logger.debug("开始计算汇总行与汇总列求和");
		rootrow.calcInterrowsum(pivotmodel, -1, rootcol);
		logger.debug("开始计算汇总行与汇总列求最大最小");
		rootrow.calcInterrowsummaxmin(pivotmodel, -1, rootcol);
		logger.debug("结束");
		//===================内存释放===============================
		((Vectorfilecache) rootrow.expandrowcols).pressMemory();
		System.gc();
		reportMemory();
	}

	//计算已用内存，结果未使用
	private void reportMemory() {
		long inUse = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	/**
	 * 在不重新计算数据的前提下重新计算模型
	 */
	public void validate() {
		// Recomputes heights and sums over the existing trees without rereading the source data,
		// so it is cheap enough to follow every expand or collapse.
		rootrow.calcRectheightsum(pivotmodel, rootcol, -1, false, 0);

	}

	public Pivottablemodel getPivotmodel() {
		return pivotmodel;
	}

	public Vector<Expandrowcol> getExpandrows() {
		return rootrow.expandrowcols;
	}

	public Vector<Expandrowcol> getExpandcols() {
		return rootcol.expandrowcols;
	}

	//得到所有末级行路径
	public Vector<String> getAllrowpaths() {
		// Each top-level row fills a fresh vector with its leaf paths, which is then appended, so
		// the result follows the top-level row order.
		Vector<String> paths = new Vector<String>();
		for (Expandrowcol row : getExpandrows()) {
			Vector<String> rowpaths = new Vector<String>();
			row.getLevelDatarowcolpaths(rowpaths);
			paths.addAll(rowpaths);
		}
		return paths;
	}

	//得到所有末级行列路径
	public Vector<String> getAllcolpaths() {
		Vector<String> paths = new Vector<String>();
		for (Expandrowcol col : getExpandcols()) {
			Vector<String> colpaths = new Vector<String>();
			col.getLevelDatarowcolpaths(colpaths);
			paths.addAll(colpaths);
		}
		return paths;
	}

	public Expandrowcol getRootrow() {
		return rootrow;
	}

	public Expandrowcol getRootcol() {
		return rootcol;
	}

	/*
	 * 绘制树形数据单元格
	 */
	public void drawRowcell(Graphics2D g, int startx, int starty, int bgnrow, int endrow, int bgncol, int endcol) {
		// Data cells are drawn first, then intersection sums, then vertical grid lines on top; the
		// row and column ranges are passed through unchanged.
		rootrow.drawRowcell(g, startx, starty, pivotmodel, rootcol, -1, bgnrow, endrow, bgncol, endcol);
		rootrow.drawInterrowsum(g, startx, starty, pivotmodel, -1, rootcol, bgnrow, endrow, bgncol, endcol);
		rootcol.drawVerticalline(g, startx, starty, pivotmodel, -1, rootrow, bgncol, endcol);
	}

	/**
	 * 获得列中所有值 用于筛选
	 *
	 * @param colname 列名 不是列标题 标题有可能重名
	 * @return Vector 值 用于放置在筛选框中让用户选择
	 */
	public Vector<String> getItemdistinctvalues(String colname) {
		DBTableModel orgdm = pivotmodel.getOrgdm();
		// The map serves as a set: repeated values collapse to one key, and the final order comes
		// only from the pinyin sort.
		HashMap<String, String> map = new HashMap();
		//建立哈希表 检测相同值
		for (int i = 0; i < orgdm.getRowCount(); i++) {
			String value = orgdm.getItemValue(i, colname);
			if (map.get(value) == null) map.put(value, value);
		}
		Vector<String> items = new Vector<String>();
		//复制到向量 排序
		for (String value : map.keySet()) {
			items.add(value);
		}
		//汉字按拼音排序
		Collections.sort(items, new PinyinComparator());
		return items;
	}

	//Pivottablemodel数据模型改变。重新计算。
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		try {
			// On failure the error is logged and listeners are not notified. The event is cast
			// below, so the model must send PivottableEvent instances.
			calc();
		} catch (Exception e) {
			logger.error("Error", e);
			return;
		}
		firePropchanged((PivottableEvent) evt);
	}

	//进度条接口，当前未使用
	public void setProgif(CProgressIF progif) {
	}

	//释放内存资源
	public void freeMemory() {
		// After this call both roots and the model are null, so the creator cannot be used again.
		rootrow = rootcol = null;
		pivotmodel.removeProplistener(this);
		deleteTempDirs();
		if (pivotmodel != null) {
			pivotmodel.freeMemory();
			pivotmodel = null;
		}
	}

	private void deleteTempDirs() {
		for (File dir : tempDirs) {
			//删除临时文件夹及其中的swap文件
			if (dir == null)
				continue;
			// Files are deleted first because File.delete removes only empty directories.
			// listFiles returns null when the path is not a readable directory, which the loop
			// guard covers.
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
			dir.delete();
		}
		// Clearing the list keeps a later call from retrying directories that are already gone.
		tempDirs.clear();
	}

	/*
	 * 格式修改了。当数字格式改变了。文字格式改变了。
	 */
	public void formatChanged() {
		// Refreshes formatting in both trees without recalculating any values.
		rootrow.reformat(pivotmodel, -1);
		rootcol.reformat(pivotmodel, -1);
	}

	/**
	 * 全部行展开,或全部行收缩
	 *
	 * @param expandall boolean
	 */
	public void expandAllrow(boolean expandall) {
		// validate() follows so that heights and sums match the new expanded or collapsed state.
		rootrow.expandAllrow(pivotmodel, expandall, -1);
		validate();
	}

	/**
	 * 全部列展开,或全部列收缩
	 *
	 * @param expandall boolean
	 */
	public void expandAllcol(boolean expandall) {
		rootcol.expandAllcol(pivotmodel, expandall, -1);
		validate();
	}

	//创建临时文件夹
	File createTempDir() {
		try {
			// createTempFile yields a unique name in the system temp directory. The file is
			// deleted and a directory with the same name is created in its place. Returns null if
			// any step throws.
			File tf = File.createTempFile("cachedir", ".temp");
			File dir = tf.getParentFile();
			tf.delete();
			tf = new File(dir, tf.getName());
			tf.mkdirs();
			return tf;
		} catch (Exception e) {
			logger.error("error", e);
			return null;
		}

	}

	/**
	 * These export fields are set by exportExcel and read by writeRowTitles, so exportExcel must
	 * assign them before titles are written.
	 */
	HSSFWorkbook workbook;
	private HSSFCellStyle dateStyle;
	private HSSFCellStyle titleStyle;
	private HSSFFont boldFont;//黑体
	HSSFSheet sheet;

	/**
	 * excel导出专用的。将行列完全展开。输出到excel sheet里面。
	 */
	public void exportExcel(HSSFWorkbook wk, HSSFSheet sheet_) {
		//workbook设为类变量
		this.workbook = wk;
		this.sheet = sheet_;
		//内容日期样式，年-月-日
		this.dateStyle = wk.createCellStyle();
		short df = wk.createDataFormat().getFormat("yyyy-mm-dd");
		dateStyle.setDataFormat(df);
		//标题样式
		this.titleStyle = wk.createCellStyle();
		HSSFFont font = wk.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		font.setFontName("宋体");
		font.setFontHeightInPoints((short) 11);
		titleStyle.setFont(font);//粗体，宋体
		//黑体字体，用于EXCEL标题格式。加粗。
		this.boldFont = wk.createFont();
		boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		boldFont.setFontHeightInPoints((short) 9);
		HSSFCellStyle boldfontStyle = wk.createCellStyle();
		boldfontStyle.setFont(boldFont);
		//1.写行最后一级行列标题
		 writeRowTitles();
		//2.生成树形结构，同时就将数据数据写到相应位置了。
		HSSFCellStyle normalStyle= wk.createCellStyle();
		HSSFCellStyle sumStyle = wk.createCellStyle();
		HSSFFont sumFont = wk.createFont();
		sumFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		sumStyle.setFont(sumFont);
		RowcolInfo excelrc = new RowcolInfo();
		// Data starts below the title rows. For example, with two column fields the row titles go
		// on sheet row 2 and excelrc starts at row 4.
		excelrc.row = this.pivotmodel.areacols.size() + 2;//标题
		rootrow.exportExcelrow(pivotmodel, wk, sheet, excelrc, -1, normalStyle, sumStyle,rootcol);
	}

	//写行最后一级的行列标题
	private void writeRowTitles() {
		//行起始偏移
		int colheight = 1;
		// Row titles sit on the last title row: row 0 with no column fields, row 2 with two.
		if (pivotmodel.areacols.size() > 0) colheight += pivotmodel.areacols.size();
		HSSFRow row_data = sheet.createRow(colheight - 1);
		for (int i = 0; i < pivotmodel.arearows.size(); i++) {
			PivotcolumnWrap col = pivotmodel.arearows.get(i);
			HSSFCell cell = row_data.createCell(i);
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			HSSFRichTextString richstr = new HSSFRichTextString(col.title);
			cell.setCellValue(richstr);
			cell.setCellStyle(titleStyle);
		}

		RowcolInfo titlepos = new RowcolInfo();
		titlepos.row = 0;
		// Column-field titles start at row 0, just right of the row-title columns; with three row
		// fields they begin at column 3.
		titlepos.col = pivotmodel.arearows.size();
		rootcol.exportAreacoltitle(pivotmodel,workbook, sheet, titleStyle, titlepos, -1);

	}

	//////事件监听
	public void addProplistener(PropertyChangeListener lsnr) {
		propListeners.add(lsnr);
	}

	public void removeProplistener(PropertyChangeListener lsnr) {
		propListeners.remove(lsnr);
	}

	public void firePropchanged(PivottableEvent evt) {
		// Listeners run in registration order on the calling thread, and an exception in one stops
		// the rest.
		for (int i = 0; i < propListeners.size(); i++) {
			propListeners.get(i).propertyChange(evt);
		}
	}

	/**
	 * 展开所有行之后，按指定列进行排序。升序或降序。
	 */
	private void sortRows() {
		// One sort method is taken per row field, so index i matches arearows index i.
		Vector<String> sortmethods = new Vector<String>();
		for (int i = 0; i < pivotmodel.arearows.size(); i++) {
			String sortmethod = pivotmodel.arearows.get(i).sortmethod;
			sortmethods.add(sortmethod);
		}
		rootrow.sort(sortmethods, -1);
	}
}
