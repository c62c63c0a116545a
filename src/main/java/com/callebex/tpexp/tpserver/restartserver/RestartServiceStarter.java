/*
 * Launches RestartService in a separate Java process, so that Tomcat can be stopped and started
 * from outside the JVM being shut down. It validates the port, then resolves the Tomcat home, the
 * library directory and the location of the RestartService classes. It writes a launcher script
 * into the library directory. On Windows it runs that script; elsewhere it runs the same java
 * command directly.
 */
package com.callebex.tpexp.tpserver.restartserver;

import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.apache.log4j.Category;

public class RestartServiceStarter {
	static Category logger=Category.getInstance(RestartServiceStarter.class);

	public static void restart(String tfnPort) {
		// 端口号会写入脚本并执行，只接受数字
		if (tfnPort == null || !tfnPort.matches("\\d+")) {
			logger.error("invalid port: " + tfnPort);
			return;
		}
		String tomcatHome = CurrentappHelper.getTomcatHomeDir()
				.getAbsolutePath();
		logger.debug(tomcatHome);
		if (tomcatHome == null) {
			tomcatHome = "c:/tomcat51";
		}
		String tomcatPort = tfnPort;
		String jarpath=CurrentappHelper.getLibrarydir().getAbsolutePath();
		new File(jarpath).mkdirs();
		// RestartService所在的classes目录或jar
		String classpath;
		try {
			// This directory or jar becomes the -cp of the child java command; if it cannot be
			// resolved, the restart is abandoned.
			classpath = new File(RestartService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
		} catch (Exception e) {
			logger.error("error", e);
			return;
		}

		logger.error("................端口号"+tomcatPort);
		logger.error("tomcat路径："+jarpath);

		// 先在lib目录下创建startRestartService.bat（sh）并写入重启命令

		String batName = "startRestartService.bat";
		if (!isWindows()) {
			batName = "startRestartService.sh";
		}
		// Any existing file with this name is truncated and rewritten by the PrintWriter below.
		File restartFile = new File(jarpath, batName);
		if(restartFile==null||!restartFile.exists()){
			try {
				restartFile.createNewFile();
			} catch (IOException e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
		logger.error(restartFile.getPath());
		PrintWriter writer=null;
		try {
			 writer = new PrintWriter(restartFile);
			 // Puts a jdk6.0 directory under the Tomcat home in front of PATH, using Windows
			 // syntax. The same lines are written on other systems too, where the script is not
			 // run.
			 writer.println("set path=" + tomcatHome + "\\jdk6.0\\bin;" + "%path%");
				writer.println("java -cp " + classpath + " "
						+ "com.callebex.tpexp.tpserver.restartserver.RestartService "	+ tomcatHome + " " + tomcatPort);
				writer.close();
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}finally{
			if(writer!=null){
				writer.close();
			}
		}
		
		
		logger.error(".................批处理写入完毕");


		// The command runs from the library directory, in both branches.
		if (isWindows()) {
			String commandstr = jarpath + "/startRestartService.bat";
			logger.error(".................开始执行批处理"+commandstr);
			runScript(commandstr, jarpath); // 执行写入的startRestartService.bat
			logger.error(".................批处理执行完毕");

			System.out.println("startRestartService  done ,os windows");
		} else {
			String command = "java -cp " + classpath + " "
					+ "com.callebex.tpexp.tpserver.restartserver.RestartService " + tomcatHome
					+ " " + tomcatPort;

			runScript(command, jarpath);
			logger.debug("startRestartService  done ,os linux");
		}
		logger.debug("startRestartService done");
	}

	/**
	 * Starts the process in the given directory and logs at most its first output line. It returns
	 * without waiting for the process to exit, so RestartService can outlive this call.
	 */
	private static void runScript(String command, String projectpath) {
		System.out.println(command);
		try {
			Process p = Runtime.getRuntime().exec(command, null,
					new File(projectpath));
			InputStream is = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "gbk"));
			String line = null;
			if ((line = reader.readLine()) != null) {
				logger.debug(line);
			}
			reader.close();
			logger.debug("exec startRestartService done");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean isWindows() {
		String os = System.getProperty("os.name").toUpperCase();
		if (os.indexOf("WINDOWS") != -1) {
			return true;
		}
		return false;
	}
	
	public static void main(String args[]){
		RestartServiceStarter.restart("8088");
	}
}
