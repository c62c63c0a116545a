/*
 * Carries the outcome of a save: an overall result code, a message, and the returned state of each
 * row. On the wire the result comes first, then the message, the row count, and each RecordTrunk
 * in its own format.
 */
package com.callebex.np.communicate;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 保存结果:result 0成功 1失败 2部分成功,消息,各行的保存结果
 */
public class ResultCommand extends CommandBase {
	private int result = 0;
	private String message = "";
	private Vector<RecordTrunk> lineresults = new Vector<RecordTrunk>();

	public ResultCommand() {
	}

	public ResultCommand(int result, String message) {
		this.result = result;
		this.message = message;
	}

	/**
	 * Rows are kept in the order they were added, and writeData sends them in that same order.
	 */
	public void addLineResult(RecordTrunk rec) {
		lineresults.add(rec);
	}

	public Vector<RecordTrunk> getLineresults() {
		return lineresults;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCommandtype() {
		return TYPE_RESULT;
	}

	public void writeData(OutputStream out) throws Exception {
		CommandFactory.writeInt(result, out);
		CommandFactory.writeString(message, out);
		CommandFactory.writeInt(lineresults.size(), out);
		for (RecordTrunk r : lineresults)
			r.writeData(out);
	}

	/**
	 * The old row results are cleared first, so reading into a reused command does not mix two
	 * responses.
	 */
	public void readData(InputStream in) throws Exception {
		result = CommandFactory.readInt(in);
		message = CommandFactory.readString(in);
		lineresults.clear();
		int n = CommandFactory.readInt(in);
		for (int i = 0; i < n; i++) {
			// The empty new-row object is only a holder; its readData replaces every value and its
			// status.
			RecordTrunk r = new RecordTrunk(0);
			r.readData(in);
			lineresults.add(r);
		}
	}
}
