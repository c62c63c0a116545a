/*
 * Row and column position pair; clone returns an independent copy.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

public class RowcolInfo{//1行1列信息
	public int row=0;
	public int col=0;

	//复制行列信息
	@Override
	public RowcolInfo clone() {
		RowcolInfo ret= new RowcolInfo();
		ret.row = row;
		ret.col = col;
		return ret;
	}	
}
