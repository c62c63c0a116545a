/*
 * Records a click on an expanded row or column header; the constructor puts one entry into both
 * yoffsets and values, keeping the two vectors index-aligned.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

import java.util.Vector;

public class RowcolclickInfo {//直接被点击的行信息
	public Expandrowcol clickrowcol;
	public Vector<Integer> yoffsets = new Vector<>();//和values对应,为哪些点击行纵坐标集合
	public String rowcolstring;//行还是列(row,col)
	public Vector<String> values= new Vector<>();//所有点击行和列的值
	
	public RowcolclickInfo(Expandrowcol clickrowcol,String rowcolstring,int yoffset) {
		this.clickrowcol = clickrowcol;
		this.rowcolstring = rowcolstring;
		yoffsets.add(Integer.valueOf(yoffset));
		values.add(clickrowcol.title);
	}
}
