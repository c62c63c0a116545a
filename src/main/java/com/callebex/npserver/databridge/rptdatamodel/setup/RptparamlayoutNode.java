/*
 * Tree node for the query-condition layout that only stores the bound wrapper. It always confirms
 * with 0 and has no setup pane, so selecting it leaves the right pane unchanged.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;

import javax.swing.JComponent;

public class RptparamlayoutNode extends Menunodebase {
  public RptparamlayoutNode(RptsetupIF setupif) {
    super(setupif);
  }

  public String toString() {
    return "查询条件布局";
  }

  public int onconfirm(){
    return 0;
  }

  public void onSaved(){
  }


  DatabridgerptdatamodelWrap dataWrap;
  public void bind(DatabridgerptdatamodelWrap rptdatamodelwrap) {
    this.dataWrap=rptdatamodelwrap;
  }

  public JComponent getSetuppane(){
    return null;
  }

}
