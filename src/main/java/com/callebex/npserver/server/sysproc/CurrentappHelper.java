/*
 * Finds the application root once and caches it in appdir. The other getters build WEB-INF paths
 * on that root, and getTomcatHomeDir uses the catalina.home property first.
 */
package com.callebex.npserver.server.sysproc;

import java.io.File;
import java.net.URLDecoder;

/**
 * 应用的目录:应用根目录(webapp)及其WEB-INF、classes、lib,tomcat目录。
 * 根目录由本类的位置(.../WEB-INF/...)得出;不在容器中运行时(测试、main)
 * 用工作目录下的src/main/webapp,没有则用工作目录。
 */
public class CurrentappHelper {
	static File appdir = null;

	public static synchronized File guessAppdir() {
		if (appdir != null)
			return appdir;
		String dir = null;
		try {
			// Example: jar:file:/opt/tomcat/webapps/app/WEB-INF/lib/x.jar!/com/... is cut before
			// /WEB-INF/, and stripping the prefixes gives /opt/tomcat/webapps/app; URLDecoder then
			// turns %20 into a space. A URL without /WEB-INF/ leaves dir null, and so does a
			// missing resource, whose NullPointerException the catch below absorbs.
			String url = CurrentappHelper.class.getResource("CurrentappHelper.class").toString();
			int idx = url.indexOf("/WEB-INF/");
			if (idx >= 0) {
				dir = url.substring(0, idx);
				if (dir.startsWith("jar:"))
					dir = dir.substring("jar:".length());
				if (dir.startsWith("file:"))
					dir = dir.substring("file:".length());
				dir = URLDecoder.decode(dir, "UTF-8");
			}
		} catch (Exception e) {
			dir = null;
		}
		if (dir != null) {
			appdir = new File(dir);
		} else {
			File userdir = new File(System.getProperty("user.dir"));
			File webapp = new File(userdir, "src/main/webapp");
			appdir = webapp.isDirectory() ? webapp : userdir;
		}
		return appdir;
	}

	public static File getWebinfodir() {
		return new File(guessAppdir(), "WEB-INF");
	}

	public static File getClassesdir() {
		return new File(getWebinfodir(), "classes");
	}

	public static File getLibrarydir() {
		return new File(getWebinfodir(), "lib");
	}

	/**
	 * 服务器动作的数据目录WEB-INF/serveraction/<name>
	 */
	public static File getServeractiondir(String name) {
		return new File(getWebinfodir(), "serveraction/" + name);
	}

	/**
	 * tomcat目录:系统属性catalina.home,没有则为应用根目录的上两级(tomcat/webapps/应用)
	 */
	public static File getTomcatHomeDir() {
		String home = System.getProperty("catalina.home");
		if (home != null && home.length() > 0)
			return new File(home);
		File p = guessAppdir().getAbsoluteFile().getParentFile();
		// For a root of /opt/tomcat/webapps/app this gives /opt/tomcat; a root with no grandparent
		// is returned itself.
		return p == null || p.getParentFile() == null ? guessAppdir().getAbsoluteFile() : p.getParentFile();
	}
}
