/*
 * Colour rule; color is a packed RGB int passed to java.awt.Color.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

public class ColorExpr {//变色方案(颜色表达式)
	public String colname;//分析列名称
	public String expr;//表达式
	public int color=0;
}
