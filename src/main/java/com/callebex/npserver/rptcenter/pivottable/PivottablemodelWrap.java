/*
 * Holds a Pivottablemodel's layout without its data: the row, column and data field lists, color
 * expressions, sizes, fonts, colors and link lists. copyFrom fills it from a model by reference.
 * copy() builds an independent object by serializing to JSON with Stylegson's Gson and reading the
 * result back.
 */
package com.callebex.npserver.rptcenter.pivottable;

import com.google.gson.Gson;
import com.callebex.npserver.rptcenter.pivottable.model.Callopwrap;
import com.callebex.npserver.rptcenter.pivottable.model.CallrptWrap;
import com.callebex.npserver.rptcenter.pivottable.model.ColorExpr;
import com.callebex.npserver.rptcenter.pivottable.model.Pivottablemodel;
import com.callebex.npserver.rptcenter.wrap.Stylegson;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * 封装Pivottablemodel
 */
public class PivottablemodelWrap {
	public String stylename="";//样式名称
	public Vector<PivotcolumnWrap> arearows = new Vector(); //行
	public Vector<PivotcolumnWrap> areacols = new Vector();
	public Vector<PivotcolumnWrap> datacols = new Vector();
	public Vector<ColorExpr> colorexprs = new Vector();

	//格式方面的设置
	public int tableheadheight = 27;
	public int tablerowheight = 25;
	public int tablegroupsumrowheight = 35; //树形报表小计、合计行高
	public int gridwidth = 1;
	public Font tablerowfont = new Font("宋体", Font.PLAIN, 12);
	public java.awt.Font tableheadfont = new java.awt.Font("宋体", Font.BOLD, 13);
	public java.awt.Font tablesumfont = new java.awt.Font("宋体", Font.BOLD, 13);
	public Color textcolor = java.awt.Color.black;
	public Color gridcolor = java.awt.Color.gray;
	//操作链接
	public Vector<Callopwrap> calloplinks=new Vector();
	public Vector<CallrptWrap> callrptlinks=new Vector();
	/**
	 * Gson's fromJson in copy() can build instances through this no-argument constructor.
	 */
	public PivottablemodelWrap(){

	}
	//复制基本数据，不包括数据
	public void copyFrom(Pivottablemodel model){
		// This copies references, not objects: vectors, fonts and colors are shared with model, and
		// stylename keeps its current value.
		this.arearows=model.arearows;
		this.areacols=model.areacols;
		this.datacols=model.datacols;
		//格式方面的设置
		this.tableheadheight=model.tableheadheight;
		this.tablerowheight=model.tablerowheight;
		this.tablegroupsumrowheight=model.tablegroupsumrowheight; //树形报表小计、合计行高
		this.gridwidth=model.gridwidth;
		this.tablerowfont=model.tablerowfont;
		this.tableheadfont=model.tableheadfont;
		this.tablesumfont=model.tablesumfont;
		this.textcolor=model.textcolor;
		this.gridcolor=model.gridcolor;
		//操作链接
		this.calloplinks=model.calloplinks;
		this.callrptlinks=model.callrptlinks;
		//颜色表达式列表
		this.colorexprs=model.colorexprs;
	}
	//复制,避免对基础数据的修改，通过复制，生成一个新的对象
	public PivottablemodelWrap copy(){
		// The JSON round trip makes new vectors, fonts and colors, so changing the copy does not
		// reach the model that copyFrom shared references with.
		Gson gson=Stylegson.create();
		String str= gson.toJson(this);
		return gson.fromJson(str,PivottablemodelWrap.class);
	}
}
