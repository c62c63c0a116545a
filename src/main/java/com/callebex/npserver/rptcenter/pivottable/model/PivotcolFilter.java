/*
 * Single-method callback that decides whether one string value passes.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

public interface PivotcolFilter {//值过滤接口,返回true代表保留
	public boolean filter(String v);
}
