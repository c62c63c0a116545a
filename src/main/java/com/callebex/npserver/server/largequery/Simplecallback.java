/*
 * Console-only callback for standalone runs: it prints progress, never stops and never reports an
 * error.
 */
package com.callebex.npserver.server.largequery;

public class Simplecallback implements ISql2fileCallback{

	public void setMsg(String s) {
		System.out.println(s);
	}

	public void sql2fileFinished() {
		
	}

	public boolean isContinue() {

		return true;
	}

	public boolean hasError() {
		return false;
	}

	public void setErrormsg(String s) {

		
	}
	
}
