/*
 * Tree node for a single report query: it keeps the model and its RptselectWrap, feeds them to its
 * RptselectSetuppane, and passes onconfirm on to that pane.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptselectWrap;

import javax.swing.JComponent;

public class Selectnode extends Menunodebase {

	DatabridgerptdatamodelWrap rptdatamodel;
	RptselectWrap rptselect;

	RptselectSetuppane setupPane = new RptselectSetuppane();

	public Selectnode(RptsetupIF setupif) {
		super(setupif);

	}

	public void bind(DatabridgerptdatamodelWrap rptdatamodel,
			RptselectWrap rptselect) {
		this.rptdatamodel = rptdatamodel;
		this.rptselect = rptselect;
		setupPane.bind(rptdatamodel, rptselect, this, setupif);
	}

	@Override
	public JComponent getSetuppane() {
		// Binds again each time the pane is shown, so it reflects the current rptselect.
		setupPane.bind(rptdatamodel, rptselect, this, setupif);
		return setupPane;
	}

	@Override
	public String toString() {
		// The tree label is built from the query's selectname.
		return "查询:" + rptselect.selectname;
	}

	@Override
	public int onconfirm() {
		return setupPane.onconfirm();

	}

}
