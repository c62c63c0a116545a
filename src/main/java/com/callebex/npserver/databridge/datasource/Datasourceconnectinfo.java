/*
 * Holds one client's open JDBC connection along with the user it belongs to, its source IP, an
 * access time and a timeout in seconds.
 */
package com.callebex.npserver.databridge.datasource;

import java.sql.Connection;

public class  Datasourceconnectinfo {
	public Connection con=null;
	public String employeeid=""; //用户名
	public String connectauthstring="";
	public String fromip=""; //来源ip
	public long accesstime; //访问时间
	public int timeoutsecond; //超时时间，秒

}
