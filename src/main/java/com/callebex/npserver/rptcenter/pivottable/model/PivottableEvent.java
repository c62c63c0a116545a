/*
 * Property-change event that Pivottablemodel sends to its listeners; the constant naming the kind
 * of layout change is carried as the property name, with empty old and new values.
 */
package com.callebex.npserver.rptcenter.pivottable.model;

import java.beans.PropertyChangeEvent;

public class PivottableEvent extends PropertyChangeEvent{
	public static final String event_filterchanged="filterchanged";
	
	public static final String event_insertArearow="insertArearow";
	public static final String event_insertAreacol="insertAreacol";
	public static final String event_insertDatacol="insertDatacol";

	public static final String event_removeArearow="removeArearow";
	public static final String event_removeAreacol="removeAreacol";
	public static final String event_removeDatacol="removeDatacol";

	public static final String event_swaparearows="swaparearows";

	public static final String event_setorgdm="setorgdm";

	private String eventName;

	public PivottableEvent(Object source, String propertyName) {
		super(source, propertyName, "", "");
		this.eventName=propertyName;
	}
	/**
	 * The source is a new placeholder Object, so listeners must branch on getPropertyName(), not
	 * on getSource().
	 */
	public static PivottableEvent createEvent(String typename){
		return new PivottableEvent(new Object(),typename);
	}
}
