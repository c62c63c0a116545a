/*
 * Runs a select as a server-side job and polls it until it is done. The first request starts the
 * job; later status requests ask for data from the byte offset already received, and each reply
 * may carry one compressed chunk that is appended to a buffer. The job is ended whether the loop
 * succeeds or throws. The whole buffer is then inflated and parsed into one model.
 */
package com.callebex.np.util;

import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Category;

/**
 * 客户端:用服务器的"np:大数据量查询"命令执行select。
 * 服务器把结果写成压缩文件(DBTableModel.writeData的0行表头,后接各行RecordTrunk.writeData),
 * 分块(BinfileCommand)发回;取完全部块后解压读出。
 */
public class LargeselectHelper {
	static final String COMMAND1 = "np:大数据量查询";
	static final String COMMAND2 = "np:大数据量查询状态";
	static final String COMMAND4 = "np:大数据量查询结束";
	Category logger = Category.getInstance(LargeselectHelper.class);

	public DBTableModel doSelect(String sql) throws Exception {
		return doSelect(sql, 0, 0);
	}

	/**
	 * 跳过startrow行,最多maxrowcount行(0为不限)
	 */
	public DBTableModel doSelect(String sql, int startrow, int maxrowcount) throws Exception {
		ClientRequest req = new ClientRequest(COMMAND1);
		ParamCommand p = new ParamCommand();
		p.addParam("sql", sql);
		p.addParam("mdehideinfo", "");
		p.addParam("startrow", String.valueOf(startrow));
		p.addParam("maxrowcount", String.valueOf(maxrowcount));
		p.addParam("connectpoolname", "");
		req.addCommand(p);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		String jobid = null;
		try {
			while (true) {
				ServerResponse resp = SendHelper.sendRequest(req);
				if (!resp.getCommand().startsWith("+OK"))
					throw new Exception(resp.getCommand());
				// Reply command 1 carries the job fields haserror, msg, jobid, finished and
				// length. A third command, when present, is the next data chunk.
				ParamCommand r = (ParamCommand) resp.commandAt(1);
				if ("1".equals(r.getValue("haserror")))
					throw new Exception(r.getValue("msg"));
				jobid = r.getValue("jobid");
				if (resp.getCommandcount() > 2) {
					data.write(((BinfileCommand) resp.commandAt(2)).getBindata());
				}
				if ("true".equals(r.getValue("finished")))
					break;
				// Waits 200 ms only when the server reported an empty chunk, so the client does
				// not poll in a tight loop while the job is still producing data.
				if ("0".equals(r.getValue("length")))
					Thread.sleep(200);
				req = new ClientRequest(COMMAND2);
				p = new ParamCommand();
				p.addParam("jobid", jobid);
				// startpos is the total number of bytes received so far. For example, after chunks
				// of 100 and 50 bytes, the next request asks from 150.
				p.addParam("startpos", String.valueOf(data.size()));
				req.addCommand(p);
			}
		} finally {
			// stopJob logs and swallows its own errors, so a failure here cannot hide the
			// exception that ended the loop.
			if (jobid != null)
				stopJob(jobid);
		}
		return readModel(data.toByteArray());
	}

	void stopJob(String jobid) {
		try {
			ClientRequest req = new ClientRequest(COMMAND4);
			ParamCommand p = new ParamCommand();
			p.addParam("jobid", jobid);
			req.addCommand(p);
			SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error("error", e);
		}
	}

	/**
	 * 解压并读出查询结果文件
	 */
	static DBTableModel readModel(byte[] data) throws Exception {
		PushbackInputStream in = new PushbackInputStream(new InflaterInputStream(new ByteArrayInputStream(data)));
		DBTableModel model = new DBTableModel(new Vector<DBColumnDisplayInfo>());
		model.readData(in);
		int c;
		// Reads one byte to detect the end of the stream, then pushes it back so
		// RecordTrunk.readData sees the whole record; the default one-byte pushback buffer is
		// enough for this.
		while ((c = in.read()) >= 0) {
			in.unread(c);
			RecordTrunk r = new RecordTrunk(0);
			r.readData(in);
			model.addRecord(r);
		}
		return model;
	}
}
