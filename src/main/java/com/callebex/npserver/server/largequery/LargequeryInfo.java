/*
 * Per-job state shared between the QueryTask worker, which sets msg, finished and error, and the
 * request threads, which read it in sendPart and clear running through stop. The object also acts
 * as the monitor that startQuery waits on.
 */
package com.callebex.npserver.server.largequery;

import java.io.Serializable;

public class LargequeryInfo implements ISql2fileCallback,Serializable {
	String filePath;
	String msg;
	/**
	 * running starts true and only stop clears it; Sql2file checks it through isContinue.
	 */
	boolean finished = false;boolean running = true;
	String jobid;
	String hideInfo;
	String operatorid;
	
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void sql2fileFinished() {
		this.finished = true;
	}
	public boolean isContinue(){
		return this.running;
	}
	public void stop(){
		this.running = false;
	}
	boolean error = false; String errorMsg = "";
	public boolean hasError() {
		return this.error ;
	}

	/**
	 * Also raises the error flag, so hasError turns true whenever a message is set here.
	 */
	public void setErrormsg(String s) {
		this.error = true;
		this.errorMsg = s;
	}

	public String getJobid() {
		return jobid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}

	public String getMdehideinfo() {
		return hideInfo;
	}

	public void setMdehideinfo(String mdehideinfo) {
		this.hideInfo = mdehideinfo;
	}

}
