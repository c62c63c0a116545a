/*
 * Builds, lays out, paints, hit-tests and exports a pivot table held as two trees of Expandrowcol
 * nodes, one for the row dimensions and one for the column dimensions, each node reached by a path
 * of child indexes. addRow filters each source row and finds or creates the row node for every row
 * dimension. It then has the column tree's root walk the column dimensions and store the row's
 * data-column values on the row leaf, keyed by the column leaf's path. Later passes fill row
 * subtotals (calcRectheightsum), column subtotals (calcHorizontalsum) and their intersections
 * (calcInterrowsum, then calcInterrowsummaxmin), while calcRectheightsum and calcColrect set the
 * pixel geometry that the draw, hit-test and expand methods read. Each node's collapse state
 * changes the layout, which summary values appear and how the Excel export walks the same trees
 * with a shared row-and-column cursor.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.pinyin.PinyinComparator;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.rptcenter.pivottable.ExpandColumncell;
import com.callebex.npserver.rptcenter.pivottable.PivotcolumnWrap;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.SwingConstants;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import sun.swing.SwingUtilities2;

/**
 * One node of a pivot axis tree; the same class serves the row tree and the column tree. Children
 * live in expandrowcols in first-seen order, and level -1 marks the root in the level checks, so
 * tablemodel.arearows or areacols.get(level+1) is the dimension of a node's children.
 */
public class Expandrowcol  implements Serializable{
	Category log=Category.getInstance(Expandrowcol.class);
	private int rowcolindex=0;//该行在父节点中的偏序
	public String title;//该行在父节点下的标题
	/**
	 * Index path from the root built by Rowcolpath.toString(). It is the key under which this
	 * node's values are stored in the other tree's maps, and the value that hit tests return and
	 * that getRowy and getColx match against.
	 */
	public String rowcolpathstring="";
	/**
	 * False collapses this node to a single summary row (row tree) or a single data-block-wide
	 * column (column tree); layout, drawing, hit testing and export all branch on it.
	 */
	private boolean viewexpand=true;
	/**
	 * Pixel geometry set by the layout passes: row nodes get recty and rectheight from
	 * calcRectheightsum, column nodes get rectx and rectwidth from calcColrect. Drawing and hit
	 * tests read them back, so those passes must run first.
	 */
	public int rectx=0;
	public int recty=0;
	public int rectwidth=0;
	public int rectheight=0;
	/**
	 * Maps a child's title to its index in expandrowcols so a repeated dimension value reuses the
	 * existing child; freeRowcolmap nulls it, after which no more rows can be added.
	 */
	private HashMap<String,Integer>rowcolIndexes=new HashMap<String,Integer>();
	public Vector<Expandrowcol>expandrowcols=new Vector<Expandrowcol>();//子节点
	
	public int datarowcol;//真实数据节点的行号
	
	private int lineno=0;//行号
	//统计值
	private HashMap<String,Areadatavalues> sumValues=new HashMap<String,Areadatavalues>();
	/**
	 * Together with sumValues, per-node aggregates keyed by a path of the other axis: a row node
	 * keys them by column path, a column node by row path. Each Areadatavalues holds one formatted
	 * string per data column.
	 */
	private HashMap<String,Areadatavalues> avgValues=new HashMap<String,Areadatavalues>();
	private HashMap<String,Areadatavalues> maxValues=new HashMap<String,Areadatavalues>();
	private HashMap<String,Areadatavalues> minValues=new HashMap<String,Areadatavalues>();
	//间统计值
	private HashMap<String,Intersumvalues5> intersums=new HashMap<String,Intersumvalues5>();
	
	/**
	 * Cells where summary rows meet summary columns. For a row node, intersums is keyed by column
	 * node path and holds sum, avg, max and min at datavalues[0..3], while these three maps hold
	 * the row-wise avg, max and min built in calcInterrowsum. Row leaves lose all four maps there.
	 */
	private HashMap<String,Areadatavalues> interAvgValues=new HashMap<String,Areadatavalues>();
	private HashMap<String,Areadatavalues> interMaxValues=new HashMap<String,Areadatavalues>();
	private HashMap<String,Areadatavalues> interMinValues=new HashMap<String,Areadatavalues>();
	/**
	 * Shared by every node and keyed by pattern, so each format string is compiled into a
	 * DecimalFormat only once.
	 */
	private static HashMap<String,DecimalFormat> formatCache=new HashMap<String,DecimalFormat>();
	
	/**
	 * Suffix names used in hit-test paths; getRowpathatPoint appends entries 1 to 3 after a colon.
	 */
	static String aggregateNames[]=new String[5];
	static{
		aggregateNames[0]="sum";
		aggregateNames[1]="avg";
		aggregateNames[2]="max";
		aggregateNames[3]="min";
		aggregateNames[4]="ct";//统计个数
	}
	
	static HashMap<Integer,MathContext> mathContexts=new HashMap<Integer,MathContext>();
	
	/**
	 * rowcolindex is the child's position in its parent's expandrowcols at creation time.
	 */
	public Expandrowcol(int rowcolindex) {
		super();
		this.rowcolindex = rowcolindex;
	}
	/**
	 * @return the rowcolindex
	 */
	public int getRowcolindex() {
		return rowcolindex;
	}
	
	public String toString(){
		return title;
	}
	
	/**
	 * Counts the leaves under this node, a leaf counting as 1; collapse state is ignored.
	 */
	public int getRowcount(){
		if(expandrowcols==null||expandrowcols.size()==0)
			return 1;
		int r=0;
		for(Expandrowcol rcpath:expandrowcols){
			r+=rcpath.getRowcount();
		}
		return r;
	}

	/**
	 * Maps the rowindex-th leaf in depth-first order to that leaf's datarowcol, or -1 when
	 * rowindex is past the last leaf. With children holding 2 and 3 leaves, rowindex 3 skips the
	 * first child (0+2 is not above 3) and asks the second for its leaf 1.
	 */
	public int getDatarowindex(int rowindex) {
		if(expandrowcols==null||expandrowcols.size()==0)
			return datarowcol;
		
		int cumrowindex=0;
		for(Expandrowcol rcpath:expandrowcols){
			if(cumrowindex+rcpath.getRowcount()>rowindex){
				return rcpath.getDatarowindex(rowindex-cumrowindex);
			}
			cumrowindex+=rcpath.getRowcount();
		}
		
		return -1;
	}
	
	/**
	 * Prints the titles of all nodes exactly level steps below this one, tab-separated on one
	 * line.
	 */
	public void dumpExpandcols(int level){
		if(level==0){
			
			System.out.print(this.title+"\t");
			return;			
		}
		
		for(Expandrowcol rcpath:expandrowcols){
			rcpath.dumpExpandcols(level-1);
		}	
	}
	
	/**
	 * Appends the titles along the route to the rowindex-th leaf to vec and prints them all when
	 * the leaf is reached; vec is only appended to, so callers pass an empty vector.
	 */
	public void dumpRow(int rowindex,Vector<String>vec) {
		vec.add(this.title);
		
		if(expandrowcols==null||expandrowcols.size()==0){
			for(String rowtitle:vec){
				System.out.print(rowtitle+"\t");
			}
			return;
		}
		int cumrowindex=0;
		for(Expandrowcol rcpath:expandrowcols){
			if(cumrowindex+rcpath.getRowcount()>rowindex){
				rcpath.dumpRow(rowindex-cumrowindex,vec);
				return;
			}
			cumrowindex+=rcpath.getRowcount();
		}	
	}
	/**
	 * Title of the node level steps below this one on the route to the rowindex-th leaf, or null
	 * if rowindex is out of range; level 0 returns this node's own title.
	 */
	public String getRowtitle(int rowindex, int level) {
		if(level==0)
			return this.title;
		
		int cumrowindex=0;
		for(Expandrowcol rcpath:expandrowcols){
			if(cumrowindex+rcpath.getRowcount()>rowindex){
				return rcpath.getRowtitle(rowindex-cumrowindex,level-1);
			}
			cumrowindex+=rcpath.getRowcount();
		}
		
		return null;		
	}
	/**
	 * Starts the row-height pass at dimension 0 of ah.
	 */
	public void createRowrect(Vector<PivotcolumnWrap> ah) {
		calcRowrect(0,ah);
	}

	/**
	 * Post-order height pass. A leaf takes its dimension's rowheight; an inner node adds its
	 * children's heights, the child dimension's getSumrowcount() group-sum rows and its own
	 * percent rows. Inner nodes need ah to have an entry at areacollevel+1. Example: two leaves of
	 * 20, a child dimension with getSumrowcount() 2 and group-sum height 18, and no percent rows
	 * give 40+36=76.
	 */
	private void calcRowrect(int areacollevel, Vector<PivotcolumnWrap> ah) {
		PivotcolumnWrap pcw=ah.get(areacollevel);
		if(expandrowcols.size()==0){
			this.rectheight=pcw.rowheight;
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.calcRowrect(areacollevel+1, ah);
		}
		this.rectheight=0;
		for(Expandrowcol pg:expandrowcols){
			this.rectheight+=pg.rectheight;
		}
		PivotcolumnWrap pchild=ah.get(areacollevel+1);
		this.rectheight+=pchild.getSumrowcount()*pchild.tablegroupsumrowheight;
		this.rectheight+=pcw.getPercentrowcount()*pcw.tablegroupsumrowheight;
	}
	

	/**
	 * Appends the rowcolpathstring of every leaf under this node, left to right, to intvpaths.
	 */
	public void getLevelDatarowcolpaths(Vector<String> intvpaths) {
		if(expandrowcols.size()==0){
			intvpaths.add(this.rowcolpathstring);
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.getLevelDatarowcolpaths(intvpaths);
		}
	}
	public boolean isViewexpand() {
		return viewexpand;
	}

	/**
	 * Routes one source row into the row tree. Rows failing any row or column dimension filter are
	 * dropped before any node is created. Each row dimension picks or creates a child by the row's
	 * human-readable value and appends its index to rowcolpaths, the same instance at every level,
	 * so a new child's path includes all its ancestors' indexes. At the last dimension
	 * rootrow.accumulateValues walks tablemodel.areacols, so rootrow has to be the column tree's
	 * root.
	 */
	public void addRow(DBTableModel dtm,int datarowcol,int areadimrowlevel,Pivottablemodel tablemodel,
			Expandrowcol rootrow,Rowcolpath rowcolpaths) {
		for(PivotcolumnWrap vech:tablemodel.arearows){
			String itemvalue=dtm.getItemvalueHuman(datarowcol, vech.columnname);
			if(!vech.filter(itemvalue ))return ;
		}
		for(PivotcolumnWrap vech:tablemodel.areacols){
			String itemvalue=dtm.getItemvalueHuman(datarowcol, vech.columnname);
			if(!vech.filter(itemvalue))return ;//过虑条件不符合,不计算
		}
		// Without row dimensions no row tree is built: the values are stored on this node, and the
		// column path starts empty.
		if(tablemodel.arearows.size()==0){
			rootrow.accumulateValues(dtm, datarowcol, 0,tablemodel,this,new Rowcolpath());
			return;
		}
		PivotcolumnWrap ah=tablemodel.arearows.get(areadimrowlevel);
		String childtitle=dtm.getItemvalueHuman(datarowcol, ah.columnname);
		if(!ah.filter(childtitle))
			return;
		
		// Example: the values East, West, East at this level create children 0 and 1, and the
		// third row reuses child 0.
		Integer NO=rowcolIndexes.get(childtitle);
		
		Expandrowcol expcol=null;
		if(NO==null){
			// A new child's index is the current child count, so indexes follow first-seen order
			// and equal positions in expandrowcols until sort reorders the children.
			NO=new Integer(expandrowcols.size());
			rowcolpaths.add(NO);
			rowcolIndexes.put(childtitle,NO);
			
			//将节点放入TreeNode
			expcol=new Expandrowcol(NO.intValue());
			expcol.title=childtitle ;
			expcol.rowcolpathstring=rowcolpaths.toString();
			expandrowcols.add(expcol);
		}else{
			if(NO==3)
				NO=3;
			expcol=expandrowcols.get(NO.intValue());
			if(expcol==null)
				expcol=expcol;
			rowcolpaths.add(NO);
		}
		
		// Only the last row dimension triggers accumulation, so source values are stored on row
		// leaves only; inner row totals are derived later by calcRectheightsum.
		if(areadimrowlevel<tablemodel.arearows.size()-1)
			expcol.addRow(dtm, datarowcol, areadimrowlevel+1,tablemodel,rootrow,rowcolpaths);
		else{
			
			// A fresh path for the column walk, independent of the row path built above.
			Rowcolpath lastchild=new Rowcolpath();
			rootrow.accumulateValues(dtm, datarowcol, 0,tablemodel,expcol,lastchild);
			
			if(lastchild.toString().equals("4"))
				lastchild=lastchild;
			
		}
		
	}

	//将一行数据累加到列维度树,值存入colexpand
	void accumulateValues(DBTableModel orgdm,int dataRowNo,int areacolNO,
			Pivottablemodel tablemodel, Expandrowcol colexpand,Rowcolpath lastchild) {
		// Walks or grows the column tree one dimension per call (areacolNO), appending child
		// indexes to lastchild. It stores the row's data-column values in colexpand, the row leaf,
		// under the column leaf's path. A null target ends the call without storing anything.
		if(colexpand==null){
			int i=4;
			
			return;
		}
		
		// With no column dimensions there is one value slot per row node, keyed by this node's own
		// path, and each source row is summed into it with addValues.
		if(tablemodel.areacols.size()==0){
			Areadatavalues vecs=newValues(tablemodel);
			for(int datacolno=0;datacolno<tablemodel.datacols.size();datacolno++){
				PivotcolumnWrap datacolwrap=tablemodel.datacols.get(datacolno);
				String value=orgdm.getItemvalueHuman(dataRowNo, datacolwrap.columnname);
				vecs.set(datacolno,value);
			}
			
			Areadatavalues datavecs=colexpand.sumValues.get(this.rowcolpathstring);
			if(datavecs==null){
				datavecs=newValues(tablemodel);
				colexpand.sumValues.put(rowcolpathstring, datavecs);
			}
			addValues(tablemodel,vecs,datavecs);
			return;
		}
		//有header
		PivotcolumnWrap colwrap=tablemodel.areacols.get(areacolNO);

		String colpathvalue=orgdm.getItemvalueHuman(dataRowNo, colwrap.columnname);
		
		//取出当前层的(或已存在,或刚创建)
		Integer NO=rowcolIndexes.get(colpathvalue);
		Expandrowcol expcol=null;
		// Child lookup mirrors addRow: a first-seen value gets the next index and a repeat reuses
		// its child. Either way the index is appended to lastchild, so deeper nodes and the final
		// storage key carry the full column path.
		if(NO==null){
			NO=new Integer(expandrowcols.size());
			lastchild.add(NO);
			
			//将节点放入TreeNode
			expcol=new Expandrowcol(NO.intValue());

			
			expcol.rowcolpathstring=lastchild.toString();
			expcol.title=colpathvalue ;
			expandrowcols.add(expcol);
			rowcolIndexes.put(colpathvalue, NO);
		}else{
			expcol=expandrowcols.get(NO);
			lastchild.add(NO);
		}
		// Inner column dimensions only recurse; values are written solely at the last dimension.
		if(areacolNO<tablemodel.areacols.size()-1){
			
			expcol.accumulateValues(orgdm,dataRowNo, areacolNO+1,tablemodel,colexpand,lastchild);
			return;
		}
		/*最后节点*/
		if(colexpand==null||expcol==null)
			colexpand=colexpand;
		// The row leaf holds one Areadatavalues per column leaf, created when the first source row
		// reaches this pair. Every row then passes its values to Areadatavalues.add together with
		// the column's cached DecimalFormat.
		Areadatavalues  vecs=colexpand.getValuesbycol(expcol.rowcolpathstring);
		if(vecs==null){
			vecs=newValues(tablemodel);
			colexpand.setValuesbycol(expcol.rowcolpathstring,vecs);
		}
		
		
		for(int datacolno=0;datacolno<tablemodel.datacols.size();datacolno++){
			PivotcolumnWrap datacolwrap=tablemodel.datacols.get(datacolno);
			String value=orgdm.getItemvalueHuman(dataRowNo, datacolwrap.columnname);
			vecs.add(datacolno,value,getDecimalFormat(datacolwrap.format));
		}
		
	}

