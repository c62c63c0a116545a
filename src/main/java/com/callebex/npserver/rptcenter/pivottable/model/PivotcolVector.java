/*
 * Serializable wrapper whose only state is a public Vector of PivotcolumnWrap, so a column list
 * can travel as one object.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

import com.callebex.npserver.rptcenter.pivottable.PivotcolumnWrap;

import java.io.Serializable;
import java.util.Vector;

//列对象的 Vector 包装
public class PivotcolVector implements Serializable{
	public Vector<PivotcolumnWrap> cols=new Vector<>();
}
