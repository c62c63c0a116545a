/*
 * Callbacks a setup pane uses to reach the report setup tree: get it, report a changed node, and
 * add, move or delete select nodes.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

public interface RptsetupIF {
	public Rptmenutree getTree();
	public void nodeChanged(Menunodebase node);
	public void newRptSelect(Selectmenunode node,Selectnode positionnode);
	public void moveUpRptSelect(Selectmenunode node,Selectnode positionnode);
	public void moveDownRptSelect(Selectmenunode node,Selectnode positionnode);
	public void deleteRptSelect(Selectmenunode node,Selectnode positionnode);
}
