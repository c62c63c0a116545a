/*
 * Tree node for query condition definitions that hands its panel, confirm check and saved hook to
 * one Paramsetuppane made in the constructor. bind stores the report data model wrap and passes it
 * on to that pane.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;

import javax.swing.JComponent;

public class Parammenunode extends Menunodebase{
	DatabridgerptdatamodelWrap rptdatamodel;
	Paramsetuppane paramPane=null;
	/**
	 * 
	 * @param setupif
	 */
	public Parammenunode(RptsetupIF setupif){
		super(setupif);
		// Created once, so getSetuppane returns the same pane on every call.
		paramPane=new Paramsetuppane();
	}
	
	public void bind(DatabridgerptdatamodelWrap rptdatamodelwrap){
		rptdatamodel=rptdatamodelwrap;
		paramPane.bind(rptdatamodel);
	}

	@Override
	public String toString(){
		// Text the tree shows for this node.
		return "查询条件定义";
	}

	@Override
	public JComponent getSetuppane(){
		return paramPane;
	}
	
	/**
	 * 确认更改，如果不成功，不允许切换结点。
	 * @return JOptionPane.YES_OPTION 或者 JOptionPane.NO_OPTION;
	 */
	@Override
	public int onconfirm(){
		return paramPane.onconfirm();
	}
	
	/**
	 * 控件关联的Wrap的属性被反向保存。
	 */
	@Override
	public void onSaved(){
		paramPane.onSaved();
	}
}
