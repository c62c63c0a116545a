/*
 * Mutable holder for a line number that starts at 1.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

//序号对象
public class Linenoobject{
	int lineno = 1;
}