	/**
	 * 计算各行的Y与高度,并按需统计子节点的sum,avg,max,min
	 */
	public void calcRectheightsum(Pivottablemodel tablemodel, 
			Expandrowcol rootrowcol, int level,boolean calcsum,int y) {
		// Top-down layout of the row tree. recty is assigned from y, children are stacked from
		// this node's y by their heights, and this node's height is computed afterwards. With
		// calcsum, inner nodes above the last dimension also get sum, max, min and avg maps built
		// from their children's sumValues, which are keyed by column path.
		this.recty=y;
		PivotcolumnWrap pcw=null;
		if(level>=0)
			pcw=tablemodel.arearows.get(level);
		// Leaf height is one table row plus one more per percent row. Example: tablerowheight 20
		// with a percent row count of 1 gives 40. A root without children returns with its values
		// unchanged.
		if(expandrowcols.size()==0){
			if(pcw==null){
				return;
			}
			this.rectwidth=pcw.colwidth;
			this.rectheight=tablemodel.tablerowheight;
			
			this.rectheight+=pcw.getPercentrowcount()*tablemodel.tablerowheight;//显示占比
			return;
		}

		if(isViewexpand()){
			int py=y;
			for(Expandrowcol ecc:expandrowcols){
				ecc.calcRectheightsum(tablemodel,rootrowcol,level+1, calcsum,py);
				
				py+=ecc.rectheight;
			}
			// The height becomes the children's total plus getSumrowcount() group-sum rows of the
			// child dimension; percent rows are added at the end of the method.
			updateRectheight(tablemodel,level);
			//处理calcsum
			if(calcsum&&level<tablemodel.arearows.size()-1){
				// With a single child, the four aggregate maps are taken by reference from that
				// child's sumValues map instead of being computed, so both nodes share the same
				// map objects.
				if(expandrowcols.size()==1){
					//子只有一个
					Expandrowcol onlyone=expandrowcols.get(0);
					this.sumValues=onlyone.sumValues;
					this.avgValues=onlyone.sumValues;
					this.maxValues=onlyone.sumValues;
					this.minValues=onlyone.sumValues;
				}else{
					// Each child's entries are merged per column path into this node's sum, max
					// and min; a path missing in some children simply gets nothing from them.
					for(Expandrowcol ecc:expandrowcols){
						for(String valuepath:ecc.sumValues.keySet()){
							Areadatavalues vecs=ecc.getValuesbycol(valuepath);
							if(vecs==null){
								continue;
							}
							accumulateSum(valuepath,vecs,tablemodel);
						}
					}
					// The average divides the summed value by the number of children, not by the
					// number of source rows: sums of 10, 20 and 30 in three children give 20. Each
					// path is averaged once, on the first child that lists it, because by then the
					// sum over all children is complete.
					double addcount=expandrowcols.size();
					for(Expandrowcol ecc:expandrowcols){
						for(String valuepath:ecc.sumValues.keySet()){
							Areadatavalues vecs=this.sumValues.get(valuepath);
							Areadatavalues destvecs=this.avgValues.get(valuepath);
							if(destvecs==null){
								destvecs=newValues(tablemodel);
								this.avgValues.put(valuepath, destvecs);
								averageInto(tablemodel,vecs,addcount,destvecs);
							}
						}
					}
				}
			}
			
		}else{
			//缩起来,只占一个合计行
			this.rectheight=tablemodel.tablegroupsumrowheight;
		}
		
		// Inner non-root nodes, expanded or collapsed, add their percent rows here. For the root,
		// the finished total height is handed to the column layout, so column geometry is computed
		// after the row heights.
		if(pcw!=null)
			this.rectheight+=pcw.getPercentrowcount()*pcw.tablegroupsumrowheight;
		else
			rootrowcol.calcColrect(tablemodel,this.rectheight,-1,0);
	}

	/**
	 * Left-to-right layout of the column tree. rectx is assigned, children are placed side by side
	 * and widths come from sumColWidths. datacolheight is the row tree's total height, which the
	 * root and collapsed nodes take as rectheight. Without column dimensions only the width is
	 * set.
	 */
	void calcColrect(Pivottablemodel tablemodel, int datacolheight, int colheaderlevel, int rectx) {
		if(tablemodel.areacols.size()==0){
			this.rectwidth=tablemodel.getDatacolwidth();
			return;
		}
		this.rectx=rectx;
		
		PivotcolumnWrap ah=null;
		if(colheaderlevel>=0)
			ah=tablemodel.areacols.get(colheaderlevel);
		
		// A column leaf is one block of data columns, twice as wide when its dimension shows
		// percent rows. Example: a data width of 160 with percent rows gives 320.
		if(expandrowcols.size()==0){
			//叶子结点
			this.rectwidth=tablemodel.getDatacolwidth();
			if(ah.getPercentrowcount()>0)
				this.rectwidth<<=1;
			this.rectheight=tablemodel.tablerowheight;
			return;
		}
	
		
		if(isViewexpand()){
			int colx=rectx;
			
			for(Expandrowcol ecc:expandrowcols){
				ecc.calcColrect(tablemodel,datacolheight,colheaderlevel+1,colx);
				colx+=ecc.rectwidth;
				
			}
			this.rectwidth=sumColWidths(tablemodel,colheaderlevel);
			
			if(ah!=null)
				this.rectwidth+=ah.getPercentrowcount()*ah.tablegroupsumrowheight;
			else
				this.rectheight=datacolheight;
		}else{
			this.rectwidth=tablemodel.getDatacolwidth();
			this.rectheight=datacolheight;
			
		}
	}

	/**
	 * Row-tree walk that paints data cells. At each row leaf, expandrowcol is walked as the column
	 * tree to paint that row's values, and expanded inner nodes paint their summary rows below
	 * their children. Only children overlapping clipy1..clipy2 are visited; because children are
	 * stacked by recty, the first child starting below clipy2 ends the walk.
	 */
	public void drawRowcell(Graphics2D g,int x,int y,Pivottablemodel tablemodel,
			Expandrowcol expandrowcol,int level, int clipy1, int clipy2, int clipx1, int clipx2) {
		if(level==-1){
			g.setColor(tablemodel.gridcolor);
			g.drawRect(x, y,expandrowcol.rectwidth, this.rectheight);
		}
		if(expandrowcols.size()==0){
			//叶子行,画各列的值
			expandrowcol.drawCellValues(this,g,x,y,tablemodel,-1,clipy1,clipy2,clipx1,clipx2);
			g.setColor(tablemodel.gridcolor);
			g.drawLine(x, y, x+expandrowcol.rectwidth-1, y);//底色边框
			
			return;
		}

		if(this.isViewexpand()){
			for(Expandrowcol ecc:expandrowcols){
				if(ecc.recty+ecc.rectheight<clipy1){
					//不显示,不画
					continue;
				}
				if(ecc.recty>clipy2){
					return;
				}
				ecc.drawRowcell(g, x, ecc.recty,tablemodel,expandrowcol, level+1,  clipy1, clipy2, clipx1, clipx2);
			}
			//合计
			Expandrowcol last=expandrowcols.lastElement();
			y=last.recty+last.rectheight;

			g.drawLine(x, y, x+expandrowcol.rectwidth-1, y);//底色边框
			PivotcolumnWrap pchild=tablemodel.arearows.get(level+1);
			
			if(pchild.calcsum){
				expandrowcol.drawSumValues(g,x,y,this,tablemodel, -1,"sum");
				y+=tablemodel.tablegroupsumrowheight;
				
				g.setColor(tablemodel.gridcolor);
				g.drawLine(x, y, x+expandrowcol.rectwidth-1, y);//底色边框
			}
			
			if(pchild.calcavg){
				expandrowcol.drawSumValues(g,x,y,this,tablemodel, -1,"avg");
				y+=tablemodel.tablegroupsumrowheight;
				
				g.setColor(tablemodel.gridcolor);
				g.drawLine(x, y, x+expandrowcol.rectwidth-1, y);//底色边框
			}
			
			if(pchild.calcmax){
				expandrowcol.drawSumValues(g,x,y,this,tablemodel, -1,"max");
				y+=tablemodel.tablegroupsumrowheight;
				
				g.setColor(tablemodel.gridcolor);
				g.drawLine(x, y, x+expandrowcol.rectwidth-1, y);//底色边框
			}
			
			if(pchild.calcmin){
				expandrowcol.drawSumValues(g,x,y,this,tablemodel, -1,"min");
				y+=tablemodel.tablegroupsumrowheight;

				g.setColor(tablemodel.gridcolor);
				g.drawLine(x, y, x+expandrowcol.rectwidth-1, y);//底色边框
			}
			
		}else{
			//缩起来,就按当前维度合计
			int y2=y;
			int y3=y2+tablemodel.tablegroupsumrowheight;
			
			
			expandrowcol.drawSumValues(g, x, y2, this, tablemodel,-1, "sum");
			
			g.setColor(tablemodel.gridcolor);
			g.drawLine(x, y3, x+expandrowcol.rectwidth-1, y3);//底色边框
			
			expandrowcol.drawInterValues(g,x,y,tablemodel,this,true,false,false,false,-1, clipx1, clipx2);
		}
	}
	/**
	 * Column-tree walk for one summary row of row node colexpand. Each expanded column leaf draws
	 * the vector stored in colexpand's map chosen by sumtype under the leaf's path, and x advances
	 * by each child's width. Collapsed columns draw nothing here, and an unrecognized sumtype
	 * leaves vec null, so nothing is drawn.
	 */
	private void drawSumValues(Graphics2D g,int x,int y,Expandrowcol colexpand,Pivottablemodel tablemodel, 
			int level,String sumtype) {
		if(!this.isViewexpand())
			return;
		if(expandrowcols.size()==0 ){
			//就显示自身的值
			Areadatavalues vec=null; 
			if(sumtype.equals("sum")){
				vec=colexpand.sumValues.get(this.rowcolpathstring);
			}else if(sumtype.equals("avg")){
				vec=colexpand.avgValues.get(this.rowcolpathstring);
			}else if(sumtype.equals("max")){
				vec=colexpand.maxValues.get(this.rowcolpathstring);
			}else if(sumtype.equals("min")){
				vec=colexpand.minValues.get(this.rowcolpathstring);
			}
			drawValueRow(g, x, y, tablemodel, vec);
			
		}else{
			for(Expandrowcol ecc:expandrowcols){
				ecc.drawSumValues(g,x,y,colexpand,tablemodel,level+1,sumtype);
				x+=ecc.rectwidth;
			}
		}
	}

	
	/**
	 * Column-tree walk painting one row's cells. At a column leaf, the row node's sumValues entry
	 * for the leaf's path is drawn. For an inner column, the summary columns come from this column
	 * node's own maps under the row path, which calcHorizontalsum fills. Children outside
	 * clipx1..clipx2 are skipped, and the first one starting right of clipx2 ends the walk.
	 */
	private void drawCellValues(Expandrowcol colexpand,Graphics2D g, int x, int y,
			Pivottablemodel tablemodel, int level, int clipy1, int clipy2, int clipx1, int clipx2) {
		if(expandrowcols.size()==0){
			int x2=x;
			// No entry means no source row reached this row-column pair, so the cell stays blank.
			Areadatavalues vecs=colexpand.sumValues.get(this.rowcolpathstring);
			if(vecs==null){
				
				return;
			}
			
			for(int i=0;i<tablemodel.datacols.size();i++){
				PivotcolumnWrap datacolwrap=tablemodel.datacols.get(i);
				String value="";
				if(vecs!=null){
					String svalue=vecs.getFormatvalues(i);
					
					g.setColor(tablemodel.getColorvalue(i, vecs));
					this.drawAlignedString(g, svalue,x2, y, datacolwrap.colwidth, tablemodel.tablerowheight, tablemodel.tablerowfont, datacolwrap.alignment);
				}
				x2+=datacolwrap.colwidth;
			}
			if(vecs!=null)
				vecs.formated();
			return;
		}else if(isViewexpand()==true){
			for(Expandrowcol ecc:expandrowcols){
				if(ecc.rectx+ecc.rectwidth<clipx1)
					continue;
				if(ecc.rectx>clipx2)
					return ;
				ecc.drawCellValues(colexpand,g, ecc.rectx, y, tablemodel,level+1,  clipy1, clipy2, clipx1, clipx2);
			}
			//合计
			Expandrowcol last=expandrowcols.lastElement();
			// Summary columns begin at the right edge of the last child and follow the order sum,
			// avg, max, min, each one data block wide.
			int x2=last.rectx+last.rectwidth;
			String valuepath=colexpand.rowcolpathstring;
			
			PivotcolumnWrap pchild=tablemodel.areacols.get(level+1);
			
			if(pchild.calcsum){
				drawValueRow(g,x2,y,tablemodel,this.sumValues.get(valuepath));
				x2+=tablemodel.getDatacolwidth();
				
				g.setColor(tablemodel.gridcolor);
				g.drawLine(x2, y, x2, y+colexpand.rectheight);//底色边框
			}

			if(pchild.calcavg){
				drawValueRow(g,x2,y,tablemodel,this.avgValues.get(valuepath));
				x2+=tablemodel.getDatacolwidth();
				
				g.setColor(tablemodel.gridcolor);
				g.drawLine(x2, y, x2, y+colexpand.rectheight);//底色边框
			}

			if(pchild.calcmax){
				drawValueRow(g,x2,y,tablemodel,this.maxValues.get(valuepath));
				x2+=tablemodel.getDatacolwidth();
				
				g.setColor(tablemodel.gridcolor);
				g.drawLine(x2, y, x2, y+colexpand.rectheight);//底色边框
			}

	        if(pchild.calcmin){
				drawValueRow(g,x2,y,tablemodel,this.minValues.get(valuepath));
				x2+=tablemodel.getDatacolwidth();
				
				g.setColor(tablemodel.gridcolor);
				g.drawLine(x2, y, x2, y+colexpand.rectheight );//底色边框
			}
			
		}else{
			//缩起来,显示自身的合计值
			String valuepath=colexpand.rowcolpathstring;
			int x2=x;
			drawValueRow(g,x2,y,tablemodel,this.sumValues.get(valuepath));
			x2+=tablemodel.getDatacolwidth();
					
			g.setColor(tablemodel.gridcolor);
			g.drawLine(x2, y, x2, y+colexpand.rectheight);//底色边框
		}
		
	}

