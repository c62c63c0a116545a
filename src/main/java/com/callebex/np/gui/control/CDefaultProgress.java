package com.callebex.np.gui.control;

/**
 * 缺省进度显示
 */
public class CDefaultProgress implements CProgressIF {
}
