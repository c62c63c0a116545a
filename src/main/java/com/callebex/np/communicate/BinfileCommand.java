/*
 * Carries a block of bytes as a command. The public constructor copies the given slice, so later
 * changes to the caller's buffer do not affect it. The wire form is a four-byte length followed by
 * the bytes.
 */
package com.callebex.np.communicate;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一块二进制数据。只保留构造时给定的len个字节。
 */
public class BinfileCommand extends CommandBase {
	private byte[] bindata = new byte[0];

	/**
	 * Empty instance created by CommandFactory.readCommand before readData fills it.
	 */
	BinfileCommand() {
	}

	public BinfileCommand(byte[] buf, int off, int len) {
		bindata = new byte[len];
		System.arraycopy(buf, off, bindata, 0, len);
	}

	public byte[] getBindata() {
		return bindata;
	}

	public int getCommandtype() {
		return TYPE_BINFILE;
	}

	public void writeData(OutputStream out) throws Exception {
		CommandFactory.writeInt(bindata.length, out);
		out.write(bindata);
	}

	public void readData(InputStream in) throws Exception {
		bindata = CommandFactory.readBytes(in, CommandFactory.readInt(in));
	}
}