	/**
	 * Paints one aggregate vector as a group-sum row: one cell per data column in the summary font
	 * and height, colored by getColorvalue. A null vector draws nothing, so callers can pass null
	 * to leave a block empty.
	 */
	private void drawValueRow(Graphics2D g,int x,int y,Pivottablemodel tablemodel, Areadatavalues vec) {
		if(vec==null)
			return;
		int x2=x;
		g.setColor(tablemodel.textcolor);
		PivotcolumnWrap datacolwrap=null;
		for(int i=0;i<tablemodel.datacols.size();i++){
			datacolwrap=tablemodel.datacols.get(i);
			String value="";
			value=vec.getFormatvalues(i);
			g.setColor(tablemodel.getColorvalue(i, vec));
			this.drawAlignedString(g, value,x2, y, datacolwrap.colwidth, tablemodel.tablegroupsumrowheight, tablemodel.tablesumfont, datacolwrap.alignment);
			x2+=datacolwrap.colwidth;
			
		}
		if(vec!=null)
			vec.formated();
		
	}

	
	
	/**
	 * Draws text inside a graphics copy clipped to the cell, so overflowing text is cut at the
	 * cell edge, with the baseline at the font ascent so glyphs start at the cell's top. Example:
	 * in a cell 80 wide, a 50-pixel text starts at 28 when right-aligned and 14 when centered; a
	 * 100-pixel text gives a negative offset, which falls back to the 1-pixel left margin.
	 */
	void drawAlignedString(Graphics g,String svalue, int x, int y, int datacolwidth, 
			int tablerowheight, Font font, int alignment) {
		int margin=1;
		FontMetrics fm = SwingUtilities2.getFontMetrics(null, font);
		int ww =  SwingUtilities2.stringWidth(null,fm,svalue);
		int m=margin;
		if(alignment==SwingConstants.RIGHT){
			
			m=datacolwidth-2*margin-ww;
			if(m<0)
				m=margin;
		}else if(alignment==SwingConstants.CENTER){
			m=(datacolwidth-2*margin-ww)>>1;
			if(m<0)
				m=margin;
		}
		g = g.create(x, y, datacolwidth, tablerowheight);
		g.setFont(font);
		g.drawString(svalue, m, fm.getAscent() );
		g.dispose();
	}
	
	/**
	 * A fresh vector sized to the number of data columns.
	 */
	Areadatavalues newValues(Pivottablemodel tablemodel){
		return new Areadatavalues(tablemodel.datacols.size());
	}

	/**
	 * Hit test down the row tree: topy carries the running top y of the current node and pointy is
	 * the point's y. The result is a leaf or collapsed node with its path, or a node path plus
	 * ":sum", ":avg", ":max" or ":min" for a summary row. yoffsets and values gain one entry per
	 * ancestor below the root on the way back, so they stay paired.
	 */
	public RowcolclickInfo getRowpathatPoint(Pivottablemodel tablemodel, int topy, int pointy,int level) {
		// A collapsed node is hit only within the first tablerowheight pixels below topy.
		if(!isViewexpand()){
			if(pointy>=topy&&pointy<topy+tablemodel.tablerowheight){
				
				return new RowcolclickInfo(this,this.rowcolpathstring,pointy-topy);
			}
			return null;
		}
		if(expandrowcols.size()==0){
			//在自已中?
			if(pointy>=topy&&pointy<topy+tablemodel.tablerowheight){
				return new RowcolclickInfo(this,this.rowcolpathstring,pointy-topy);
			}
			return null;
		}	
		// Each child is tried at its running top; on a miss, topy advances by that child's height,
		// so the next sibling is tested where it is drawn.
		for(Expandrowcol ecc:expandrowcols){
			RowcolclickInfo pathinfo=ecc.getRowpathatPoint(tablemodel,topy,pointy,level+1);
			if(pathinfo!=null){
				//补上本维的ＹＯＦＦＳＥＴ
				if(level>=0){
					pathinfo.yoffsets.insertElementAt(pointy-topy, 0);
					pathinfo.values.insertElementAt(this.title, 0);
				}
				return pathinfo;	
			}
			topy+=ecc.rectheight;
		}
		//在合计行中

		PivotcolumnWrap pchild=tablemodel.arearows.get(level+1);
		
		// Summary rows are tested in the drawing order sum, avg, max, min, and each enabled one
		// takes one group-sum row height. Example: with calcsum and calcmax on, height 18 and topy
		// 100 after the children, pointy 110 gives path:sum and pointy 125 gives path:max.
		if(pchild.calcsum){
			if(pointy>=topy&&pointy<topy+tablemodel.tablegroupsumrowheight){
				return new RowcolclickInfo(this,this.rowcolpathstring+":"+"sum",pointy-topy);
			}
			topy+=tablemodel.tablegroupsumrowheight;
		}
		
        if(pchild.calcavg){
			if(pointy>=topy&&pointy<topy+tablemodel.tablegroupsumrowheight){
				return new RowcolclickInfo(this,
						this.rowcolpathstring+":"+Expandrowcol.aggregateNames[1],
						pointy-topy);
			}
			topy+=tablemodel.tablegroupsumrowheight;
        }
       if(pchild.calcmax){
			if(pointy>=topy&&pointy<topy+tablemodel.tablegroupsumrowheight){
				return new RowcolclickInfo(this,
						this.rowcolpathstring+":"+Expandrowcol.aggregateNames[2],
						pointy-topy);
			}
			topy+=tablemodel.tablegroupsumrowheight;
       }
        
        if(pchild.calcmin){
			if(pointy>=topy&&pointy<topy+tablemodel.tablegroupsumrowheight){
				return new RowcolclickInfo(this,
						this.rowcolpathstring+":"+Expandrowcol.aggregateNames[3],
						pointy-topy);
			}
			topy+=tablemodel.tablegroupsumrowheight;
		}
		
		
		return null;
	}
	/**
	 * Returns the name of the data column whose header cell, laid out from x and one header row
	 * high, contains the point, or null.
	 */
	private String findColumnAt(Pivottablemodel tablemodel,int x,int y,int pointx, int pointy){
		PivotcolumnWrap pchild;
		for(int i=0;i<tablemodel.datacols.size();i++){
			pchild=tablemodel.datacols.get(i);
			Rectangle rect=new Rectangle(x,y,pchild.colwidth,tablemodel.tableheadheight);
			if(rect.contains(pointx, pointy))
				return pchild.columnname;
			x+=pchild.colwidth;
		}
		return null;
	}
	
	/**
	 * Compares two colon-separated paths fragment by fragment with DecimalHelper.comparaDecimal
	 * and returns the first non-zero result. When one path runs out first the result is 0, so a
	 * path and its extensions compare equal. Example: 1:2 against 1:3 returns the comparison of 2
	 * and 3, while 1 against 1:3 returns 0. An empty or null activepath is replaced by a fixed
	 * single fragment.
	 */
	public int compareRowpath(final String logpath, String activepath) {
		final String[] logpatharray=logpath.split(":");
		if(activepath==null||activepath.length()==0)
			activepath="999999999";
		final String[] activepatharray=activepath.split(":");
		int result=0;
		for(int i=0;i<logpatharray.length;i++){
			
			if(i>activepatharray.length-1)
				return 0;
			
			String logfragment=logpatharray[i];
			String activefragment=activepatharray[i];
			
			
			result=DecimalHelper.comparaDecimal(logfragment, activefragment);
			
				if(result!=0)
					return result;
				
				if(i==logpatharray.length-1&&i<activepatharray.length-1){
					return 0;
				}
			
		}
		return 0;
	}

	/**
	 * Toggles the row node whose path equals rowpath, descending only into nodes whose path is a
	 * string prefix of rowpath. The toggled node gets a new height, and every ancestor on the way
	 * back recomputes its own with updateRectheight.
	 */
	public boolean swapRowexpand(Pivottablemodel tablemodel, String rowpath,
			int level) {
		//如果rowcolpathstring==rowpath就切换展开,否则递归调用

		if(level!=-1){
			if(!rowpath.startsWith(this.rowcolpathstring))
				return false;
			if(rowpath.equals(this.rowcolpathstring)){
				this.viewexpand=!this.viewexpand;
				if(this.viewexpand==true){
					updateRectheight(tablemodel, level);
				}else{
					this.rectheight=tablemodel.tablegroupsumrowheight;
				}	
				return true;
			}
		}
		for(Expandrowcol wg:expandrowcols){
			if(wg.swapRowexpand(tablemodel, rowpath,level+1)==true){
				updateRectheight(tablemodel, level);
				return true;
			}
		}
		return false;
	}

	/**
	 * Paints the row header area. Each node's title cell is painted through the shared
	 * ExpandColumncell renderer, one dimension column per level, followed by labels for the
	 * summary rows under its children. A collapsed node's cell spans its own and all deeper
	 * dimension columns and is one group-sum row high. Children outside clipy1..clipy2 are
	 * skipped, as in drawRowcell.
	 */
	public void drawArearow(Graphics2D g, ExpandColumncell et, int x, int y, Pivottablemodel tablemodel,int level, int clipy1, int clipy2) {
		PivotcolumnWrap ah=null;
		int gap=tablemodel.gridwidth;
		boolean hasoplinks=false;
		if(level>=0){
			String columnname=tablemodel.arearows.get(level).columnname;
			// Titles are underlined when getCalloplinks returns any entry for this dimension's
			// column.
			hasoplinks=tablemodel.getCalloplinks(columnname).size()>0;
		}

		if(!isViewexpand()){
			//缩起来,宽度为本维及以下各维之和
			int width=0; 
			for(int i=level;i<tablemodel.arearows.size();i++){
				ah=tablemodel.arearows.get(i);
				width+=ah.colwidth;
			}

			
			int height=tablemodel.tablegroupsumrowheight;
			et.setBounds(-1000,-1000,width-gap,height-gap);
			et.setTitle(title);
			et.setHorizontalAlignment(SwingConstants.LEFT);
			et.setVerticalAlignment(SwingConstants.TOP);
			
			et.setShowexpaned(true);
			et.setExpanded(false);
			et.setShowunderline(hasoplinks);
			
			// The renderer paints into a graphics copy clipped to the cell and inset by the grid
			// width, so the grid rectangle drawn afterwards stays visible.
			Graphics cellg=g.create(x+gap,y+gap,width-gap,height-gap);
			try{
				et.paint(cellg);
			}finally{
				cellg.dispose();
			}
			g.setColor(tablemodel.gridcolor);
			g.drawRect(x, y,width, tablemodel.tablegroupsumrowheight);
			return ;
		}
		int x2=x;
		if(level>=0){
			//标题
			if(level>=tablemodel.arearows.size())
				return;
			
			ah=tablemodel.arearows.get(level);
			int width=ah.colwidth;
			int height=this.rectheight;
			
			et.setBounds(-1000,-1000,width,height);
			et.setTitle(title);
			et.setHorizontalAlignment(SwingConstants.LEFT);
			et.setVerticalAlignment(SwingConstants.TOP);
			
			et.setShowexpaned(this.expandrowcols.size()>0);
			et.setExpanded(true);
			et.setShowunderline(hasoplinks);
			
			Graphics cellg=g.create(x2+gap,y+gap,ah.width()-gap,height-gap);
			try{
				et.paint(cellg);
			}finally{
				cellg.dispose();
			}
			g.setColor(tablemodel.gridcolor);
			
			g.drawRect(x2, y,ah.colwidth, this.rectheight);
			
			x2=x+ah.colwidth;
		}
		if(this.expandrowcols.size()==0)
			return;
		for(Expandrowcol ecc:expandrowcols){
			if(ecc.recty+ecc.rectheight<clipy1)
				continue;
			if(ecc.recty>clipy2)
				return ;
			ecc.drawArearow(g,et,x2, ecc.recty,tablemodel,level+1,clipy1,clipy2);
		}
		//合计
		Expandrowcol last=expandrowcols.lastElement();
		y=last.recty+last.rectheight;
		
		// Summary labels start in the child dimension's column, just right of this node's cell,
		// and each box spans all remaining dimension columns. The order sum, avg, max, min matches
		// drawRowcell.
		if(level+1<=tablemodel.arearows.size()-1)
		{
			PivotcolumnWrap pchild=tablemodel.arearows.get(level+1);
			int width=0;
			for(int i=level+1;i<tablemodel.arearows.size();i++){
				width+=tablemodel.arearows.get(i).colwidth;
			}
			x2=x;
			if(level>=0)
				x2+=ah.colwidth;
			Font font=tablemodel.tablesumfont;
			 if(pchild.calcsum){
				g.setColor(tablemodel.textcolor);
				this.drawAlignedString(g,pchild.title+"合计",x2, y, pchild.colwidth, tablemodel.tablegroupsumrowheight,font,pchild.alignment);
								
				g.setColor(tablemodel.gridcolor);
				g.drawRect(x2, y,width, tablemodel.tablegroupsumrowheight);
				y+=tablemodel.tablegroupsumrowheight;
			}
						
	        if(pchild.calcavg){
	        	g.setColor(tablemodel.textcolor);
	        	this.drawAlignedString(g,pchild.title+"平均",x2, y, pchild.colwidth, tablemodel.tablegroupsumrowheight,font,pchild.alignment);
	        	
	        	g.setColor(tablemodel.gridcolor);
	        	g.drawRect(x2, y,width, tablemodel.tablegroupsumrowheight);
	        	
	        	y+=tablemodel.tablegroupsumrowheight;
	        }

	        
	        if(pchild.calcmax){
	        	g.setColor(tablemodel.textcolor);
	        	this.drawAlignedString(g,pchild.title+"最大",x2, y, pchild.colwidth, tablemodel.tablegroupsumrowheight,font,pchild.alignment);
	        	
	        	g.setColor(tablemodel.gridcolor);
	        	g.drawRect(x2, y,width, tablemodel.tablegroupsumrowheight);
	        	
	        	y+=tablemodel.tablegroupsumrowheight;
	        }
	        
	        
	        if(pchild.calcmin){
	        	g.setColor(tablemodel.textcolor);
	        	this.drawAlignedString(g,pchild.title+"最小",x2, y, pchild.colwidth, tablemodel.tablegroupsumrowheight,font,pchild.alignment);
	        	
	        	g.setColor(tablemodel.gridcolor);
	        	g.drawRect(x2, y,width, tablemodel.tablegroupsumrowheight);//底色边框
				
	        	y+=tablemodel.tablegroupsumrowheight;
	        }
				
		}
	
		
	}

