package com.callebex.np.gui.ste;

import java.util.Vector;

/**
 * 查询条件:Querycondline的列表
 */
public class Querycond extends Vector {
}
