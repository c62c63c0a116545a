package com.callebex.np.gui.control;

/**
 * 进度显示
 */
public interface CProgressIF {
}