	/**
	 * Expanded height of an inner row node: the children's heights plus getSumrowcount() group-sum
	 * rows of the child dimension. It needs a dimension at level+1, so it only fits nodes with
	 * children, and percent rows are not included.
	 */
	private void updateRectheight(Pivottablemodel tablemodel, int level){
		this.rectheight=0;
		for(Expandrowcol pg:expandrowcols){
			this.rectheight+=pg.rectheight;
		}
		PivotcolumnWrap pchild=tablemodel.arearows.get(level+1);
		this.rectheight+=pchild.getSumrowcount()*pchild.tablegroupsumrowheight;
	}

	/**
	 * Paints the column header area: one header row per column dimension, each title cell as wide
	 * as its node, with the data column titles under each leaf and each summary block. A collapsed
	 * node's box spans all remaining dimension rows. Example: with 3 column dimensions, a
	 * collapsed level-0 node is 3 header rows high and its data titles start below that.
	 */
	public void drawAreacol(Graphics2D g, ExpandColumncell et, int x, int y, Pivottablemodel tablemodel,int level) {
		if(tablemodel.areacols.size()==0){
			//没有列维度,只画数据列表头
			drawColHeaders(g,x,y,tablemodel);
			return;
		}
		int gap=tablemodel.gridwidth;
		if(!isViewexpand()){
			//缩起来,显示合计
			int headheight=(tablemodel.areacols.size()-level)*tablemodel.tableheadheight;
			int width=tablemodel.getDatacolwidth();
			int height=headheight;
			
			et.setBounds(-1000,-1000,width-gap,height-gap);
			et.setTitle(this.title);
			et.setHorizontalAlignment(SwingConstants.LEFT);
			et.setVerticalAlignment(SwingConstants.TOP);
			
			et.setShowexpaned(true);
			et.setExpanded(false);
			
			Graphics cellg=g.create(x+gap,y+gap,width-gap,height-gap);
			try{
				et.paint(cellg);
			}finally{
				cellg.dispose();
			}
			g.setColor(tablemodel.gridcolor);
			
			g.drawRect(x, y,width, height);
			
			drawColHeaders(g, x,y+headheight,tablemodel);	

			return;
		}
	
		int y2=y;
		if(level>=0){
			if(level>=tablemodel.areacols.size())
				return;
			
			int datacolwidth=this.rectwidth;
			int height=tablemodel.tableheadheight;
			et.setBounds(-1000,-1000,datacolwidth,height);
			et.setTitle(title);
			et.setHorizontalAlignment(SwingConstants.LEFT);
			et.setVerticalAlignment(SwingConstants.TOP);
			
			et.setShowexpaned(expandrowcols.size()>0);
			et.setExpanded(true);
			Graphics cellg=g.create(x+gap,y+gap,datacolwidth-gap,height-gap);
			try{
				et.paint(cellg);
			}finally{
				cellg.dispose();
			}
			g.setColor(tablemodel.gridcolor);
			g.drawRect(x, y,datacolwidth,height);
			
			if(this.expandrowcols.size()==0){
				drawColHeaders(g, x,y+tablemodel.tableheadheight,tablemodel);	
			}
			y2+=tablemodel.tableheadheight;
		}
		if(this.expandrowcols.size()==0){
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.drawAreacol(g,et,x,y2,tablemodel,level+1);
			x+=ecc.rectwidth;
		}
		
		// Summary column titles span the header rows of all deeper dimensions, and the data titles
		// follow below them. With 3 dimensions, a level-0 node's summary title box is 2 rows high.
		// The order is sum, avg, max, min, each one data block wide.
		if(level+1<=tablemodel.areacols.size()-1)
		{
			PivotcolumnWrap pchild=tablemodel.areacols.get(level+1);
			int datacolwidth=tablemodel.getDatacolwidth();
			int height=0;
			for(int i=level+1;i<tablemodel.areacols.size();i++){
				height+=tablemodel.tableheadheight;
			}
			Font font=tablemodel.tablesumfont;
			
			if(pchild.calcsum)
			{
				g.setColor(tablemodel.textcolor);
				this.drawAlignedString(g, pchild.title+"合计", x, y2, datacolwidth, height, font, pchild.alignment);
				
				g.setColor(tablemodel.gridcolor);
				g.drawRect(x, y2, datacolwidth, height);
				drawColHeaders(g, x,y2+height,tablemodel);
				x+=tablemodel.getDatacolwidth();
			}
			if(pchild.calcavg){
				g.setColor(tablemodel.textcolor);
				this.drawAlignedString(g, pchild.title+"平均", x, y2, datacolwidth, height, font, pchild.alignment);
				
				g.setColor(tablemodel.gridcolor);
				g.drawRect(x, y2, datacolwidth, height);
				drawColHeaders(g, x,y2+height,tablemodel);
				x+=tablemodel.getDatacolwidth();
			}
	
			if(pchild.calcmax){
				g.setColor(tablemodel.textcolor);
				this.drawAlignedString(g, pchild.title+"最大", x, y2, datacolwidth, height, font, pchild.alignment);
				
				g.setColor(tablemodel.gridcolor);
				g.drawRect(x, y2, datacolwidth, height);
				drawColHeaders(g, x,y2+height,tablemodel);
				x+=tablemodel.getDatacolwidth();
			}
	        
	        if(pchild.calcmin){
				g.setColor(tablemodel.textcolor);
				this.drawAlignedString(g, pchild.title+"最小", x, y2, datacolwidth, height, font, pchild.alignment);
				
				g.setColor(tablemodel.gridcolor);
				g.drawRect(x, y2, datacolwidth, height);
				drawColHeaders(g, x,y2+height,tablemodel);
				x+=tablemodel.getDatacolwidth();
			}
		}
	}
	
	/**
	 * Writes each data column's title centered in a header cell, left to right from x.
	 */
	private void drawColHeaders(Graphics2D g,int x, int y, Pivottablemodel tablemodel) {
		PivotcolumnWrap pc;
		int x2=x;
		int gap=tablemodel.gridwidth;
		for(int i=0;i<tablemodel.datacols.size();i++){
			pc=tablemodel.datacols.get(i);
			g.setColor(tablemodel.textcolor);
			
			this.drawAlignedString(g,pc.title,x2+gap, y+gap, pc.width()-gap, tablemodel.tableheadheight-gap, tablemodel.tableheadfont, SwingConstants.CENTER);
			//底色边框
			g.setColor(tablemodel.gridcolor);			
			g.drawRect(x2, y,pc.width(), tablemodel.tableheadheight);	
			x2+=pc.colwidth;
		}
	}

	/**
	 * Hit test on the column header. It returns this node's path when its title cell is hit,
	 * path:column when a leaf's data title is hit, and path:sum, path:sum:column and the like for
	 * summary blocks; collapsed inner nodes answer only for their own title. Example: for data
	 * columns a and b, 80 pixels each, under a leaf p at x 0, pointx 100 in the data title row
	 * gives p:b.
	 */
	public String getColpathatPoint(Pivottablemodel tablemodel, int x, int y,int pointx, int pointy,int level) {
		
		if(level>=0){
			Rectangle rect=new Rectangle(x,y,this.rectwidth ,tablemodel.tableheadheight);
			if(rect.contains(pointx, pointy))
				return this.rowcolpathstring;
		}
		
		
		if(this.expandrowcols.size()==0){
			//应该是在table的Headline上
			String columnname=findColumnAt(tablemodel, x,y+tablemodel.tableheadheight,pointx, pointy);
			if(columnname!=null){
				return rowcolpathstring+":"+columnname;
							
			}		
			return null;
		}
		if(!isViewexpand()){
			return null;
		}
		//在子结点?
		if(level>=0)
			y+=tablemodel.tableheadheight;
		
		for(Expandrowcol ecc:expandrowcols){
			
			String childpath=ecc.getColpathatPoint(tablemodel,x,y,pointx,pointy,level+1);
			if(childpath!=null){
				return childpath;
			}
			x+=ecc.rectwidth;
		}
		// Summary blocks sit right of the last child. Their titles span the remaining dimension
		// rows (greaterlevelHeight), and their data titles lie just below.
		PivotcolumnWrap pchild=tablemodel.areacols.get(level+1);
		int datacolwidth=tablemodel.getDatacolwidth();
		int datalevelsize=tablemodel.areacols.size()-level-1;
		int greaterlevelHeight=datalevelsize*tablemodel.tableheadheight;
		if(pchild.calcsum){
			Rectangle rect=new Rectangle(x,y,datacolwidth,greaterlevelHeight);
			
			if(rect.contains(pointx, pointy))
				return rowcolpathstring+":"+"sum";
			String columnname=this.findColumnAt(tablemodel, x,y+greaterlevelHeight, pointx, pointy);
			if(columnname!=null)
				return rowcolpathstring+":sum:"+columnname;
			x+=tablemodel.getDatacolwidth();
		}
		if(pchild.calcavg){
			Rectangle rect=new Rectangle(x,y,datacolwidth,greaterlevelHeight);
			if(rect.contains(pointx, pointy))
				return rowcolpathstring+":"+"avg";
			String columnname=this.findColumnAt(tablemodel, x,y+greaterlevelHeight, pointx, pointy);
			if(columnname!=null)
				return rowcolpathstring+":avg:"+columnname;
			x+=tablemodel.getDatacolwidth();
		}

		if(pchild.calcmax){
			Rectangle rect=new Rectangle(x,y,datacolwidth,greaterlevelHeight);
			if(rect.contains(pointx, pointy))
				return rowcolpathstring+":"+"max";
			String columnname=this.findColumnAt(tablemodel, x,y+greaterlevelHeight, pointx, pointy);
			if(columnname!=null)
				return rowcolpathstring+":max:"+columnname;
			x+=tablemodel.getDatacolwidth();
		}
        
        if(pchild.calcmin){
			Rectangle rect=new Rectangle(x,y,datacolwidth,greaterlevelHeight);
			if(rect.contains(pointx, pointy))
				return rowcolpathstring+":"+"min";
			String columnname=this.findColumnAt(tablemodel, x,y+greaterlevelHeight, pointx, pointy);
			
			if(columnname!=null)
				return rowcolpathstring+":min:"+columnname;
			x+=tablemodel.getDatacolwidth();
		}
		
		return null;
		
	}

	/**
	 * Toggles the column node whose path equals colpath and recomputes the widths along the route
	 * back up with sumColWidths. A collapsed node on the route is expanded and the call ends
	 * there, so the target is toggled only on a later call.
	 */
	public boolean swapColexpand(Pivottablemodel tablemodel, String colpath,
			int level) {
		if(level!=-1){
			if(!(colpath+":").startsWith(this.rowcolpathstring+":"))//整段匹配,"10"不属于"1"
				return false;
			if(colpath.equals(this.rowcolpathstring)){
				this.viewexpand=!this.viewexpand;
				if(this.viewexpand==true){
					if(expandrowcols.size()==0){
						this.rectwidth=tablemodel.getDatacolwidth();
					}else{
						this.rectwidth=sumColWidths(tablemodel,level);
					}					
				}else{
					this.rectwidth=tablemodel.getDatacolwidth();
				}	
				return true;
			}else if(!isViewexpand()){
				//收缩的结点先展开
				this.viewexpand=true;
				if(expandrowcols.size()==0){
					this.rectwidth=tablemodel.getDatacolwidth();
				}else{
					this.rectwidth=sumColWidths(tablemodel,level);
				}
				return true;
			}
			
		}
		for(Expandrowcol wg:expandrowcols){
			if(wg.swapColexpand(tablemodel, colpath,level+1)==true){
				this.rectwidth=sumColWidths(tablemodel,level);
				return true;
			}
		}
		return false;
	}
	//统计所有子的宽度,加上合计列的宽度
	private int sumColWidths(Pivottablemodel tablemodel,int level) {
		// Example: children 160 and 240 wide, a child dimension with getSumrowcount() 2 and a data
		// width of 160 give 400+2*160=720. A dimension at level+1 must exist.
		int wh=0;
		for(Expandrowcol pg:expandrowcols){
			wh+=pg.rectwidth;
		}
		PivotcolumnWrap pchild=tablemodel.areacols.get(level+1);
		wh+=pchild.getSumrowcount()*tablemodel.getDatacolwidth();
		return wh;
	}

	/**
	 * Both accessors work on sumValues only, keyed by a path of the other axis.
	 */
	public void setValuesbycol(String colpath, Areadatavalues datas) {
		sumValues.put(colpath, datas);
	}
	public Areadatavalues getValuesbycol(String colpath){
		return sumValues.get(colpath);
	}
	/**
	 * Merges one child's vector into this node's sum, max and min under valuepath, creating empty
	 * vectors on first use. Totals are stored as text formatted with the column's pattern and read
	 * back with getDouble, so each addition is rounded to that pattern before the next one. Empty
	 * entries are skipped, and the first non-empty value seeds max and min.
	 */
	private void accumulateSum(String valuepath, Areadatavalues vecs, Pivottablemodel tablemodel) {
		//计算sum,max,min
		Areadatavalues destvecs=sumValues.get(valuepath);
		if(destvecs==null){
			destvecs=newValues(tablemodel);
			sumValues.put(valuepath, destvecs);
		}

		Areadatavalues maxvecs=maxValues.get(valuepath);
		if(maxvecs==null){
			maxvecs=newValues(tablemodel);
			maxValues.put(valuepath, maxvecs);
		}
		Areadatavalues minvecs=minValues.get(valuepath);
		if(minvecs==null){
			minvecs=newValues(tablemodel);
			minValues.put(valuepath, minvecs);
		}
		
		for(int i=0;i<tablemodel.datacols.size();i++){
			PivotcolumnWrap pc=tablemodel.datacols.get(i);
			
			DecimalFormat dm=getDecimalFormat(pc.format);	
			
			double num0=destvecs.getDouble(i);
			String value=vecs.get(i);
			if(value==null||value.length()==0)
				continue;
			double num1=toNumber(value);
			destvecs.set(i,dm.format(num0+num1));
			
			//max
			String maxvalue=maxvecs.get(i);
			if(maxvalue!=null&&maxvalue.length()!=0){
				if(num1 > toNumber(maxvalue)){
					maxvecs.set(i,dm.format(num1));
				}
			}else{
				maxvecs.set(i,dm.format(num1));
			}
			
			//min
			String minvalue=minvecs.get(i);
			if(minvalue!=null&&minvalue.length()!=0){
				if(num1 < toNumber(minvalue)){
					minvecs.set(i,dm.format(num1));
				}
			}else{
				minvecs.set(i,dm.format(num1));
			}
		}
		
	}

