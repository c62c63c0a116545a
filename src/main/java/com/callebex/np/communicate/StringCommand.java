/*
 * Wraps one string, such as a command name or a status reply, and reads or writes it as a single
 * CommandFactory string.
 */
package com.callebex.np.communicate;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一个字符串,如命令名或"+OK"/"-ERROR:..."
 */
public class StringCommand extends CommandBase {
	private String string;

	/**
	 * Leaves the string null until readData fills it.
	 */
	StringCommand() {
	}

	public StringCommand(String s) {
		this.string = s;
	}

	public String getString() {
		return string;
	}

	public int getCommandtype() {
		return TYPE_STRING;
	}

	public void writeData(OutputStream out) throws Exception {
		CommandFactory.writeString(string, out);
	}

	public void readData(InputStream in) throws Exception {
		string = CommandFactory.readString(in);
	}
}
