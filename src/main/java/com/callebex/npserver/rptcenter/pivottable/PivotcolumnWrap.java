/*
 * Settings for one pivot-table column: name, type, title, size, alignment, which summary rows to
 * compute, sort, format, color expressions and a value filter. It also serves as the column's
 * filter: filter keeps a value when usefilter is off, when filtermap is empty, or when filtermap
 * holds v. PivotcolpropDlg edits these public fields in place.
 */
package com.callebex.npserver.rptcenter.pivottable;

import com.callebex.npserver.rptcenter.pivottable.model.ColorExpr;
import com.callebex.npserver.rptcenter.pivottable.model.PivotcolFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingConstants;

public class PivotcolumnWrap   implements PivotcolFilter, Serializable{
	public String columnname= "";
	public String coltype="number";
	public String title="";
	public int    alignment=SwingConstants.LEFT;
	public int    colwidth=100;
	public int    rowheight=22;
	public int    tablegroupsumrowheight=22;		//当分组显示时的分组合计行高度
	public boolean calcsum=false;
	public boolean calcavg=false;
	public boolean calcmax=false;
	public boolean calcmin=false;
	public boolean calccount=false;
	public boolean calcpercent = false;
	public boolean showexpaned = false;		//是否显示为扩展模式
	
	public String sortcolname=null;
	public String sortmethod = "";
	public String format="";
	public boolean usefilter=false;
	public Vector<ColorExpr> colorexprs = new Vector<ColorExpr>();
	
	public PivotcolumnWrap() {
		
	}
	public PivotcolumnWrap(String colname) {
		columnname = colname;
	}
	/**
	 * One percent row when calcpercent is set, otherwise none.
	 */
	public int getPercentrowcount() {
		int n=0;
		if (calcpercent) {
			n++;
		}
		return n;
	}
	/**
	 * Counts one row per enabled aggregate among sum, average, max and min; for example, sum and
	 * max alone give 2. calccount and calcpercent are not counted.
	 */
	public int getSumrowcount() {
		int n=0;
		if (calcsum) {
			n++;
		}
		if (calcavg) {
			n++;
		}
		if (calcmax) {
			n++;
		}
		if (calcmin) {
			n++;
		}
		return n;
	}
	
	public int width() {
		return colwidth;
	}
	
	
	//实现过滤接口
	public HashMap<String,String> filtermap = new  HashMap<String,String>();
	@Override
	public boolean filter(String v) {
		if (!usefilter) {
			return true;
		}
		if (filtermap.size()==0) {
			return true;
		}
		if (filtermap.get(v) !=null) {
			return true;
		}
		return false;
	}
	/**
	 * Fixed at 10 whatever format holds.
	 */
	public int getPrecision() {
		return 10;
	}
	

}