	/**
	 * Row-tree pass for the cells where summary rows meet summary columns. At each row leaf, the
	 * column tree writes every inner column node's sum for that row into the leaf's intersums.
	 * Inner row nodes then add their children's entries, keep the max and min of the children's
	 * sums and average the total over the child count. Must run after calcHorizontalsum, whose
	 * column-node sums calcSumAcross reads.
	 */
	public void calcInterrowsum(Pivottablemodel tablemodel,int level, Expandrowcol dataexpandcol) {
		//叶结点中求
		if(expandrowcols.size()==0){
			dataexpandcol.calcSumAcross(tablemodel, this, -1);
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.calcInterrowsum(tablemodel,level+1,dataexpandcol);
		}

		// Nodes just above the leaf level, and any node with several children, aggregate; a deeper
		// node with exactly one child takes that child's maps by reference instead.
		if(level>=tablemodel.arearows.size()-2||expandrowcols.size()!=1){
			for(Expandrowcol ecc:expandrowcols){
				Vector<String> valuepaths=new Vector<String>();
				for(String key:ecc.intersums.keySet() ){
					valuepaths.add(key);
				}
				for(String valuepath:valuepaths){
					Intersumvalues5 destvecs=getOrCreateIntersum(tablemodel,valuepath);
					Areadatavalues maxvecs=interMaxValues.get(valuepath);
					if(maxvecs==null){
						maxvecs=newValues(tablemodel);
						interMaxValues.put(valuepath, maxvecs);
					}
					Areadatavalues minvecs=interMinValues.get(valuepath);
					if(minvecs==null){
						minvecs=newValues(tablemodel);
						interMinValues.put(valuepath, minvecs);
					}
					
					Intersumvalues5 vecs=ecc.intersums.get(valuepath);
					if(vecs==null)
						continue;
					
					//自己累加子的sum
					addValues(tablemodel,vecs.datavalues[0], destvecs.datavalues[0]);
					
					//max,min取子的合计比较
					for(int i=0;i<tablemodel.datacols.size();i++){
						String value=vecs.datavalues[0].get(i);
						
						if(value==null||value.length()==0)
							continue;
						
						String maxvalue=maxvecs.get(i);
						if(maxvalue!=null&&maxvalue.length()!=0){
							if(toNumber(value) > toNumber(maxvalue)){
								maxvecs.set(i,value);
							}
						}else{
							maxvecs.set(i,value);
						}
						
						String minvalue=minvecs.get(i);
						if(minvalue!=null&&minvalue.length()!=0){
							if(toNumber(value) < toNumber(minvalue)){
								minvecs.set(i,value);
							}
						}else{
							minvecs.set(i,value);
						}
					}
					
				}
			}
			
			//calc avg
			double addcount=expandrowcols.size();
			// Averages divide by the number of children, so totals of 90 over 3 children give 30.
			// Each path is averaged once, when its avg slot is first created.
			for(Expandrowcol ecc:expandrowcols){
				Vector<String> valuepaths=new Vector<String>();
				for(String key:ecc.intersums.keySet() ){
					valuepaths.add(key);
				}
				for(String valuepath:valuepaths){
					
					Areadatavalues destvecs=interAvgValues.get(valuepath);
					if(destvecs==null){
						destvecs=newValues(tablemodel);
						interAvgValues.put(valuepath, destvecs);
					
						Intersumvalues5 vecs=getOrCreateIntersum(tablemodel,valuepath);
						averageInto(tablemodel,vecs.datavalues[0], addcount,destvecs);
					}
				}
			}
			
		}else{
			//子只有一个,共享子的统计值
			Expandrowcol onlyone=expandrowcols.get(0);
			this.intersums=onlyone.intersums;
			this.interAvgValues=onlyone.interAvgValues;
			this.interMaxValues=onlyone.interMaxValues;
			this.interMinValues=onlyone.interMinValues;
		}

		//清除叶子结点统计方面的内存
		for(Expandrowcol ecc:expandrowcols){
			// Leaf children's inter maps are released once this node has read them, so no later
			// step may read inter values from row leaves; reformat handles inter maps only on
			// inner nodes.
			if(ecc.expandrowcols.size()==0){
				ecc.intersums.clear();
				ecc.intersums=null;
				
				ecc.interAvgValues=null;
				ecc.interMaxValues=null;
				ecc.interMinValues=null;
			}
		}
		
	}
	
	/**
	 * Post-order over inner row nodes: for each one, the column tree fills the avg, max and min
	 * slots of that node's intersums from the sums calcInterrowsum left behind.
	 */
	public void calcInterrowsummaxmin(Pivottablemodel tablemodel,int level, Expandrowcol dataexpandcol) {
		if(expandrowcols.size()==0){
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.calcInterrowsummaxmin(tablemodel,level+1,dataexpandcol);
		}
		
		dataexpandcol.calcInterSummary(tablemodel,this,level);
		
	}
	/**
	 * 统计中间结点的avg,max,min值,要保证sum先算出
	 */
	void calcInterSummary(Pivottablemodel tablemodel,Expandrowcol dataexpandcol,int level){
		// Column-tree walk for one row node, dataexpandcol. For every inner column node with an
		// intersums entry, datavalues[1] gets the sum divided by the number of column children.
		// datavalues[2] and [3] get the max and min over the children's values for this row, read
		// from sumValues for leaf children and from the intersums sums for inner ones.
		if(expandrowcols.size()==0){
			return;
		}
		for(Expandrowcol pcc:expandrowcols){
			pcc.calcInterSummary(tablemodel,dataexpandcol,level+1);
		}
		
		Intersumvalues5 vecs=dataexpandcol.intersums.get(rowcolpathstring);
		if(vecs==null)
			return;


		double addcount=expandrowcols.size();
		averageInto(tablemodel,vecs.datavalues[0], addcount,vecs.datavalues[1]);

		//calc max,min
		for(Expandrowcol ecc:expandrowcols){
			Areadatavalues sourcevec=null;
			if(ecc.expandrowcols.size()==0){
				sourcevec=dataexpandcol.sumValues.get(ecc.rowcolpathstring);
				if(sourcevec==null)
					continue;
			}else{
				//分层的统计
				Intersumvalues5 sourcevecs=dataexpandcol.intersums.get(ecc.rowcolpathstring);
				if(sourcevecs==null)
					continue;
				sourcevec=sourcevecs.datavalues[0];
			}
			maxValues(tablemodel,sourcevec,vecs.datavalues[2]);
			
			minValues(tablemodel,sourcevec,vecs.datavalues[3]);
		}
	}


	/**
	 * Returns this node's Intersumvalues5 for valuepath, first creating and storing an empty one
	 * if needed.
	 */
	private Intersumvalues5 getOrCreateIntersum(Pivottablemodel tablemodel,String valuepath){
		Intersumvalues5 destvecs=intersums.get(valuepath);
		if(destvecs==null){
			destvecs=new Intersumvalues5(tablemodel);
			intersums.put(valuepath, destvecs);
		}
		return destvecs;
	}
	/**
	 * Column-tree walk for one row leaf: every inner column node adds its sumValues entry for that
	 * row into the row's intersums under the column node's path, as datavalues[0]. Column leaves
	 * add nothing themselves.
	 */
	private void calcSumAcross(Pivottablemodel tablemodel, Expandrowcol expandrowcol, int level) {
		if(expandrowcols.size()==0){
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.calcSumAcross(tablemodel,expandrowcol,level+1);
		}
		Areadatavalues vecs=this.sumValues.get(expandrowcol.rowcolpathstring);
		if(vecs==null)
			return;
		
		Areadatavalues destvecs=expandrowcol.getOrCreateIntersum(tablemodel, this.rowcolpathstring).datavalues[0];
		
		addValues(tablemodel,vecs, destvecs);			
	}



	/**
	 * Writes sumvec divided by addcount into destvecs, formatted per column. A zero count or a
	 * null vector writes nothing; null entries are skipped, while empty ones parse as 0. Example:
	 * a sum of 90 over 3 gives 30.
	 */
	private void averageInto(Pivottablemodel tablemodel, Areadatavalues sumvec, double addcount, Areadatavalues destvecs) {
		if(addcount==0)
			return;
		if(sumvec==null)
			return;
		for(int i=0;i<tablemodel.datacols.size();i++){
			PivotcolumnWrap pc=tablemodel.datacols.get(i);
			double num0;
			
			DecimalFormat dm=getDecimalFormat(pc.format);	
			
			double total;
			String value=sumvec.get(i);
			if(value==null)
				continue;
			
			num0=toNumber(value);
			total=num0/addcount;
			destvecs.set(i,dm.format(total));
		}
	}

	/**
	 * Row-tree walk that paints the parts of summary rows lying under summary and collapsed
	 * columns, by asking the column tree (dataexpandcol) to draw each expanded inner row node's
	 * values. Clipping works as in drawRowcell.
	 */
	public void drawInterrowsum(Graphics2D g,int x,int y,Pivottablemodel tablemodel,int level, Expandrowcol dataexpandcol, int clipy1, int clipy2, int clipx1, int clipx2) {
		//叶结点不统计
		if(expandrowcols.size()==0){
			return;
		}

		if(!this.isViewexpand())
			return ;

		for(Expandrowcol ecc:expandrowcols){
			if(ecc.recty+ecc.rectheight<clipy1){
				//不显示,不画
				continue;
			}
			if(ecc.recty>clipy2){
				return;
			}
			ecc.drawInterrowsum(g, x, ecc.recty, tablemodel,level+1, dataexpandcol,clipy1, clipy2, clipx1, clipx2);
		}
		//合计
		Expandrowcol last=expandrowcols.lastElement();
		y=last.recty+last.rectheight;
		PivotcolumnWrap pchild=tablemodel.arearows.get(level+1);
		if(pchild.getSumrowcount()>0)
		{
			dataexpandcol.drawInterValues(g,x,y,tablemodel,this,pchild.calcsum,pchild.calcavg,pchild.calcmax,pchild.calcmin,-1,clipx1,clipx2);
		}
	}

	/**
	 * 处理分层(行)的合计,avg,max,min
	 */
	void drawInterValues(Graphics2D g,int x,int y,Pivottablemodel tablemodel,
		Expandrowcol dataexpandcol,
			boolean calcsum,boolean calcavg,boolean calcmax,boolean calcmin,
			int level, int clipx1, int clipx2) {
		// Column-tree walk for one row node's summary rows; column leaves return at once, because
		// drawSumValues draws their cells. A collapsed column builds a PivotcolumnWrap with only
		// calcsum set, so exactly one block is drawn per row: the sum row from intersums, then the
		// avg, max and min rows from the inter maps, each one group-sum row lower.
		if(expandrowcols.size()==0){
			return;
		}
		
		if(!this.isViewexpand()){
			//不展开只显示合计
			PivotcolumnWrap dc=new PivotcolumnWrap();
			dc.calcsum=true;
			
			this.drawIntersumCells(g,x,y,tablemodel,dataexpandcol,dataexpandcol.intersums,dc);
			
			y+=tablemodel.tablegroupsumrowheight;
	        if(calcavg){
	        	drawAggregateCells(g,x,y,tablemodel,dataexpandcol,dc,dataexpandcol.interAvgValues.get(rowcolpathstring));
				y+=tablemodel.tablegroupsumrowheight;
	        }
	        
	        if(calcmax){
	        	drawAggregateCells(g,x,y,tablemodel,dataexpandcol,dc,dataexpandcol.interMaxValues.get(rowcolpathstring));
				y+=tablemodel.tablegroupsumrowheight;
	        }
	        
	        if(calcmin){
	        	drawAggregateCells(g,x,y,tablemodel,dataexpandcol,dc,dataexpandcol.interMinValues.get(rowcolpathstring));
				y+=tablemodel.tablegroupsumrowheight;
	        }
	        return;
		}
		for(Expandrowcol ecc:expandrowcols){
			if(ecc.rectx+ecc.rectwidth<clipx1)
				continue;
			if(ecc.rectx>clipx2)
				return;
			ecc.drawInterValues(g,ecc.rectx,y,tablemodel,dataexpandcol,calcsum,calcavg,calcmax,calcmin,level+1,clipx1,clipx2);
		}
		// Expanded columns draw their summary blocks right of the last child, one row per enabled
		// row aggregate in the order sum, avg, max, min.
		Expandrowcol last=expandrowcols.lastElement();
		int x2=last.rectx+last.rectwidth;
		PivotcolumnWrap pchild=tablemodel.areacols.get(level+1);
		if(calcsum){
			drawIntersumCells(g,x2,y,tablemodel,dataexpandcol,dataexpandcol.intersums,pchild);
			y+=tablemodel.tablegroupsumrowheight;
		}
		if(calcavg){
			drawAggregateCells(g,x2,y,tablemodel,dataexpandcol,pchild,dataexpandcol.interAvgValues.get(rowcolpathstring));
			y+=tablemodel.tablegroupsumrowheight;
		}
		if(calcmax){
			drawAggregateCells(g,x2,y,tablemodel,dataexpandcol,pchild,dataexpandcol.interMaxValues.get(rowcolpathstring));
			y+=tablemodel.tablegroupsumrowheight;
		}
		if(calcmin){
			drawAggregateCells(g,x2,y,tablemodel,dataexpandcol,pchild,dataexpandcol.interMinValues.get(rowcolpathstring));
			y+=tablemodel.tablegroupsumrowheight;
		}
	}

	/**
	 * vec is drawn only in the block for pc.calcsum; each other enabled block receives null, which
	 * drawValueRow skips, so it only moves x on by one data width.
	 */
	private void drawAggregateCells(Graphics2D g, int x, int y,
			Pivottablemodel pt, Expandrowcol colexpandcol, PivotcolumnWrap pc
			,Areadatavalues vec) {
		if(pc.calcsum)
		{
			this.drawValueRow(g,x,y,pt,vec);
			x+=pt.getDatacolwidth();
		}

		if(pc.calcavg)
		{
			vec=null;
			this.drawValueRow(g,x,y,pt,vec);
			x+=pt.getDatacolwidth();
		}

		
		if(pc.calcmax)
		{
			vec=null;
			this.drawValueRow(g,x,y,pt,vec);
			x+=pt.getDatacolwidth();
		}
		
		
		if(pc.calcmin)
		{
			vec=null;
			this.drawValueRow(g,x,y,pt,vec);
			x+=pt.getDatacolwidth();
		}
		
		
	}

