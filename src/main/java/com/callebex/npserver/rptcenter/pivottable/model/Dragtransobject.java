package com.callebex.npserver.rptcenter.pivottable.model;

//拖动的源数据 
public class Dragtransobject{
}
