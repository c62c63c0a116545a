/*
 * Holds the ordered list of commands in a server reply. Command 0 is expected to be a
 * StringCommand carrying the status text, and the result commands follow it. writeData sends the
 * count and then each command through CommandFactory, and readData reads them back in that order.
 */
package com.callebex.np.communicate;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 服务器应答:命令0为状态"+OK"或"-ERROR:...",其后为结果命令。
 * 线上格式:命令个数,各命令(CommandFactory.writeCommand)。
 */
public class ServerResponse {
	private Vector<CommandBase> commands = new Vector<CommandBase>();

	public ServerResponse() {
	}

	public void addCommand(CommandBase cmd) {
		commands.add(cmd);
	}

	public CommandBase commandAt(int i) {
		return commands.get(i);
	}

	public int getCommandcount() {
		return commands.size();
	}

	/**
	 * 状态,即命令0的字符串
	 */
	public String getCommand() {
		// Returns "" when there are no commands or when command 0 is not a string command, so
		// callers can test the text without a null check.
		if (commands.size() == 0 || !(commands.get(0) instanceof StringCommand))
			return "";
		return ((StringCommand) commands.get(0)).getString();
	}

	/**
	 * 去掉所有命令(命令本身不释放,可能已交给别的应答)
	 */
	public void clearcmdtables() {
		commands.clear();
	}

	/**
	 * 释放各DataCommand的数据,去掉所有命令
	 */
	public void freeMemory() {
		// Data models are freed before the list is cleared; use clearcmdtables instead when the
		// commands have been handed to another reply.
		for (CommandBase c : commands) {
			if (c instanceof DataCommand && ((DataCommand) c).getDbmodel() != null)
				((DataCommand) c).getDbmodel().freeMemory();
		}
		commands.clear();
	}

	/**
	 * 事务进度应答:"+OK",ParamCommand{transactionid,messages,finished("true"/"false")}
	 */
	public static void respTranscationMessage(ServerResponse resp, int transactionid, String messages,
			boolean finished) {
		// Appends to whatever resp already holds, so pass a fresh reply if the status should be
		// command 0.
		resp.addCommand(new StringCommand("+OK"));
		ParamCommand p = new ParamCommand();
		p.addParam("transactionid", String.valueOf(transactionid));
		p.addParam("messages", messages);
		p.addParam("finished", finished ? "true" : "false");
		resp.addCommand(p);
	}

	public void writeData(OutputStream out) throws Exception {
		CommandFactory.writeInt(commands.size(), out);
		for (CommandBase c : commands)
			CommandFactory.writeCommand(c, out);
	}

	public void readData(InputStream in) throws Exception {
		// Any existing commands are dropped before reading.
		commands.clear();
		int n = CommandFactory.readInt(in);
		for (int i = 0; i < n; i++)
			commands.add(CommandFactory.readCommand(in));
	}
}
