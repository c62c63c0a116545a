/*
 * Downloads a server file block by block with a fixed pool of threads. download first fetches
 * position 0, which gives the total length and fixes the block size as that block's length. Each
 * later block starts at a multiple of that size, and its task writes the bytes at that offset.
 * fetch copies the caller's parameters into a fresh ParamCommand for every block and adds
 * startpos, so blocks never share a parameter set.
 */
package com.callebex.npclient.download;

import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.SendHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 多线程下载:用下载命令分块取服务器上的文件。每个请求带调用者的参数和startpos,
 * 应答为"+OK",ParamCommand{totallength,length,finished},BinfileCommand。
 * 第一块得到文件长度和块大小,其余各块由几个线程同时取,写到目标文件的相应位置。
 */
public class MThreadDownloadhelper {
	int threadcount = 4;

	public File download(final String command, final ParamCommand param, File targetfile) throws Exception {
		ServerResponse first = fetch(command, param, 0);
		final long total = Long.parseLong(((ParamCommand) first.commandAt(1)).getValue("totallength"));
		byte[] data = ((BinfileCommand) first.commandAt(2)).getBindata();
		final int blocksize = data.length;
		// An empty first block for a non-empty file would make the loop below step by zero
		// forever, so it is rejected.
		if (blocksize == 0 && total > 0)
			throw new Exception("下载失败:" + command);
		final RandomAccessFile raf = new RandomAccessFile(targetfile, "rw");
		ExecutorService pool = Executors.newFixedThreadPool(threadcount);
		try {
			raf.setLength(0);
			raf.write(data);
			Vector<Future<Object>> blocks = new Vector<Future<Object>>();
			// Example: a total of 10000 with a first block of 4096 bytes submits tasks at 4096 and
			// 8192, and the loop stops once pos reaches total.
			for (long pos = blocksize; pos < total; pos += blocksize) {
				final long startpos = pos;
				blocks.add(pool.submit(() -> {
					byte[] b = ((BinfileCommand) fetch(command, param, startpos).commandAt(2)).getBindata();
					// The file pointer is shared by all tasks, so seek and write must run together
					// under the lock or a block could land at another task's offset.
					synchronized (raf) {
						raf.seek(startpos);
						raf.write(b);
					}
					return null;
				}));
			}
			// Waiting on every future makes download return only after all blocks are written.
			for (Future<Object> f : blocks)
				f.get();
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		} finally {
			pool.shutdownNow();
			raf.close();
		}
		return targetfile;
	}

	ServerResponse fetch(String command, ParamCommand param, long startpos) throws Exception {
		ClientRequest req = new ClientRequest(command);
		ParamCommand p = new ParamCommand();
		for (NVPair nv : param.getNvpairs())
			p.addParam(nv.getName(), nv.getValue());
		p.addParam("startpos", String.valueOf(startpos));
		req.addCommand(p);
		ServerResponse resp = SendHelper.sendRequest(req);
		if (!resp.getCommand().startsWith("+OK"))
			throw new Exception(resp.getCommand());
		return resp;
	}
}
