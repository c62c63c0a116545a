/*
 * A menu tree node for report result columns: it keeps the report wrap passed to bind and forwards
 * confirm and save calls to one shared RptresultcolSetuppane.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;

import javax.swing.JComponent;

/**
 * 报表定义左侧结果列菜单节点，和节点面板.
 */

public class Resultcolmenunode extends Menunodebase {
	DatabridgerptdatamodelWrap wrap;//报表定义Wrap.
	RptresultcolSetuppane setupPane = new RptresultcolSetuppane();
	public Resultcolmenunode(RptsetupIF setupif) {
		super(setupif);
	}

	public void bind(DatabridgerptdatamodelWrap rptdatamodelwrap) {
		this.wrap = rptdatamodelwrap;
	}
	public String toString(){
		return "报表结果列定义";
	}
	
	/**
	 * Passes the stored wrap to the pane every time the pane is requested, so bind must have run
	 * first.
	 */
	public JComponent getSetuppane(){
		setupPane.bind(wrap);
		return setupPane;
	}
	
	public int onconfirm(){
		return setupPane.onconfirm();
	}
	public void onSaved(){
		setupPane.onSaved();
	}
}
