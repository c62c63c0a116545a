/*
 * Lets a file chooser show directories for browsing and files ending in .dbrpt in any letter case.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 数据桥报表提取文件(*.dbrpt)
 */
public class DatabridgerptfileFilter extends FileFilter {
	public static final String EXT = ".dbrpt";

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(EXT);
	}

	public String getDescription() {
		return "数据桥报表提取文件(*" + EXT + ")";
	}
}
