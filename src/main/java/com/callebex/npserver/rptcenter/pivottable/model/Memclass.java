/*
 * Serializable holder for one-element string and double arrays plus a changed flag; construction
 * sets the double array to null.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

import java.io.Serializable;

public class Memclass implements Serializable{
	private Double [] doubles = new Double[1];
	private String [] strings = new String[1];
	private boolean changed = false;
	
	public Memclass() {
		doubles = null;
	}
}
