package com.callebex.np.gui.control;

/**
 * CFormlayout的约束:加入的控件之后换行
 */
public class CFormlineBreak {
}
