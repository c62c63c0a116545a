/*
 * Builds and serialises one client request: an auth string, named context values, and an ordered
 * list of commands whose first entry names the request. writeData and readData use the same field
 * order, and readData replaces all earlier contents, so one instance can be reused for reading.
 */
package com.callebex.np.communicate;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 客户端请求:命令0为命令名(StringCommand),其后为参数命令;带登录时得到的authstring
 * 和上下文值(如localip、tomcatport)。
 * 线上格式:authstring,上下文值个数,各名/值,命令个数,各命令(CommandFactory.writeCommand)。
 */
public class ClientRequest {
	private String authstring = "";
	/**
	 * HashMap keeps no order, so pairs go out in no fixed order; only lookup by name is
	 * meaningful.
	 */
	private HashMap<String, String> contextvalues = new HashMap<String, String>();
	private Vector<CommandBase> commands = new Vector<CommandBase>();

	/**
	 * 读入用的空请求
	 */
	public ClientRequest() {
	}

	public ClientRequest(String command) {
		commands.add(new StringCommand(command));
	}

	/**
	 * 命令名,即命令0的字符串
	 */
	public String getCommand() {
		// Returns an empty string when there are no commands or command 0 is not a StringCommand.
		if (commands.size() == 0 || !(commands.get(0) instanceof StringCommand))
			return "";
		return ((StringCommand) commands.get(0)).getString();
	}

	public void addCommand(CommandBase cmd) {
		commands.add(cmd);
	}

	public CommandBase commandAt(int i) {
		return commands.get(i);
	}

	public String getAuthstring() {
		return authstring;
	}

	public void setAuthstring(String authstring) {
		// null is stored as an empty string, so getAuthstring never returns null.
		this.authstring = authstring == null ? "" : authstring;
	}

	/**
	 * 上下文值,没有返回null
	 */
	public String getContextvalue(String name) {
		return contextvalues.get(name);
	}

	public void setContextvalue(String name, String value) {
		contextvalues.put(name, value);
	}

	public void writeData(OutputStream out) throws Exception {
		CommandFactory.writeString(authstring, out);
		CommandFactory.writeInt(contextvalues.size(), out);
		for (Map.Entry<String, String> e : contextvalues.entrySet()) {
			CommandFactory.writeString(e.getKey(), out);
			CommandFactory.writeString(e.getValue(), out);
		}
		CommandFactory.writeInt(commands.size(), out);
		for (CommandBase c : commands)
			CommandFactory.writeCommand(c, out);
	}

	public void readData(InputStream in) throws Exception {
		// Going through the setter turns a null read from the stream into an empty string.
		setAuthstring(CommandFactory.readString(in));
		contextvalues.clear();
		int n = CommandFactory.readInt(in);
		for (int i = 0; i < n; i++) {
			String name = CommandFactory.readString(in);
			// The name must be read before the value to stay in step with the stream; a repeated
			// name keeps its last value.
			contextvalues.put(name, CommandFactory.readString(in));
		}
		commands.clear();
		n = CommandFactory.readInt(in);
		for (int i = 0; i < n; i++)
			commands.add(CommandFactory.readCommand(in));
	}
}
