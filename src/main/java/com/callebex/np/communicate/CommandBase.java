/*
 * Base for each wire command: a subclass returns one of the type codes below and reads and writes
 * its own body, and CommandFactory.readCommand maps each code back to a class.
 */
package com.callebex.np.communicate;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通讯命令的基类:ClientRequest/ServerResponse里的每个命令。
 * 线上格式:类型标记(CommandFactory.writeCommand写),后接writeData的内容。
 */
public abstract class CommandBase {
	public static final int TYPE_STRING = 1;
	public static final int TYPE_PARAM = 2;
	public static final int TYPE_DATA = 3;
	public static final int TYPE_RESULT = 4;
	public static final int TYPE_BINFILE = 5;

	public abstract int getCommandtype();

	public abstract void writeData(OutputStream out) throws Exception;

	public abstract void readData(InputStream in) throws Exception;
}