	/**
	 * Draws the sum row of the intersection: for each aggregate enabled in pcs, the matching
	 * datavalues slot 0 to 3 of this node's entry in interSums, one data block each; a missing
	 * entry leaves the blocks blank.
	 */
	private void drawIntersumCells(Graphics2D g, int x, int y,Pivottablemodel pt,
			Expandrowcol colexpandcol, 
			HashMap<String,Intersumvalues5>interSums,
			PivotcolumnWrap pcs) {
		Areadatavalues vec=null;
		if(pcs.calcsum)
		{
			vec=null;
			if(interSums.get(this.rowcolpathstring)!=null)
				vec=interSums.get(this.rowcolpathstring).datavalues[0];
			this.drawValueRow(g,x,y,pt,vec);
			x+=pt.getDatacolwidth();
		}

		if(pcs.calcavg)
		{
			vec=null;
			if(interSums.get(this.rowcolpathstring)!=null)
				vec=interSums.get(this.rowcolpathstring).datavalues[1];
			this.drawValueRow(g,x,y,pt,vec);
			x+=pt.getDatacolwidth();
		}

		
		if(pcs.calcmax)
		{
			vec=null;
			if(interSums.get(this.rowcolpathstring)!=null)
				vec=interSums.get(this.rowcolpathstring).datavalues[2];
			this.drawValueRow(g,x,y,pt,vec);
			x+=pt.getDatacolwidth();
		}
		
		
		if(pcs.calcmin)
		{
			vec=null;
			if(interSums.get(this.rowcolpathstring)!=null)
				vec=interSums.get(this.rowcolpathstring).datavalues[3];
			this.drawValueRow(g,x,y,pt,vec);
			x+=pt.getDatacolwidth();
		}
		
		
	}
	
	/**
	 * Adds vals into destvecs per data column and reformats each total with the column's pattern;
	 * empty or null source entries leave the slot unchanged.
	 */
	private void addValues(Pivottablemodel tablemodel,Areadatavalues vals, Areadatavalues destvecs) {
		//计算sum
		for(int i=0;i<tablemodel.datacols.size();i++){
			PivotcolumnWrap pc=tablemodel.datacols.get(i);
			
			DecimalFormat dm=getDecimalFormat(pc.format);	
			
			double total=destvecs.getDouble(i);
			String value=vals.get(i);
			if(value!=null&&value.length()!=0){
				destvecs.set(i,dm.format(total+this.toNumber(value)));
			}
		}
		
	}

	/**
	 * Keeps the larger of each source entry and the current slot, and an empty slot takes the
	 * source value; minValues below is the same with the comparison reversed.
	 */
	private void maxValues(Pivottablemodel tablemodel,Areadatavalues vals, Areadatavalues destvecs) {
		for(int i=0;i<tablemodel.datacols.size();i++){
			PivotcolumnWrap pc=tablemodel.datacols.get(i);
			
			DecimalFormat dm=getDecimalFormat(pc.format);	
			
			String destvalue=destvecs.get(i);
			String statvalue=vals.get(i);
			if(statvalue==null||statvalue.length()==0)
				continue;
			
			double srcvalue=this.toNumber(statvalue);
			
			if(destvalue!=null&&destvalue.length()!=0){
				if(srcvalue > this.toNumber(destvalue)){
					destvecs.set(i,dm.format(srcvalue));
				}
			}else{
				destvecs.set(i,dm.format(srcvalue));
			}
		}
	}
	private void minValues(Pivottablemodel tablemodel,Areadatavalues vals, Areadatavalues destvecs) {
		for(int i=0;i<tablemodel.datacols.size();i++){
			PivotcolumnWrap pc=tablemodel.datacols.get(i);
			
			DecimalFormat dm=getDecimalFormat(pc.format);	
			
			String destvalue=destvecs.get(i);
			String statvalue=vals.get(i);
			if(statvalue==null||statvalue.length()==0)
				continue;
			
			double srcvalue=this.toNumber(statvalue);
			
			if(destvalue!=null&&destvalue.length()!=0){
				if(srcvalue < this.toNumber(destvalue)){
					destvecs.set(i,dm.format(srcvalue));
				}
			}else{
				destvecs.set(i,dm.format(srcvalue));
			}
		}
	}
	
	/**
	 * @return 行路径对应的Y,找不到返回-1
	 */
	public int getRowy(Pivottablemodel tablemodel, String rowpath,int level,int starty) {
		// Finds the node by prefix descent, adding the heights of preceding siblings to starty, so
		// the result does not come from recty. Example: top-level siblings 40 and 60 high with the
		// target the second one and starty 0 give 40.
		if(level!=-1){
			if(!rowpath.startsWith(this.rowcolpathstring))
				return -1;
			if(rowpath.equals(this.rowcolpathstring))
				return starty;
		}
		for(Expandrowcol wg:expandrowcols){
			
			int rowy=wg.getRowy(tablemodel, rowpath,level+1,starty);
			if(rowy>=0)
				return rowy;
			starty+=wg.rectheight;
		}
		return -1;
	}
	/**
	 * @return 列路径对应的X,找不到返回-1
	 */
	public int getColx(Pivottablemodel tablemodel, String colpath,int level,int startx) {
		 
		// The same search as getRowy along the column tree, adding widths instead of heights.
		if(level!=-1){
			if(!colpath.startsWith(this.rowcolpathstring))
				return -1;
			
			if(colpath.equals(this.rowcolpathstring) ){
				return startx;
			}
		}
		for(Expandrowcol wg:expandrowcols){
			
			int colx=wg.getColx(tablemodel, colpath,level+1,startx);
			if(colx>=0){
				return colx;
			}
			startx+=wg.rectwidth;
		}
		return -1;
	}

	/**
	 * Sorted distinct titles of all nodes at depth rowcolpathLength, where 0 means the root's
	 * children. Equal titles in different branches collapse to one entry, and sorting uses natural
	 * String order.
	 */
	public Vector<String> getRowdistinctvalues(int rowcolpathLength) {
		//hashmap 求distinct
		HashMap<String,String> uniquekeys=new HashMap<String,String>();
		collectDistinct(rowcolpathLength, uniquekeys,-1);
		Vector<String> vec=new Vector<String>();
		for(String keys:uniquekeys.keySet()){
			vec.add(keys);
		}
		Collections.sort(vec);
		
		return vec;
	}

	private void collectDistinct(int rowcolpathLength, HashMap<String,String> uniquekeys, int pathlength) {
		//进入该结点就不再深入下去取值
		if(pathlength==rowcolpathLength){
			uniquekeys.put(this.title, this.title);
			return;
		}
		for(Expandrowcol wg:expandrowcols){
			wg.collectDistinct(rowcolpathLength,uniquekeys, pathlength+1);
			
		}
		
	}

	/**
	 * Returns the data column whose right edge lies within 3 pixels of pointx; only x is tested.
	 * With 80-pixel columns starting at x 0, pointx from 77 to 83 picks the first column.
	 */
	public PivotcolumnWrap catchColumnmodifycol(Pivottablemodel tablemodel,
			int x,int y,
			int pointx, int pointy,
			int level) {
			
			if(expandrowcols.size()==0){
				//在列边界附近时返回该列
				int tblx=x;
				PivotcolumnWrap pcwrap;
				for(int i=0;i<tablemodel.datacols.size();i++){
					pcwrap=tablemodel.datacols.get(i);
					Rectangle rect=new Rectangle(x,y,pcwrap.colwidth,tablemodel.tableheadheight);
					tblx+=pcwrap.colwidth;
					if(pointx>=tblx-3&&pointx<=tblx+3)
						return pcwrap;
				}
				return null;
			}
			if(!isViewexpand()){
				return null;
			}
			// Inner levels move down one header row and shift x by each child's width, as in
			// getColpathatPoint.
			if(level>=0)
				y+=tablemodel.tableheadheight;
			for(Expandrowcol ecc:expandrowcols){
				
				PivotcolumnWrap childcol=ecc.catchColumnmodifycol(tablemodel,x,y,pointx, pointy,level+1);
				if(childcol!=null){
					return childcol;
				}
				x+=ecc.rectwidth;
			}
			return null;			
		}

	/**
	 * Returns the shared DecimalFormat for a pattern, compiling it on first use; a null or invalid
	 * pattern makes the DecimalFormat constructor throw.
	 */
	private DecimalFormat getDecimalFormat(String format) {
		DecimalFormat dm=formatCache.get(format);
		if(dm==null){
			dm=new DecimalFormat(format);
			formatCache.put(format,dm);
		}
		return dm;
	}

	/**
	 * Column-tree pass building the summary columns. Through shareSumValues, each column leaf
	 * first receives the row leaves' vectors for it, keyed by row leaf path. Inner column nodes
	 * above the last dimension then sum, max, min and average their children's entries per row
	 * path. Example: children holding 5 and 7 for a row give a sum of 12, max 7, min 5 and avg 6.
	 */
	public void calcHorizontalsum(Pivottablemodel tablemodel, int level, Expandrowcol parent) {
		
		if(expandrowcols.size()==0){
			parent.shareSumValues(tablemodel,this,-1);
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.calcHorizontalsum(tablemodel,level+1,parent);
		}
		// Nodes at the last column dimension stop here; they only hold the vectors received from
		// the row leaves.
		if(level>=tablemodel.areacols.size()-1)
			return;

		//自己累加子的sum
		HashMap<String,String> valuepaths=new HashMap<String,String>();
		for(Expandrowcol ecc:expandrowcols){
			for(String key:ecc.sumValues.keySet()){
				
				if(valuepaths.get(key)==null){
					valuepaths.put(key, key);
				}
				
				Areadatavalues vecs=ecc.getValuesbycol(key);
				if(vecs==null)
					continue;
				//统计各列的Sum,max,min
				accumulateSum(key,vecs,tablemodel);
				
			}
		}
		//calc avg
		double addcount=expandrowcols.size();
		for(String valuepath:valuepaths.keySet()){
			Areadatavalues destvecs=avgValues.get(valuepath);
			if(destvecs==null){
				destvecs=newValues(tablemodel);
				avgValues.put(valuepath, destvecs);
			
				Areadatavalues vecs=sumValues.get(valuepath);
				if(vecs==null)
					continue;
				averageInto(tablemodel,vecs, addcount,destvecs);
			}
		}

		
		// Once the nodes just above the leaves have merged, the leaves' maps are emptied. clear()
		// drops only the map entries, so the vectors stay reachable from the row leaves that store
		// them.
		if(level==tablemodel.areacols.size()-1-1){
			//释放下一层的sumvalues
			for(Expandrowcol ecc:expandrowcols){
				ecc.sumValues.clear();
			}
		}
		
	}

	/**
	 * Walks this tree to its leaves. When both this node and child are leaves, child receives,
	 * under this node's path, the vector this node stores under child's path. The same object is
	 * put in both maps, so later changes show in both trees, and a missing entry is stored as
	 * null.
	 */
	void shareSumValues(Pivottablemodel tablemodel,Expandrowcol child, int level) {
		if(expandrowcols.size()==0&&child.expandrowcols.size()==0){
			Areadatavalues vecs=sumValues.get(child.rowcolpathstring);
			
			child.sumValues.put(this.rowcolpathstring,vecs);
		
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.shareSumValues(tablemodel,child,level+1);
		}
		
	}
	
	/**
	 * 统一各格格式
	 */
	public void reformat(Pivottablemodel tablemodel,int level ){
		
		// Reapplies each data column's current pattern to every stored vector through
		// Areadatavalues.resetFormat, recursing over the subtree. Inter maps are handled only on
		// inner nodes, because leaves may have had them released.
		resetMapFormat(tablemodel,sumValues);
		resetMapFormat(tablemodel,avgValues);
		resetMapFormat(tablemodel,maxValues);
		resetMapFormat(tablemodel,minValues);
		
		if(expandrowcols.size()==0){		
			return;
		}
		
		for(Expandrowcol pg:expandrowcols){
			pg.reformat(tablemodel,level+1);
		}
		resetMapFormat(tablemodel,interAvgValues);
		resetMapFormat(tablemodel,interMaxValues);
		resetMapFormat(tablemodel,interMinValues);
		
		for(Intersumvalues5 ivs:intersums.values()){
			resetIntersumFormat(tablemodel,ivs);
		}
		
	}

	/**
	 * Releases the title-to-index maps across the subtree, after which addRow and accumulateValues
	 * fail on these nodes; call it only after all rows are loaded.
	 */
	public void freeRowcolmap(Pivottablemodel tablemodel,int level ){
		rowcolIndexes.clear();
		rowcolIndexes=null;
		
		if(expandrowcols.size()==0){		
			return;
		}
		
		for(Expandrowcol pg:expandrowcols){
			pg.freeRowcolmap(tablemodel,level+1);
		}
		
	}
	private void resetIntersumFormat(Pivottablemodel tablemodel, Intersumvalues5 ivs) {
		if(ivs==null)
			return;
		
		for(Areadatavalues values:ivs.datavalues){
			resetValuesFormat(tablemodel,values);
		}
	}
	/**
	 * Null maps and null entries are skipped.
	 */
	private void resetMapFormat(Pivottablemodel tablemodel,
			HashMap<String, Areadatavalues> vals) {
		if(vals==null)
			return;
		
		for(Areadatavalues values:vals.values()){
			if(values!=null)
				resetValuesFormat(tablemodel,values);
		}
	}
	private void resetValuesFormat(Pivottablemodel tablemodel,Areadatavalues values) {		
		for(int i=0;i<tablemodel.datacols.size();i++){
			PivotcolumnWrap pc=tablemodel.datacols.get(i);
			DecimalFormat dm=getDecimalFormat(pc.format);
			
			values.resetFormat(i,dm);
		}
		
	}

	/**
	 * Numbers leaves in depth-first order from lno.lineno, which is incremented and so carries
	 * across calls; inner nodes get -1. Example: leaves A and B under X and C under Y, starting at
	 * 1, give A=1, B=2, C=3.
	 */
	public void setLineno(Pivottablemodel tablemodel,Linenoobject lno,int level) {
		if(expandrowcols.size()==0){
			this.setLineno(lno.lineno++);
			return;
		}
		
		for(Expandrowcol pg:expandrowcols){
			pg.setLineno(tablemodel,lno,level+1);
		}
		this.setLineno(-1);
	}

