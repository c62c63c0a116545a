/*
 * Holds one module's product, names, version and client jar with its MD5; every field starts as an
 * empty string.
 */
package com.callebex.npserver.modulemanager;

public class Moduleinfo {
	public String prodname = "";
	public String modulename = "";
	public String version = "";
	public String moduleengname ="";
	public String clientjar ="";
	public String clientjarmd5 ="";
}
