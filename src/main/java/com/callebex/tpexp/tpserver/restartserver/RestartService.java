/*
 * Stops a Tomcat instance, waits until its port can be bound again, deletes the listed jars from
 * the library directory, then starts Tomcat. It runs as its own JVM, launched by
 * RestartServiceStarter with the Tomcat home and port as arguments. main stores these in static
 * fields that restart and its helpers read, so restart must only run after both are set.
 */
package com.callebex.tpexp.tpserver.restartserver;

import com.callebex.np.utils.DirHelper;
import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.UnknownHostException;

public class RestartService {

	static String tomcatHome;

	static String tomcatPort;

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Both arguments are required; with fewer it prints usage and returns without touching
		// Tomcat.
		if (args == null || args.length < 2) {
			System.out.println("useage : java RestartService tomcathome tomcatport");
			return;
		}
		tomcatHome = args[0].trim();
		tomcatPort = args[1].trim();
		restart();
	}

	public static void restart() {
		String command;

		String catalina = "catalina";
		String catalinaScript;
		if (isWindows()) {
			catalinaScript = catalina + ".bat";
		} else {
			catalinaScript = catalina + ".sh";
		}

		// With home "c:/tomcat51" on Windows this gives "c:/tomcat51/bin/catalina.bat ", and
		// appending "stop" completes the command.
		command = tomcatHome + "/bin/" + catalinaScript + " ";

		runStopCommand(command + "stop");
		// Polls every two seconds until the port is free. Because isPortFree also returns false
		// for a non-numeric port, the loop keeps polling for as long as that stays so.
		while (!isPortFree()) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {

			}
		}
//		启动tomcat之前删除lib下的无用的jar包
	File[] files=	CurrentappHelper.getLibrarydir().listFiles();
		// listFiles returns null for a missing or unreadable directory, and the null check turns
		// that into zero iterations.
		for(int i=0;files!=null&&i<files.length;i++){
			File file =files[i];
		//判断文件是文件 类型并且无用文件列表中是否包含此文件
			if(!file.isDirectory()&&NotuseJar.getInstance().getNotuserJarlist().contains(file.getName())){
				DirHelper.clearFile(file);					
			}
		}

		// Start goes through startup.sh or startup.bat instead of the catalina script used for
		// stop.
		if (!isWindows()) {
			runStartCommand(tomcatHome + "/bin/startup.sh");

		} else {
			runStartCommand(tomcatHome + "/bin/startup.bat");
		}
	}

	/**
	 * Reads all of the script's output, decoded as GBK, before calling waitFor, so the child is
	 * not left blocked on a full output pipe.
	 */
	private static void runStopCommand(String command) {
		System.out.println(command);
		System.out.println(tomcatHome);
		try {
			Process p = Runtime.getRuntime().exec(command, null,
					new File(tomcatHome + "/bin"));
			InputStream is = p.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "gbk"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
			}
			reader.close();
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("stop tomcat done");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void runStartCommand(String command) {
		System.out.println(command);
		try {
			Process p = Runtime.getRuntime().exec(command, null,
					new File(tomcatHome + "/bin"));
			InputStream is = p.getInputStream();
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "gbk"));
			// Output is drained on a separate thread while this thread waits for the start script
			// to exit, so the child can keep writing.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String line = null;
						while ((line = reader.readLine()) != null) {
							System.out.println(line);
						}
						reader.close();
					} catch (Exception e) {
					}
				}
			}).start();
			try {
				p.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("start tomcat done");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opening a server socket on the port succeeds only when no process holds it. Any failure,
	 * including a non-numeric port string, counts as busy.
	 */
	private static boolean isPortFree() {
		try {
			// 尝试监听端口以判断端口是否已释放
			new ServerSocket(Integer.valueOf(tomcatPort)).close();
		} catch (NumberFormatException e) {
			return false;
		} catch (UnknownHostException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	private static boolean isWindows() {
		String os = System.getProperty("os.name").toUpperCase();
		if (os.indexOf("WINDOWS") != -1) {
			return true;
		}
		return false;
	}
}