	public void drawLineno(Graphics2D g, Pivottablemodel tablemodel,
			int rectx, int recty, int level,int clipy1,int clipy2) {

		// A collapsed row shows the number of its first leaf, found by always descending into the
		// first child.
		if(!isViewexpand()){
			//缩起来,显示第一个子行的行号
			int lno =this.firstLineno();
			
			g.setColor(tablemodel.textcolor);
			this.drawAlignedString(g,lno+"",rectx, recty, tablemodel.linenowidth ,tablemodel.tablegroupsumrowheight,tablemodel.tablerowfont, SwingConstants.RIGHT);
			
			g.setColor(tablemodel.gridcolor);
			g.drawRect(rectx, recty, tablemodel.linenowidth, tablemodel.tablegroupsumrowheight);
			return ;
		}
		
		if(expandrowcols.size()==0){
			g.setColor(tablemodel.textcolor);
			this.drawAlignedString(g,this.lineno+"",
					rectx, recty, tablemodel.linenowidth ,tablemodel.tablerowheight,
					tablemodel.tablerowfont, SwingConstants.RIGHT);
			g.setColor(tablemodel.gridcolor);
			g.drawRect(rectx, recty, tablemodel.linenowidth, tablemodel.tablerowheight);
			
			return ;
		}
		
		for(Expandrowcol ecc:expandrowcols){
			if(ecc.recty+ecc.rectheight<clipy1){
				//不显示,不画
				continue;
			}
			if(ecc.recty>clipy2){
				return;
			}
			
			ecc.drawLineno(g, tablemodel, rectx, ecc.recty, level+1, clipy1, clipy2);
		}
		
	}

	private int firstLineno() {
		if(expandrowcols.size()==0){
			return this.getLineno();
		}
		return this.expandrowcols.get(0).firstLineno();
	}

	/**
	 * @return the lineno
	 */
	public int getLineno() {
		return this.lineno;
	}

	/**
	 * @param lineno the lineno to set
	 */
	public void setLineno(int lineno) {
		this.lineno = lineno;
	}

	/**
	 * Column-tree walk drawing vertical grid lines over the full data height (the root row node's
	 * rectheight): one at the left edge of each data column in every leaf or collapsed block, one
	 * after the last child, and one per data column in each summary block.
	 */
	public void drawVerticalline(Graphics2D g, int rectx, int recty,
			 Pivottablemodel tablemodel, int level, Expandrowcol rootrowcol, int clipx1, int clipx2) {
		if(!isViewexpand()){
			g.setColor(tablemodel.gridcolor);
			int linex=this.rectx;
			for(int i=0;i<tablemodel.datacols.size();i++){
				g.drawLine(linex, recty, linex, recty+rootrowcol.rectheight-1);
				linex+=tablemodel.datacols.get(i).colwidth;
			}
			return;
		}
		if(expandrowcols.size()==0){
			g.setColor(tablemodel.gridcolor);
			int linex=this.rectx;
			for(int i=0;i<tablemodel.datacols.size();i++){
				g.drawLine(linex, recty, linex, recty+rootrowcol.rectheight-1);
				linex+=tablemodel.datacols.get(i).colwidth;
			}
			return ;
		}
		
		for(Expandrowcol ecc:expandrowcols){
			if(ecc.rectx+ecc.rectwidth<clipx1){
				continue;
			}
			if(ecc.rectx>clipx2){
				return;
			}
			
			ecc.drawVerticalline(g, rectx, recty, 
					tablemodel, level+1, rootrowcol, clipx1, clipx2);
		}
		
		Expandrowcol last=expandrowcols.lastElement();
		rectx=last.rectx+last.rectwidth;
		
		g.setColor(tablemodel.gridcolor);
		g.drawLine(rectx, recty, rectx, recty+rootrowcol.rectheight-1);
	
		//合计列的线
		PivotcolumnWrap pchild=tablemodel.areacols.get(level+1);
		for(int ii=0;ii< pchild.getSumrowcount();ii++ ){	
			g.setColor(tablemodel.gridcolor);
			int subrectx=rectx;
			for(int j=0;j<tablemodel.datacols.size();j++){
				g.drawLine(subrectx, recty, subrectx, recty+rootrowcol.rectheight-1);
				PivotcolumnWrap pc=tablemodel.datacols.get(j);
				subrectx+=pc.colwidth;
			}
			rectx+=tablemodel.getDatacolwidth();
		}
		
	}

	/**
	 * Sets viewexpand on the root's direct children only: the root (level -1) loops over them, and
	 * each returns after updating its own height without descending further. The root then
	 * recomputes its height.
	 */
	public void expandAllrow(Pivottablemodel tablemodel, boolean viewexpand,int level) {
		if(expandrowcols.size()==0)
			return ;
		if(level!=-1){
			this.viewexpand=viewexpand;
			if(this.viewexpand==true){
				updateRectheight(tablemodel, level);
			}else{
				this.rectheight=tablemodel.tablegroupsumrowheight;
			}	
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.expandAllrow(tablemodel, viewexpand,level+1);
			updateRectheight(tablemodel, level);
		}
		
	}

	/**
	 * Column counterpart of expandAllrow, likewise limited to the root's direct children, updating
	 * widths instead of heights.
	 */
	public void expandAllcol(Pivottablemodel tablemodel, boolean viewexpand,int level) {
		if(expandrowcols.size()==0)
			return ;
		if(level!=-1){
			this.viewexpand=viewexpand;
			if(this.viewexpand==true){
				if(expandrowcols.size()==0){
					this.rectwidth=tablemodel.getDatacolwidth();
				}else{
					this.rectwidth=sumColWidths(tablemodel,level);
				}					
			}else{
				this.rectwidth=tablemodel.getDatacolwidth();
			}	
			return;
		}
		for(Expandrowcol ecc:expandrowcols){
			ecc.expandAllcol(tablemodel, viewexpand,level+1);
			this.rectwidth=sumColWidths(tablemodel,level);
		}
		
	}

	/**
	 * Orders sibling nodes by title with PinyinComparator: asc keeps that order and desc reverses
	 * it. Any other value compares everything as equal, which leaves the order unchanged because
	 * Collections.sort is stable.
	 */
	class TitleComparator  implements Comparator{
		String sortmethod="";
		PinyinComparator chineseComparator =new PinyinComparator();

		public TitleComparator(String sortmethod) {
			super();
			this.sortmethod = sortmethod;
		}
		public int compare(Expandrowcol pp1,Expandrowcol pp2){
			int result=chineseComparator.compare(pp1.title,pp2.title);
			if("desc".equalsIgnoreCase(sortmethod)){
				return -result;
			}else if("asc".equalsIgnoreCase(sortmethod)){
				return result;
			}else{
				return 0;
			}

		}
		@Override
		public int compare(Object o1, Object o2) {
			return compare((Expandrowcol)o1,(Expandrowcol)o2);
		}
		
	}

