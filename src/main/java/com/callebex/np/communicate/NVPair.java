/*
 * Immutable name and value pair used by ParamCommand; either part may be null.
 */
package com.callebex.np.communicate;

/**
 * 参数名和值
 */
public class NVPair {
	private String name;
	private String value;

	public NVPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
