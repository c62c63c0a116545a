/*
 * Request envelope sent for a data source query, carrying the SQL, table and paging values plus
 * the routing needed for a local or remote source.
 */
package com.callebex.npserver.databridge.datasource;

import com.google.gson.Gson;
import com.callebex.npserver.databridge.wrapper.Datasourcewrap;

public class DatasourcerequestWrap {
	
	public String sql ="";
	public String schema="";
	public String tablename="";
	public String seqname="";
	public int startrow;
	public int maxrow;
	public int localremote=0;
	public String remoteurl ="";
	public String connectpoolname;
	public boolean extconnectpool;
	
	/**
	 * Copies only the locality, remote URL and external-pool flag from the data source; sql,
	 * paging and the other fields keep their defaults for the caller to set.
	 */
	public DatasourcerequestWrap(Datasourcewrap ds) {
		this.localremote=ds.localremote;
		//1表示远程数据源
		if (this.localremote==1) {
			this.remoteurl =ds.remoteurl;
		} else {
			this.remoteurl=null;
		}
		this.extconnectpool=ds.extconnectpool;
	}
	public String toGson(){
		Gson g=new Gson(); 
		return g.toJson(this);
		
	}
	/**
	 * Returns null unless extconnectpool is true, so the pool name takes effect only for an
	 * external pool.
	 */
	public String getConnectpoolname() {
		if (this.extconnectpool==false)
			return null;
		else
		return this.connectpoolname;
	}
}