	private void sortChildren(String sortmethod){
		Collections.sort(expandrowcols,new TitleComparator(sortmethod));
	}
	/**
	 * Sorts each level's children with the method at the same position in sortMethod, dropping the
	 * first entry per level; an empty list stops the descent. rowcolIndexes and rowcolpathstring
	 * are not updated, so sorting changes positions but not paths.
	 */
	public void sort(Vector<String> sortMethod,int level){
		if(sortMethod.size()==0)
			return ;
		//对children排序
		sortChildren(sortMethod.get(0));
		
		// A copy is made so every child gets the same remaining list.
		Vector<String> subMethods=new Vector<String>();
		subMethods.addAll(sortMethod);
		subMethods.remove(0);
		for(Expandrowcol pg:expandrowcols){
			pg.sort(subMethods,level+1);
		}
	}
	/**
	 * Prints the serialized size of a Memclass instance.
	 */
	public static void main(String[] args) {
		Expandrowcol p=new Expandrowcol(-1);
		int size=p.measureSize(new Memclass());
		
		System.out.println(size);
	}
	//序列化后的字节数
	int measureSize(Object obj ){
		
		// Counts the bytes Java serialization writes for obj; on failure the stack trace is
		// printed and the bytes written so far are counted.
		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
		try {
			ObjectOutputStream os=new ObjectOutputStream(bytes);
			os.writeObject(obj);
			
			os.flush();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return bytes.toByteArray().length;
	}

	/**
	 * Prints the serialized size of each vector in a map, one line per key.
	 */
	private void printMapSize(final String title, HashMap<String, Areadatavalues> rowvaluesMap) {
		if(rowvaluesMap==null){
			System.out.println(title+"==> null 0");
			return ;
		}
		
		Set<String> keys=rowvaluesMap.keySet();
		
		for(String key:keys){
			Areadatavalues vecs=rowvaluesMap.get(key);
			
			int size=measureSize(vecs);
			System.out.println(title+"==>"+key+","+size);
		}
	}

	/**
	 * Prints one tab-separated line per node in pre-order: the path, the total, then the sizes of
	 * the four aggregate maps and the four inter maps. A node whose path is -1 also gets per-key
	 * lines for its aggregate maps.
	 */
	public void printMemorysize(Pivottablemodel tablemodel, int level) {
		if(this.rowcolpathstring.equals("-1")){
			printMapSize("colvalues",sumValues);	
			
			printMapSize("colavgvalues",this.avgValues);			
			printMapSize("colmaxvalues",maxValues);	
			printMapSize("colminvalues",minValues);	
		}
		
		int colvalues=measureSize(sumValues);	
		
		int colavgvalues=measureSize(this.avgValues);
		
		int colmaxvalues=measureSize(maxValues);
		int colminvalues=measureSize(minValues);
		
		int segvalues=measureSize(intersums);
		int segsubavgvalues=measureSize(interAvgValues);
		int segmaxvalues=measureSize(interMaxValues);
		int segminvalues=measureSize(interMinValues);
		int total=colvalues+colavgvalues+colmaxvalues+colminvalues;
		total+=segvalues+segsubavgvalues+segmaxvalues+segminvalues;
		System.out.print(this.rowcolpathstring+"\t");
		System.out.print(total+"\t");
		System.out.print(colvalues+"\t");
		System.out.print(colavgvalues+"\t");
		System.out.print(colmaxvalues+"\t");
		System.out.print(colminvalues+"\t");
		System.out.print(segvalues+"\t");
		System.out.print(segsubavgvalues+"\t");
		System.out.print(segmaxvalues+"\t");
		System.out.print(segminvalues+"\t");
		System.out.println();
		if(expandrowcols.size()==0){	
			return;
		}
		for(Expandrowcol pg:expandrowcols){
			pg.printMemorysize(tablemodel,level+1);
		}
		
	}
	
	/**
	 * Grouping commas are dropped, so "1,234.50" reads as 1234.5. Null, empty or other unparsable
	 * text counts as 0.
	 */
	double toNumber(String value) {
		double result=0.0;
		try{
			result=Double.parseDouble(value.replace(",", ""));
		}catch(Exception exc){
			
		}
		return result;
	}
	/**
	 * Custom serialization: fields go out in a fixed order that readObject must mirror exactly, so
	 * a new field must be added to both at the same position. log is not written.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeInt(rowcolindex);
		oos.writeObject(title);
		oos.writeObject(this.rowcolpathstring);
		oos.writeBoolean(viewexpand);
		
		
		oos.writeInt(rectx);
		oos.writeInt(recty);
		oos.writeInt(rectwidth);
		oos.writeInt(rectheight);
		
		oos.writeObject(rowcolIndexes);
		oos.writeObject(expandrowcols);	
	
		oos.writeInt(datarowcol);
		oos.writeInt(lineno);
		
		//统计值列项的map
		oos.writeObject(sumValues);
		oos.writeObject(avgValues);
		oos.writeObject(maxValues);
		oos.writeObject(minValues);
		oos.writeObject(intersums);
		oos.writeObject(interAvgValues);
		oos.writeObject(interMaxValues);
		oos.writeObject(interMinValues);
		
	}
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// log is not in the stream, so it is re-created; the reads below follow writeObject's
		// order.
		log=Category.getInstance(Expandrowcol.class);
		rowcolindex=ois.readInt();
		
		title=(String)ois.readObject();
		rowcolpathstring=(String)ois.readObject();
		viewexpand=ois.readBoolean();
		
		
		rectx=ois.readInt();
		recty=ois.readInt();
		rectwidth=ois.readInt();
		rectheight=ois.readInt();
		
		rowcolIndexes=(HashMap<String,Integer>)ois.readObject();
		
		expandrowcols=(Vector<Expandrowcol>)ois.readObject();
		
		datarowcol=ois.readInt();
		lineno=ois.readInt();
		
		//统计值列项的map
		sumValues=(HashMap<String,Areadatavalues>)ois.readObject();
		avgValues=(HashMap<String,Areadatavalues>)ois.readObject();
		maxValues=(HashMap<String,Areadatavalues>)ois.readObject();
		minValues=(HashMap<String,Areadatavalues>)ois.readObject();
		intersums=(HashMap<String,Intersumvalues5>)ois.readObject();
		interAvgValues=(HashMap<String,Areadatavalues>)ois.readObject();
		interMaxValues=(HashMap<String,Areadatavalues>)ois.readObject();
		interMinValues=(HashMap<String,Areadatavalues>)ois.readObject();
		
	}
	
	
	//	============================Excel ==========================
	public void exportAreacoltitle(Pivottablemodel tablemodel,
			HSSFWorkbook wk, HSSFSheet sheet,
			HSSFCellStyle headlinestyle, RowcolInfo excelrc, int level) {
		
		// Writes the column header rows, using excelrc as a shared cursor whose col advances by
		// one data block per leaf or summary column. A node's title goes in the row equal to its
		// level, and data titles go in row areacols.size(). Example: with 3 column dimensions, a
		// level-0 node writes its summary titles in row 1 and their data titles in row 3 (level+1
		// plus mergeheight 2).
		if(viewexpand==true ){
			
			if(level>=0){
				writeCell(wk, sheet, headlinestyle, excelrc.row,excelrc.col,title);
			}
			
			if(this.expandrowcols.size()==0){
				writeTitles(tablemodel,wk, sheet, headlinestyle, excelrc.row+1,excelrc.col);
				excelrc.col+=tablemodel.datacols.size();
				return;
			}
			int mainrow=excelrc.row;
			for(Expandrowcol ccg:expandrowcols){
				// Each child writes its title in the row of its level; the cursor row is restored
				// afterwards for the caller.
				excelrc.row=level+1;
				ccg.exportAreacoltitle(tablemodel,wk, sheet, headlinestyle, excelrc,level+1);
			}
			excelrc.row=mainrow;
			if(expandrowcols.size()>0){
				int mergeheight=tablemodel.areacols.size()-level-1;
				PivotcolumnWrap pcw=tablemodel.areacols.get(level+1);
				
				String[] titles={"合计","平均","最大","最小"};
				for(int i=0;i<titles.length;i++){
					if(i==0&&pcw.calcsum||
						i==1&&pcw.calcavg||
						i==2&&pcw.calcmax||
						i==3&&pcw.calcmin){
						writeCell(wk, sheet, headlinestyle,level+1,excelrc.col ,pcw.title+titles[i]);
						//数据区标题
						writeTitles(tablemodel,wk, sheet, headlinestyle,level+1+mergeheight, excelrc.col);						
						excelrc.col+=tablemodel.datacols.size();
						
					}
				}
				return;
			}
			return;
		}
		
		{
			//处理维旁小计
			int mergeheight=tablemodel.areacols.size()-level-1;
			// A collapsed node writes one title cell with the sum suffix in its own level row, and
			// one block of data titles under the header rows.
			PivotcolumnWrap pcw=tablemodel.areacols.get(level+1);
			String[] titles={"合计"};
			for(int i=0;i<titles.length;i++){
				writeCell(wk, sheet, headlinestyle,level,excelrc.col,title+titles[i] );
				//数据区标题
				writeTitles(tablemodel,wk, sheet, headlinestyle,level+1+mergeheight, excelrc.col);	
				
				excelrc.col+=tablemodel.datacols.size();
			}
		}		
		
	}

	/**
	 * Writes a string cell, creating the row and cell when missing, so cells can be written in any
	 * order.
	 */
	private void writeCell(HSSFWorkbook wk, HSSFSheet sheet,
			HSSFCellStyle cellstyle, int row, int col, String cellvalue) {
		HSSFRow excelrow=sheet.getRow(row);
		if(excelrow==null){
			excelrow=sheet.createRow(row);
		}
		HSSFCell cell=excelrow.getCell(col);
		if(cell==null){
			cell=excelrow.createCell(col);
		}
		cell.setCellType(HSSFCell.CELL_TYPE_STRING);
		cell.setCellValue(new HSSFRichTextString(cellvalue));
		cell.setCellStyle(cellstyle);
		
	}

	private void writeTitles(Pivottablemodel tablemodel,HSSFWorkbook wk, HSSFSheet sheet,
			HSSFCellStyle cellstyle, int rowindex, int colindex) {
		//数值列表头
			PivotcolumnWrap pc;
			for(int i=0;i<tablemodel.datacols.size();i++){
				pc=tablemodel.datacols.get(i);
				
				writeCell(wk,sheet,cellstyle,rowindex,colindex+i,pc.title);
			}
	}

	/**
	 * Writes the row tree to the sheet: one sheet row per leaf or collapsed node and per enabled
	 * summary row, with titles in the row header columns and values from the column tree after
	 * them. excelrc.row advances by one per written row, and excelrc.col is restored before
	 * returning so siblings share the same header column.
	 */
	public void exportExcelrow(Pivottablemodel tablemodel,HSSFWorkbook wk,
			HSSFSheet sheet, RowcolInfo excelrc, int level, 
			HSSFCellStyle cellstyle, HSSFCellStyle groupcellstyle, Expandrowcol rootcol) {
		
		if(viewexpand!=true){
			
			writeCell(wk, sheet, groupcellstyle,  excelrc.row,excelrc.col,title);
			
			if(this.expandrowcols.size()==0){
				int cs=excelrc.col ;
				
				excelrc.col++;
				
				// Values start in the column right of this title; the column tree writes them with
				// this row node as source.
				rootcol.exportCells(
					"cell",
					tablemodel, wk, sheet,excelrc,
						-1, cellstyle,  groupcellstyle, this);
				
				excelrc.col =cs;
				excelrc.row=excelrc.row+1;
				return;
			}
			
			String[] titles={"合计"};
			String esunames[]={"sum"};
			//求自身的间统计值
			RowcolInfo sumrc=excelrc.clone();
			if(level==-1)
				sumrc.row--;
			sumrc.col=tablemodel.arearows.size();
				rootcol.exportCells(esunames[0],
						tablemodel, wk, sheet,sumrc,-1, 
						groupcellstyle, groupcellstyle,this);
				
			excelrc.row=excelrc.row+1;
			return;
		
		}
		
			writeCell(wk, sheet, cellstyle, excelrc.row,excelrc.col,title);
			
			if(this.expandrowcols.size()==0){
				int cs=excelrc.col;
				
				excelrc.col++;
				
				rootcol.exportCells(
					"cell",
					tablemodel, wk, sheet,excelrc,
						-1, cellstyle, groupcellstyle, this);
				
				
				excelrc.col=cs;
				excelrc.row=excelrc.row+1;
				return;
			}
			
			if(expandrowcols.size()>0){
				int lastcolindex=excelrc.col;
				
				// Children of the root write their titles in the starting column, and deeper
				// children one column further right, so each dimension gets its own header column.
				for(Expandrowcol ccg:expandrowcols){
					if(level==-1)
						excelrc.col=lastcolindex;
					else
						excelrc.col=lastcolindex+1;
					ccg.exportExcelrow(tablemodel, wk, sheet,excelrc ,level+1,cellstyle,groupcellstyle,rootcol);
				}
				excelrc.col=lastcolindex;
				
				//合计,平均,最大,最小行
				PivotcolumnWrap pchild=tablemodel.arearows.get(level+1);
				// Summary rows follow the children in the order sum, avg, max, min. Root-level
				// labels go in column 0, deeper ones one column right of this node's title, and
				// values start after the row header columns.
				String[] titles={"合计","平均","最大","最小"};
				String esunames[]={"sum","avg","max","min"};
				for(int i=0;i<titles.length;i++){
					if(i==0&&pchild.calcsum||
						i==1&&pchild.calcavg ||
						i==2&&pchild.calcmax||
						i==3&&pchild.calcmin
						){
						if(level==-1)
							writeCell(wk, sheet, groupcellstyle, excelrc.row,0,pchild.title+titles[i]);
						else
							writeCell(wk, sheet, groupcellstyle, excelrc.row,excelrc.col+1,pchild.title+titles[i]);
						RowcolInfo sumrc=excelrc.clone();
						sumrc.col=tablemodel.arearows.size();
						rootcol.exportCells(esunames[i],
								tablemodel, wk, sheet,sumrc,-1,
								groupcellstyle, groupcellstyle,this);
						excelrc.row++;
					}
				}
			}
		
	}

	/**
	 * Walks the column tree, writing one block of datacols.size() cells per column leaf or summary
	 * column into row excelrc.row. rootrow here is the row node being exported. suffix picks the
	 * source: "cell" for data rows, and "sum", "avg", "max" or "min" for summary rows.
	 */
	private void exportCells(String suffix, 
			Pivottablemodel tablemodel,HSSFWorkbook wk,HSSFSheet sheet,
			RowcolInfo excelrc,int level,HSSFCellStyle cellstyle,HSSFCellStyle groupcellstyle, Expandrowcol rootrow) {
		if(excelrc.col>=15)
			excelrc=excelrc;
		// A collapsed column writes one block: for sum rows, the intersection sum from the row
		// node's intersums; otherwise, this column node's own sum for the row path. When the
		// intersection is missing, nothing is written but the cursor still advances, so later
		// blocks stay aligned.
		if(viewexpand!=true){
			if(suffix.equals("sum")){
				Intersumvalues5 v=rootrow.intersums.get(rowcolpathstring);
				if(v!=null){
					String[] titles={"合计"};
					for(int ii=0;ii<titles.length;ii++){
						Areadatavalues vec=v.datavalues[ii];
						this.writeValues(wk,sheet,groupcellstyle,excelrc.row,excelrc.col,tablemodel,vec);
						
						excelrc.col+=tablemodel.datacols.size();
					}
					return;
				}
				excelrc.col+=tablemodel.datacols.size();
				
			}else{	
				Areadatavalues vec=null;
				vec=this.sumValues.get(rootrow.rowcolpathstring);
				
				this.writeValues(wk,sheet,groupcellstyle,excelrc.row,excelrc.col,tablemodel,vec);
				excelrc.col+=tablemodel.datacols.size();
			}
			return;
		}
		
		// An expanded column leaf reads the row node's map chosen by suffix under its own path; an
		// unknown suffix is logged and writes nothing, but the cursor still advances.
		if(this.expandrowcols.size()==0){
			Areadatavalues vec=null;
			if(suffix.equals("cell")){
				vec=rootrow.sumValues.get(this.rowcolpathstring);
			}else if(suffix.equals("sum"))
				vec=rootrow.sumValues.get(this.rowcolpathstring);
			else if(suffix.equals("avg"))
				vec=rootrow.avgValues.get(rowcolpathstring);
			else if(suffix.equals("max"))
				vec=rootrow.maxValues.get(rowcolpathstring);
			else if(suffix.equals("min"))
				vec=rootrow.minValues.get(rowcolpathstring);
			else{
				log.error("内部错误,不明exporttype="+suffix);
			}
			
			this.writeValues(wk,sheet,cellstyle,excelrc.row,excelrc.col,tablemodel,vec);
			
			excelrc.col+=tablemodel.datacols.size();
			
			return;
		}
		
			int col0=excelrc.col;
			for(Expandrowcol ccg:expandrowcols){
				ccg.exportCells(suffix,tablemodel, wk, sheet,excelrc, level+1,
						cellstyle,  groupcellstyle, rootrow);
			}
		
		if(expandrowcols.size()>0){
			PivotcolumnWrap pchild=tablemodel.areacols.elementAt(level+1);

			String[] titles={"合计","平均","最大","最小"};
			
			// For data rows, the summary columns come from this column node's maps under the row
			// path, which calcHorizontalsum fills.
			if(suffix.equals("cell")){
				for(int k=0;k<titles.length;k++){
					if(k==0&&pchild.calcsum||
							k==1&&pchild.calcavg ||
							k==2&&pchild.calcmax||
							k==3&&pchild.calcmin
							){
						
						Areadatavalues vec=null;
						if(k==0)
							vec=this.sumValues.get(rootrow.rowcolpathstring);
						else if(k==1)
							vec=this.avgValues.get(rootrow.rowcolpathstring);
						else if(k==2)
							vec=this.maxValues.get(rootrow.rowcolpathstring);
						else if(k==3)
							vec=this.minValues.get(rootrow.rowcolpathstring);
						this.writeValues(wk,sheet,groupcellstyle,excelrc.row,excelrc.col,tablemodel,vec);
						excelrc.col+=tablemodel.datacols.size();
					}
				}
				return;
			}else if(suffix.equals("sum")){
					Intersumvalues5 v=rootrow.intersums.get(rowcolpathstring);
					if(v!=null){
						for(int k=0;k<titles.length;k++){
							if(k==0&&pchild.calcsum||
									k==1&&pchild.calcavg ||
									k==2&&pchild.calcmax||
									k==3&&pchild.calcmin
									){
								Areadatavalues vec=v.datavalues[k];
								this.writeValues(wk,sheet,groupcellstyle,excelrc.row,excelrc.col,tablemodel,vec);
								
								excelrc.col+=tablemodel.datacols.size();
							}
						}
						return;
					}
					excelrc.col+=pchild.getSumrowcount()*tablemodel.datacols.size();
			}else if(suffix.equals("avg")){
						if(pchild.calcsum){
						   Areadatavalues vec=rootrow.interAvgValues.get(rowcolpathstring);
						   this.writeValues(wk,sheet,groupcellstyle,excelrc.row,excelrc.col,tablemodel,vec);
						}
						excelrc.col+=pchild.getSumrowcount()*tablemodel.datacols.size();
			}else if(suffix.equals("max")){
				if(pchild.calcsum){
				   Areadatavalues vec=rootrow.interMaxValues.get(rowcolpathstring);
				   this.writeValues(wk,sheet,groupcellstyle,excelrc.row,excelrc.col,tablemodel,vec);
				 }
				excelrc.col+=pchild.getSumrowcount()*tablemodel.datacols.size();
			}else if(suffix.equals("min")){
				if(pchild.calcsum){
				   Areadatavalues vec=rootrow.interMinValues.get(rowcolpathstring);
				   this.writeValues(wk,sheet,groupcellstyle,excelrc.row,excelrc.col,tablemodel,vec);
				 }
				excelrc.col+=pchild.getSumrowcount()*tablemodel.datacols.size();
			}
			
		}
		
	}

	/**
	 * Writes one block of numeric cells starting at col. Text with grouping commas is parsed after
	 * removing them, and text that fails to parse is logged and written as a string with a fixed
	 * prefix. Columns with a format get a cached derived style, and a null vector writes nothing.
	 */
	private void writeValues(HSSFWorkbook wk, HSSFSheet sheet, HSSFCellStyle headlinestyle, int row, int col, 
			Pivottablemodel tablemodel, Areadatavalues vec) {
		if(vec==null)
			return;
			PivotcolumnWrap pchild;
			HSSFRow excelrow =sheet.getRow(row);
			if(excelrow==null){
				excelrow=sheet.createRow(row);
			}

			for(int j=0;j<tablemodel.datacols.size();j++){
				pchild=tablemodel.datacols.get(j);
				HSSFCellStyle cellstyle=headlinestyle;
				if(pchild.format.length()>0){
					cellstyle=formatStyle(wk,headlinestyle,pchild.format);
				}
				
				String srcstr=vec.get(j);
				HSSFCell cell =excelrow.getCell(col);
				if(cell==null){
					cell=excelrow.createCell(col);
				}
				if(srcstr==null)
					srcstr="";
				if(srcstr.length()>0){
					try{
					cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);

					if(srcstr.indexOf(",")>=0){
						srcstr=srcstr.replace(",", "");
					}
					cell.setCellValue(Double.parseDouble(srcstr));
					}catch(Exception exc){
						log.error("Error",exc);
						//否则不转成double
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue(new HSSFRichTextString("????"+srcstr));
					}
				}else{
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(new HSSFRichTextString(srcstr));
				}
				
				
				cell.setCellStyle(cellstyle);
				
				col++;
			}

		
	}

	//每个基础样式按数字格式各建一个样式(每个workbook一份),不改基础样式
	private static WeakHashMap<HSSFWorkbook,HashMap<String,HSSFCellStyle>> formatStyles=new WeakHashMap<HSSFWorkbook,HashMap<String,HSSFCellStyle>>();
	/**
	 * Synchronized on the class because the cache is static and shared by all exports. Keys
	 * combine the base style's index with the pattern, so each pair creates one workbook style
	 * however many cells use it; the .xls format limits how many styles a workbook may hold.
	 */
	private static synchronized HSSFCellStyle formatStyle(HSSFWorkbook wk,HSSFCellStyle basestyle,String format){
		HashMap<String,HSSFCellStyle> styles=formatStyles.computeIfAbsent(wk,k->new HashMap<String,HSSFCellStyle>());
		String key=basestyle.getIndex()+":"+format;
		HSSFCellStyle style=styles.get(key);
		if(style==null){
			style=wk.createCellStyle();
			style.cloneStyleFrom(basestyle);
			style.setDataFormat(wk.createDataFormat().getFormat(format));
			styles.put(key,style);
		}
		return style;
	}
}
