/*
 * Handles four server commands on report extraction files kept in one directory. process answers
 * the list command directly and returns NOTPROCESS for commands it does not own, so other
 * processors can take them. For the rest it reads the report name from the second command and
 * checks that the name stays inside the directory, then uploads, deletes or serves one block.
 * Every handled outcome, error or not, is reported in the first StringCommand and returns
 * PROCESSED.
 */
package com.callebex.npserver.databridge.rptdatamodel;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 服务器上的数据桥报表提取,每个报表为WEB-INF/databridgerpt/<报表名>.dbrpt:
 * 上传(分块,同UploadBIReport_dbprocess:startpos为0时重写,否则追加)、列清单(名称用:连接)、
 * 删除、下载(按startpos分块:"+OK",ParamCommand{totallength,length,finished},BinfileCommand)
 */
public class DatabridgerptDbprocessor extends RequestProcessorAdapter {
	public static final String UPLOAD = "databridgerpt:上传数据桥报表提取";
	public static final String LIST = "databridgerpt:列数据桥报表提取清单";
	public static final String DELETE = "databridgerpt:删除数据桥报表提取";
	public static final String DOWNLOAD = "databridgerpt:下载数据桥报表提取";
	static final String EXT = ".dbrpt";

	public static File getRptdir() {
		return new File(CurrentappHelper.getWebinfodir(), "databridgerpt");
	}

	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		String command = req.getCommand();
		File dir = getRptdir();
		if (command.equals(LIST)) {
			// dir.list gives null when the directory does not exist, which yields an empty name
			// list.
			String[] files = dir.list();
			StringBuffer names = new StringBuffer();
			if (files != null) {
				// Sorting makes the list order independent of the file system.
				Arrays.sort(files);
				for (String f : files) {
					if (!f.endsWith(EXT))
						continue;
					names.append(names.length() > 0 ? ":" : "").append(f.substring(0, f.length() - EXT.length()));
				}
			}
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(new StringCommand(names.toString()));
			return PROCESSED;
		}
		if (!command.equals(UPLOAD) && !command.equals(DELETE) && !command.equals(DOWNLOAD))
			return NOTPROCESS;
		ParamCommand pcmd = (ParamCommand) req.commandAt(1);
		String name = pcmd.getValue("rptmodelname");
		File file = new File(dir, name + EXT);
		// 名称不能为空,也不能指到目录之外(如含"../")
		if (name == null || name.length() == 0
				|| !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			resp.addCommand(new StringCommand("-ERROR:报表名错误:" + name));
			return PROCESSED;
		}
		if (command.equals(UPLOAD)) {
			dir.mkdirs();
			int startpos = Integer.parseInt(pcmd.getValue("startpos"));
			// A startpos of 0 truncates the file and any other value appends, so chunks must
			// arrive in order starting from 0. The number itself is not used as an offset.
			FileOutputStream fos = new FileOutputStream(file, startpos != 0);
			try {
				fos.write(((BinfileCommand) req.commandAt(2)).getBindata());
			} finally {
				fos.close();
			}
			logger.info("上传数据桥报表提取" + name + ",startpos=" + startpos + ",finished=" + pcmd.getValue("finished"));
			resp.addCommand(new StringCommand("+OK"));
		} else if (!file.exists()) {
			resp.addCommand(new StringCommand("-ERROR:服务器上没有报表:" + name));
		} else if (command.equals(DELETE)) {
			resp.addCommand(new StringCommand(file.delete() ? "+OK" : "-ERROR:不能删除报表:" + name));
		} else {
			long startpos = 0;
			// A missing or non-numeric startpos falls back to 0, the start of the file.
			try {
				startpos = Long.parseLong(pcmd.getValue("startpos"));
			} catch (Exception e) {
			}
			byte[] buff = new byte[DefaultNPParam.binfileblocksize];
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			long total;
			int len;
			try {
				total = raf.length();
				raf.seek(startpos);
				// read returns -1 at or past the end, so len is clamped to 0 and an empty block is
				// sent with finished true.
				len = Math.max(raf.read(buff), 0);
			} finally {
				raf.close();
			}
			resp.addCommand(new StringCommand("+OK"));
			ParamCommand p = new ParamCommand();
			p.addParam("totallength", String.valueOf(total));
			p.addParam("length", String.valueOf(len));
			// Example: a total of 10000 with a 4096-byte buffer and startpos 8192 reads 1808
			// bytes, and 8192 + 1808 reaches the total, so finished is true.
			p.addParam("finished", startpos + len >= total ? "true" : "false");
			resp.addCommand(p);
			resp.addCommand(new BinfileCommand(buff, 0, len));
		}
		return PROCESSED;
	}
}
