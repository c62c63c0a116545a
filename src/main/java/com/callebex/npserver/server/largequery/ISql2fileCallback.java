/*
 * Callback through which Sql2file reports progress and errors, and checks whether to keep going.
 */
package com.callebex.npserver.server.largequery;

public interface ISql2fileCallback {
	void setMsg(String s);
	void sql2fileFinished() ;
	boolean isContinue();
	boolean hasError();
	void setErrormsg(String s);
}
