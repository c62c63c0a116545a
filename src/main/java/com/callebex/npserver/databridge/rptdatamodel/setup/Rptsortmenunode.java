/*
 * Tree node for a report's sort settings, shown as "排序方法". bind must run first because it stores
 * the model and creates the sort pane. getSetuppane rebinds that pane every time it is shown, and
 * onconfirm returns the pane's result.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;

import javax.swing.JComponent;

public class Rptsortmenunode extends Menunodebase {
	DatabridgerptdatamodelWrap rptModel = null;
	RptsortsetupPane sortPane = null;
	public Rptsortmenunode(RptsetupIF setupif) {
		super(setupif);
		
	}
	public void bind(DatabridgerptdatamodelWrap rptdatamodel) {
		rptModel = rptdatamodel;
		this.sortPane = new RptsortsetupPane(rptdatamodel);
		
	}


	@Override
	public JComponent getSetuppane() {
		sortPane.bind();
		return sortPane;
	}

	@Override
	public int onconfirm() {
		return sortPane.onconfirm();
	}
	public String toString() {
		return "排序方法";
	}

}
