/*
 * Groups one install zip with the lists read from it; the lists start empty and are public fields
 * that callers fill or replace directly.
 */
package com.callebex.ndbi.gui;

import java.io.File;
import java.util.Vector;

/**
 * 一个数据库安装文件(zip)及从中读出的表、视图、序列、过程和记录表
 */
public class RegfileInfo {
	public File targetfile;
	public Vector dbtables = new Vector();
	public Vector views = new Vector();
	public Vector seqs = new Vector();
	public Vector procs = new Vector();
	public Vector recordtables = new Vector();
}
