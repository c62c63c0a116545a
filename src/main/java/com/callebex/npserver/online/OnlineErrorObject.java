/*
 * Lazily created shared holder for the licence-check outcome: a flag for exceeded counts and the
 * message to show. OnlineSiteProcess writes both after each check.
 */
package com.callebex.npserver.online;

public class OnlineErrorObject {
	private static OnlineErrorObject instance = null;
	public static OnlineErrorObject getInstance(){
		if(instance == null){
			instance = new OnlineErrorObject();
		}
		return instance;
	}
	
	
	/**
	 * 授权数目是否超过授权数
	 */
	private boolean authError = false;
	/**
	 * 授权错误信息
	 */
	private String authErrorInfo = "";

	public boolean isAuthError() {
		return authError;
	}

	public void setAuthError(boolean authError) {
		this.authError = authError;
	}

	public String getAuthErrorInfo() {
		return authErrorInfo;
	}

	public void setAuthErrorInfo(String authErrorInfo) {
		this.authErrorInfo = authErrorInfo;
	}
}
