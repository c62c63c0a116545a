package com.callebex.npserver.rptcenter.pivottable.model;

//每行最后的标题拓展过的区域对象
public class ExpandrowTitlerect{
}
