/*
 * Pairs a data bridge name with the code file it uses; the constructor sets both fields.
 */
package com.callebex.npserver.databridge.wrapper;

/**
 * 数据桥所用到的代码文件清单
 *
 */
public class Databridgenamefile {

	public String databridegname;//数据桥名称
	public String filename;//代码文件名称
	public Databridgenamefile(String databridgename,String filename){
		this.databridegname = databridgename;
		this.filename = filename;
	}
}
