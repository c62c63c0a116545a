/*
 * Tree node that holds the report's query definitions. bind() adds one bound Selectnode child for
 * each RptselectWrap in the model, through the tree's DefaultTreeModel so the tree is notified.
 * Its setup pane is a toolbar whose button creates an empty query, binds a new node to it, and
 * hands both to setupif.newRptSelect.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptselectWrap;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;

public class Selectmenunode extends Menunodebase {

	DatabridgerptdatamodelWrap rptdatamodel;
	JPanel setupPanel = null;

	public Selectmenunode(RptsetupIF setupif) {
		super(setupif);
		setupPanel = createToolbar();
	}

	public void bind(DatabridgerptdatamodelWrap rptdatamodel) {
		this.rptdatamodel = rptdatamodel;

		DefaultTreeModel model = (DefaultTreeModel) setupif.getTree()
				.getModel();

		for (RptselectWrap rptselect : rptdatamodel.selects) {
			Selectnode selectnode = new Selectnode(setupif);
			selectnode.bind(rptdatamodel, rptselect);
			// Inserting at the current child count appends, so the children follow the order of
			// the model's selects.
			model.insertNodeInto(selectnode, this, getChildCount());
		}
	}

	@Override
	public String toString() {
		return "报表查询定义";
	}

	@Override
	public JComponent getSetuppane() {
		return setupPanel;
	}

	JPanel createToolbar() {
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEADING));

		JButton btn = new JButton(new AbstractAction("新增查询") {

			@Override
			public void actionPerformed(ActionEvent e) {
				addNewSelect();
			}
		});
		p.add(btn);

		return p;
	}

	void addNewSelect() {
		// Uses the model stored by the last bind call, so bind must run before the button is used.
		RptselectWrap rptselect = new RptselectWrap();
		Selectnode selectnode = new Selectnode(setupif);
		selectnode.bind(rptdatamodel, rptselect);

		setupif.newRptSelect(this, selectnode);
	}

}
