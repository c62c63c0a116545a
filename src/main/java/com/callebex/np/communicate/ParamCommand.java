/*
 * Carries named string parameters in insertion order, written as a count followed by each name and
 * value as strings.
 */
package com.callebex.np.communicate;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 按次序的参数名/值
 */
public class ParamCommand extends CommandBase {
	private Vector<NVPair> nvpairs = new Vector<NVPair>();

	public ParamCommand() {
	}

	public void addParam(String name, String value) {
		nvpairs.add(new NVPair(name, value));
	}

	/**
	 * 参数值,没有该参数返回null
	 */
	public String getValue(String name) {
		// Linear search returns the first match, so a duplicate name hides later ones; a null name
		// in the list makes equals throw.
		for (NVPair p : nvpairs) {
			if (p.getName().equals(name))
				return p.getValue();
		}
		return null;
	}

	public Vector<NVPair> getNvpairs() {
		// Returns the live list, so a caller's changes alter what writeData sends.
		return nvpairs;
	}

	public int getCommandtype() {
		return TYPE_PARAM;
	}

	public void writeData(OutputStream out) throws Exception {
		CommandFactory.writeInt(nvpairs.size(), out);
		for (NVPair p : nvpairs) {
			CommandFactory.writeString(p.getName(), out);
			CommandFactory.writeString(p.getValue(), out);
		}
	}

	public void readData(InputStream in) throws Exception {
		// Clears the old pairs first, so a reused instance holds only what was read.
		nvpairs.clear();
		int n = CommandFactory.readInt(in);
		for (int i = 0; i < n; i++) {
			String name = CommandFactory.readString(in);
			nvpairs.add(new NVPair(name, CommandFactory.readString(in)));
		}
	}
}
