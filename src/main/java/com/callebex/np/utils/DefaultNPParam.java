/*
 * Holds process-wide settings as public static fields that any class can read and overwrite at run
 * time; only the product codes are final. servershutdowncalls is a Vector, so adding callbacks
 * from several threads is synchronized. classloader defaults to the loader of this class.
 */
package com.callebex.np.utils;

import java.util.Collection;
import java.util.Vector;

/**
 * 客户端和服务器共用的运行设置
 */
public class DefaultNPParam {
	/** 1 调试模式 */
	public static int debug = 0;
	/** 1 开发模式 */
	public static int develop = 0;
	/** 1 单机版 */
	public static int single = 0;
	/** 文件下载每块的字节数 */
	public static int binfileblocksize = 100 * 1024;
	/** 服务器运行中;停止时置false */
	public static boolean systemrunning = true;
	/** 服务器停止时依次执行 */
	public static Collection<Runnable> servershutdowncalls = new Vector<Runnable>();
	/** 加载插件类(HOV等)用的ClassLoader */
	public static ClassLoader classloader = DefaultNPParam.class.getClassLoader();

	/** 调试模式的数据库连接 */
	public static String debugdbip = "127.0.0.1";
	public static String debugdbsid = "npserver";
	public static String debugdbusrname = "npserver";
	public static String debugdbpasswd = "npserver";

	/** 产品编码 */
	public static final String PROD_DCA = "DCA";
	public static final String PROD_DWS = "DWS";
	public static final String PROD_GRS = "GRS";
	public static final String PROD_MEWS = "MEWS";
}
