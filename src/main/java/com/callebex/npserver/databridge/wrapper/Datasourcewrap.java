/*
 * Describes a data source as local or remote, together with its remote address and login fields.
 * Two instances are equal when both the local/remote type and the remote URL match; the name and
 * the login fields are not compared.
 */
package com.callebex.npserver.databridge.wrapper;

/**
 * 数据源包装
 */
public class Datasourcewrap {
	
	public String dsname="未命名数据源";//名称
	public int localremote=0;//类型,0:本地,1:远端
	public String remoteurl="http://192.168.1.1:8088/npserver/clientrequest.do";//远程url地址，完整路径
	public String remoteuserid="";
	public String remotepasswordmd5="";
	
	public boolean extconnectpool = false;


	public boolean equals(Object t){
		if(t==null){
			return false;
		}
		if(!(t instanceof Datasourcewrap)){
			return false;
		}
		Datasourcewrap th = (Datasourcewrap)t;
		if(localremote!=th.localremote){
			return false;
		}
		return remoteurl.equals(th.remoteurl);
	}
	
	
	
	/**
	 * Copies all six fields from t, so t must not be null.
	 */
	public void copyFrom(Datasourcewrap t){
		this.dsname = t.dsname;
		this.extconnectpool = t.extconnectpool;
		this.localremote = t.localremote;
		this.remotepasswordmd5 = t.remotepasswordmd5;
		this.remoteurl = t.remoteurl;
		this.remoteuserid = t.remoteuserid;
		
	}
	
	public String getConnectpoolname(){
		return null;
	}
}
