/*
 * Encodes the wire primitives shared by all commands: big-endian four-byte ints, length-prefixed
 * UTF-8 strings, exact-length byte reads, and commands as a type code followed by their body. Each
 * reader throws EOFException when the stream ends early.
 */
package com.callebex.np.communicate;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 通讯命令的读写:基本类型的读写,按类型标记创建命令
 */
public class CommandFactory {

	public static void writeInt(int v, OutputStream out) throws Exception {
		// Big-endian, e.g. 258 is written as 00 00 01 02.
		out.write((v >>> 24) & 0xff);
		out.write((v >>> 16) & 0xff);
		out.write((v >>> 8) & 0xff);
		out.write(v & 0xff);
	}

	public static int readInt(InputStream in) throws Exception {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			int c = in.read();
			if (c < 0)
				throw new EOFException();
			// Shifting in four unsigned bytes rebuilds the int, e.g. FF FF FF FF gives -1.
			v = (v << 8) | c;
		}
		return v;
	}

	/**
	 * 写字符串,null写为长度-1
	 */
	public static void writeString(String s, OutputStream out) throws Exception {
		if (s == null) {
			writeInt(-1, out);
			return;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// The prefix is the UTF-8 byte count, not the character count; two Chinese characters take
		// six bytes.
		writeInt(b.length, out);
		out.write(b);
	}

	public static String readString(InputStream in) throws Exception {
		int len = readInt(in);
		// Any negative length reads as null, not only -1.
		if (len < 0)
			return null;
		return new String(readBytes(in, len), StandardCharsets.UTF_8);
	}

	public static byte[] readBytes(InputStream in, int len) throws Exception {
		byte[] b = new byte[len];
		int off = 0;
		while (off < len) {
			// read may return fewer bytes than asked, so the loop continues until len bytes have
			// arrived.
			int rd = in.read(b, off, len - off);
			if (rd < 0)
				throw new EOFException();
			off += rd;
		}
		return b;
	}

	/**
	 * 写命令:类型标记,后接命令内容
	 */
	public static void writeCommand(CommandBase cmd, OutputStream out) throws Exception {
		writeInt(cmd.getCommandtype(), out);
		cmd.writeData(out);
	}

	/**
	 * 读命令:按类型标记创建命令,再读其内容
	 */
	public static CommandBase readCommand(InputStream in) throws Exception {
		int type = readInt(in);
		CommandBase cmd;
		switch (type) {
		case CommandBase.TYPE_STRING:
			cmd = new StringCommand();
			break;
		case CommandBase.TYPE_PARAM:
			cmd = new ParamCommand();
			break;
		case CommandBase.TYPE_DATA:
			cmd = new DataCommand();
			break;
		case CommandBase.TYPE_RESULT:
			cmd = new ResultCommand();
			break;
		case CommandBase.TYPE_BINFILE:
			cmd = new BinfileCommand();
			break;
		default:
			// An unknown code ends reading, because the size of its body cannot be known.
			throw new Exception("未知的命令类型:" + type);
		}
		cmd.readData(in);
		return cmd;
	}
}
