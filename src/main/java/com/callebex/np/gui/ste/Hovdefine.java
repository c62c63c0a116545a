/*
 * Holds a HOV definition in package-visible fields. colpairs maps each HOV column to one target
 * column, and putting a repeated HOV column replaces its target.
 */
package com.callebex.np.gui.ste;

import java.util.HashMap;

/**
 * HOV定义:HOV类名,名称,HOV列到目标列的对应
 */
public class Hovdefine {
	String hovclassname;
	String name;
	HashMap<String, String> colpairs = new HashMap<String, String>();

	public Hovdefine(String hovclassname, String name) {
		this.hovclassname = hovclassname;
		this.name = name;
	}

	public void putColpair(String hovcolname, String targetcolname) {
		colpairs.put(hovcolname, targetcolname);
	}
}
