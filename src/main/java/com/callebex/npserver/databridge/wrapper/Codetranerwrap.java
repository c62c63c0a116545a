/*
 * Holds the name and kind of one code conversion as two plain public fields.
 */
package com.callebex.npserver.databridge.wrapper;

/**
 * 代码转换
 */
public class Codetranerwrap {

	public String codetranname;//名称 : CountryMap 
	public String codetrantype;//类型,:static,dynaconvert_db,dynaconvert_webquery, 
}
