/*
 * Runs a release install on its own database connection and commits it on success. On success it
 * sets the shared restart flag; on failure it rolls back and records the error message. Callers
 * read the outcome through isSuccess and getErrormsg after run finishes.
 */
package com.callebex.tpexp.tpserver.pms.release;

import com.callebex.np.auth.TUserinfo;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.Server;
import com.callebex.npserver.server.sysproc.UploadReleaseProc;

import java.io.File;
import java.sql.Connection;

/**
 * 安装下载的升级包,成功后通知客户端重启(ReleaseConfig.restart_flag)
 */
public class InstallTaskThread extends RequestProcessorAdapter implements Runnable {
	String prodcode;
	String localPath;
	String filename;
	String accgrpid;
	boolean success = false;
	String errormsg = null;

	public InstallTaskThread(String prodcode, String localPath, String filename) {
		this.prodcode = prodcode;
		this.localPath = localPath;
		this.filename = filename;
		// The account group is read when the object is built, on the creating thread, not in run.
		TUserinfo ui = Server.getInstance().getCurrentuser();
		this.accgrpid = ui == null ? "" : ui.getAccgrpid();
	}

	public void run() {
		Connection con = null;
		try {
			con = getConnection();
			logger.info("安装升级包" + filename);
			new UploadReleaseProc(con).installRelease(new File(localPath, filename), accgrpid, prodcode);
			con.commit();
			// The flag is set only after the commit succeeds, so a failed install never asks
			// clients to restart.
			ReleaseConfig.restart_flag = "1";
			success = true;
		} catch (Exception e) {
			logger.error("安装升级包失败", e);
			errormsg = e.getMessage();
			// A rollback failure is swallowed so the original error message is the one kept.
			try {
				if (con != null)
					con.rollback();
			} catch (Exception e1) {
			}
		} finally {
			close(con);
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public String getErrormsg() {
		return errormsg;
	}
}
