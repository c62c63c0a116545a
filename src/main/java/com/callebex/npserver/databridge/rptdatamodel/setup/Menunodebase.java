/*
 * Base tree node for the report setup menu. Each node supplies its setup panel, a confirm step
 * before the tree switches away, and a hook run after saving. The defaults here are an empty
 * panel, YES_OPTION and no action. Changes are reported through fireNodechanged to the RptsetupIF
 * listener, and only when one is set.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 菜单节点基类
 *
 */

@SuppressWarnings("serial")
public class Menunodebase extends DefaultMutableTreeNode{
	protected RptsetupIF setupif=null;
	/**
	 * 
	 * @param setupif
	 */
	public Menunodebase(RptsetupIF setupif){
		this.setupif=setupif;
	}
	
	/**
	 * 获取节点对应的设置界面
	 * @return
	 */
	public JComponent getSetuppane(){
		// A new empty panel is made on each call.
		return new JPanel();
	}
	
	public RptsetupIF getActionlistener(){
		return setupif;
	}
	
	public void setActionlistener(RptsetupIF setupif){
		this.setupif=setupif;
	}
	
	/**
	 * 触发节点变更事件
	 */
	protected void  fireNodechanged(){
		if(setupif!=null){
			setupif.nodeChanged(this);
		}
	}
	
	/**
	 * 确认更改，如果不成功，不允许切换结点。
	 * @return JOptionPane.YES_OPTION  或者 JOptionPane.NO_OPTION;
	 */
	public int onconfirm(){
		return JOptionPane.YES_OPTION;
	}
	
	/**
	 * 控件关联的Wrap数据更新完成，控件会从wrap之中重新反向获得属性值
	 */
	public void onSaved(){
	}
}
