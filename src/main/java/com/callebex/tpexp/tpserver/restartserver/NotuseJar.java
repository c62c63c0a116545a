/*
 * Keeps one lazily created instance holding a fixed list of jar file names. RestartService deletes
 * any file in the application's library directory whose name exactly equals one of these entries,
 * and it does so before starting Tomcat again.
 */
package com.callebex.tpexp.tpserver.restartserver;

import java.util.ArrayList;

public class NotuseJar {
	/**
	 * 单例
	 */
	private static NotuseJar instance = null;

	public static NotuseJar getInstance() {
		// The object is created on the first call and reused afterwards, so the list is filled
		// only once.
		if (instance == null)
			instance = new NotuseJar();
		return instance;
	}
	private NotuseJar() {
		populateNotUseJars();
	}

//	应用服务器中没有用到的jar包
	ArrayList<String> notUseJars = new ArrayList<String>();

	private void populateNotUseJars() {
		notUseJars.add("axis2-1.3.jar");
		notUseJars.add("axiom-api-1.2.5.jar");
		notUseJars.add("axiom-dom-1.2.5.jar");
		notUseJars.add("axiom-impl-1.2.5.jar");
		notUseJars.add("commons-codec-1.3.jar");
		notUseJars.add("commons-httpclient-3.0.1.jar");
		notUseJars.add("commons-logging-1.1.jar");
		notUseJars.add("commons-logging-1.1.1.jar");
		notUseJars.add("fastjson-1.1.15");
		notUseJars.add("httpclient-4.3.4.jar");
		notUseJars.add("neethi-2.0.2.jar");
		notUseJars.add("wstx-asl-3.2.1.jar");
		notUseJars.add("XmlSchema-1.3.2.jar");
		notUseJars.add("citic21-service1.0.8.jar");
		notUseJars.add("citic21-service1.1.0.jar");
		notUseJars.add("csdf_sdk_mf-forpublicV1.1.jar");

	}

	/**
	 * Returns the list object itself rather than a copy, so any change a caller makes affects
	 * every later lookup.
	 */
	public ArrayList<String> getNotuserJarlist() {
		return notUseJars;
		
	}
}
