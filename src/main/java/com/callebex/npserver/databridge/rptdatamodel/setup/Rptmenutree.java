/*
 * Builds and drives the report setup menu tree. bind replaces the root with a fresh node tree over
 * one data wrapper. Selecting a node swaps that node's setup pane into the right side of a split
 * pane. Before a selection takes effect, the node being left is asked to confirm its edits, and a
 * nonzero answer stops the switch. The select-item methods edit the tree model and
 * dataWrap.selects together, so the children under the select menu node stay in the same order as
 * that list.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.rptdatamodel.wrap.RptselectWrap;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Category;

public class Rptmenutree extends JTree implements RptsetupIF{
  Category logger=Category.getInstance(Rptmenutree.class);

  /**
   * Wrapper passed to bind; it is null until bind runs, so the select-item methods need bind
   * first.
   */
  DatabridgerptdatamodelWrap dataWrap=null;

	public Rptmenutree(){
		super();

		setCellRenderer(new TreeCellRenderer());


		setRootVisible(true);

		DefaultTreeModel treeModel=(DefaultTreeModel)getModel();

		// Placeholder root so the tree shows something before bind, which replaces it.
		Rptmenunode rpt_root=new Rptmenunode(this);
		treeModel.setRoot(rpt_root);

		getSelectionModel().addTreeSelectionListener(new TreeSelectionHandler());
	}

  public void bind(DatabridgerptdatamodelWrap rptdatamodelwrap){
    this.dataWrap=rptdatamodelwrap;
    DefaultTreeModel treeModel=(DefaultTreeModel)getModel();
    // A new root is made on each call, so a second bind drops the old node tree instead of adding
    // to it.
    Rptmenunode rpt_root=new Rptmenunode(this);
    rpt_root.bind(rptdatamodelwrap);
    treeModel.setRoot(rpt_root);


    //参数
    Parammenunode paramnode=new Parammenunode(this);
    paramnode.bind(rptdatamodelwrap);
    rpt_root.add(paramnode);

    //查询条件布局
    RptparamlayoutNode rptparamlayoutnode=new RptparamlayoutNode(this);
    rptparamlayoutnode.bind(rptdatamodelwrap);
    rpt_root.add(rptparamlayoutnode);


    //结果集列
    Resultcolmenunode resultcol=new Resultcolmenunode(this);
    resultcol.bind(rptdatamodelwrap);
    rpt_root.add(resultcol);


    //显示项目
    Selectmenunode selectmenunode=new Selectmenunode(this);
    selectmenunode.bind(rptdatamodelwrap);
    rpt_root.add(selectmenunode);


    //排序
    Rptsortmenunode rptsortnode=new Rptsortmenunode(this);
    rptsortnode.bind(rptdatamodelwrap);
    rpt_root.add(rptsortnode);

    //条件
    Rptfiltermenunode rptfiltermenunode=new Rptfiltermenunode(this);
    rptfiltermenunode.bind(rptdatamodelwrap);
    rpt_root.add(rptfiltermenunode);

    //展开所有节点
    for(int i=0;i<getRowCount();i++){
      expandRow(i);
    }

  }


  /**
   * Node whose setup pane is shown; null until the first selection. confirm and onSaved forward to
   * it.
   */
  Menunodebase currentNode=null;
	class TreeSelectionHandler implements TreeSelectionListener{
		public void valueChanged(TreeSelectionEvent e){
      // A nonzero result from onconfirm leaves currentNode and the right pane as they are.
      if(currentNode!=null){
        int ret= currentNode.onconfirm();
        if(ret!=0) return;
      }



			TreePath path = getSelectionPath();
			if (path == null || path.getLastPathComponent()==null) return;

      currentNode=(Menunodebase)path.getLastPathComponent();
      // Nodes without a setup pane, such as RptparamlayoutNode, still become currentNode but leave
      // the right pane unchanged.
      if(currentNode.getSetuppane()==null){
        int k=3;
      }else{
        // The divider is saved and restored so swapping the right component keeps it in place.
        // setCentersplitpane must have been called before any node with a pane is selected.
        int divide=centerSplitPane.getDividerLocation();

        centerSplitPane.setRightComponent(currentNode.getSetuppane());
        centerSplitPane.setDividerLocation(divide);
      }
		}
	}

  JSplitPane centerSplitPane=null;

  public JSplitPane getCentersplitpane() {
    return centerSplitPane;
  }

  public void setCentersplitpane(JSplitPane centersplitpane) {
    this.centerSplitPane = centersplitpane;
  }


  //Interface RptsetupIF
	public Rptmenutree getTree(){
		return this;
	}

  public void nodeChanged(Menunodebase node){
  }

  public int confirm(){
    if(currentNode==null) return 0;
    return currentNode.onconfirm();
  }

  public void onSaved(){
    if(currentNode==null) return;
    currentNode.onSaved();
  }


  /**
   * Builds the path from the root by walking getParent and inserting each ancestor at the front.
   * For a select node this gives root, select menu node, select node. Every ancestor must be a
   * Menunodebase. Setting the path fires the selection handler, so the node being left is
   * confirmed first.
   */
  public void doselectNode(Menunodebase selectnode){
    Vector<Menunodebase> nodes=new Vector<Menunodebase>();
    nodes.add(selectnode);
    Menunodebase parent=selectnode;
    for(;;){
      parent=(Menunodebase)parent.getParent();
      if(parent==null) break;
      nodes.insertElementAt(parent,0);
    }
    Menunodebase[] treenodes=new Menunodebase[nodes.size()];
    for(int i=0;i<treenodes.length;i++){
      treenodes[i]=nodes.get(i);
    }
    TreePath newselection=new TreePath(treenodes);
    this.setSelectionPath(newselection);
  }

  public void newRptSelect(Selectmenunode rptselectmenunode, Selectnode rptselectnode) {
    DefaultTreeModel treeModel=(DefaultTreeModel)getModel();
    // The node and its rptselect both go at the end, keeping tree order and dataWrap.selects in
    // step.
    treeModel.insertNodeInto(rptselectnode,rptselectmenunode,rptselectmenunode.getChildCount());
    this.doselectNode(rptselectnode);

    this.dataWrap.selects.add(rptselectnode.rptselect);
  }

  public void deleteRptSelect(Selectmenunode rptselectmenunode, Selectnode rptselectnode) {
    int childindex=-1;
    for(int i=0;i<rptselectmenunode.getChildCount();i++){
      if(rptselectmenunode.getChildAt(i)==rptselectnode){
        childindex=i;
        break;
      }
    }
    // -1 means the node is not a child of this menu node, so nothing changes.
    if(childindex<0) return;


    DefaultTreeModel treeModel=(DefaultTreeModel)getModel();
    treeModel.removeNodeFromParent(rptselectnode);
    // The child index doubles as the list index because both orders are kept the same.
    this.dataWrap.selects.remove(childindex);
    this.doselectNode(rptselectmenunode);
  }


  public void moveUpRptSelect(Selectmenunode rptselectmenunode, Selectnode rptselectnode) {
    int childindex=-1;
    for(int i=0;i<rptselectmenunode.getChildCount();i++){
      if(rptselectmenunode.getChildAt(i)==rptselectnode){
        childindex=i;
        break;
      }
    }
    // Returns for the first child (0) or a node not found (-1).
    if(childindex<=0) return;


    DefaultTreeModel treeModel=(DefaultTreeModel)getModel();
    treeModel.removeNodeFromParent(rptselectnode);
    treeModel.insertNodeInto(rptselectnode,rptselectmenunode,childindex-1);

    // The list is reordered the same way as the tree: for childindex 2 the item moves to 1 in
    // both.
    RptselectWrap wrapselect=this.dataWrap.selects.remove(childindex);
    this.dataWrap.selects.insertElementAt(wrapselect,childindex-1);

    this.doselectNode(rptselectnode);
  }

  public void moveDownRptSelect(Selectmenunode rptselectmenunode, Selectnode rptselectnode) {
    int childindex=-1;
    for(int i=0;i<rptselectmenunode.getChildCount();i++){
      if(rptselectmenunode.getChildAt(i)==rptselectnode){
        childindex=i;
        break;
      }
    }
    if(childindex<0) return;
    // The last child cannot move down; with 3 children, index 2 returns here.
    if(childindex>=rptselectmenunode.getChildCount()-1) return;

    DefaultTreeModel treeModel=(DefaultTreeModel)getModel();
    treeModel.removeNodeFromParent(rptselectnode);
    treeModel.insertNodeInto(rptselectnode,rptselectmenunode,childindex+1);


    RptselectWrap wrapselect=this.dataWrap.selects.remove(childindex);
    this.dataWrap.selects.insertElementAt(wrapselect,childindex+1);

    this.doselectNode(rptselectnode);
  }



  /**
   * Keeps the default look and fixes every cell's preferred size at 400 by 20.
   */
  class TreeCellRenderer extends DefaultTreeCellRenderer{
    public TreeCellRenderer(){

    }
    public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {



      Component comp=super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
      if (!(value instanceof DefaultMutableTreeNode)) return comp;


      if(!sel) {
        return this;
      }else{
        return this;
      }
    }

    public Dimension getPreferredSize() {
      return new Dimension(400,20);
    }

  }


}
