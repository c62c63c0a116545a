/*
 * FTP upload and download helpers built on Apache Commons Net FTPClient. The public methods
 * connect using the host, port, user and password read from the server settings when the class is
 * loaded. Each call uses its own FTPClient and disconnects in finally. The private methods take
 * the connection details as arguments instead. CheckReleaseService uses downFile to fetch release
 * packages, and every method reports failure through a false result or a printed stack trace
 * rather than an exception.
 */
package com.callebex.tpexp.tpserver.pms.release;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import java.util.Properties;

import com.callebex.npserver.dbcp.DBConnectPoolFactory;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Category;

/**
 *  FTP 上传，下载 例子
 *
 */
public class FtpUtilService {
	static Category logger = Category.getInstance(FtpUtilService.class);

	/** 设置(WEB-INF/serverconfig.properties的ftpip,ftpport,ftpuser,ftppassword) */
	static Properties settings = DBConnectPoolFactory.loadSettings();

	/** FTP 端口*/
	public static int port = Integer.parseInt(settings.getProperty("ftpport", "21"));
    /** FTP 服务器地址 */
    public static String ip = settings.getProperty("ftpip", "");
    
    /** FTP 用户名 */
    public static String username = settings.getProperty("ftpuser", "");
    
    /** FTP 密码*/
    public static String password = settings.getProperty("ftppassword", "");


    
	/** 上传文件 
	 * @return*/
	private static boolean uploadStream(String Ip,int port, String userName, String Passwd,String remotePath,String fileName, InputStream in) {
		// Connects, logs in and checks the reply code left by the login. flag becomes true once
		// logout returns without an IOException; the boolean results of changeWorkingDirectory and
		// storeFile are not checked.
		boolean flag = false;
        FTPClient client = new FTPClient();
        try {
        	
        	client.connect(Ip, port);
        	client.login(userName, Passwd);
        	
            int reply = client.getReplyCode();
        	
            if (!FTPReply.isPositiveCompletion(reply)) {
            	client.disconnect();
            	return flag;
            }
            client.changeWorkingDirectory(remotePath);
            client.setFileType(FTPClient.BINARY_FILE_TYPE);
        	client.storeFile(fileName, in);
        	// The caller's stream is closed here only on the successful path.
        	in.close();
        	client.logout();
        	flag = true;
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if (client.isConnected()) {
                try {
                	client.disconnect();  
                } catch (IOException ioe) {
                }  
            }
        }
		return flag;
	}
	
	
	 /** 上传文件
	 *@param path :本地文件路径
	 *@param URL :远程路径  
	 *@param filename :上传后的文件名称
	     * */
	    public boolean uploadFile(String path, String URL, String filename) {
	        boolean flag = false;
	        FTPClient ftp = new FTPClient();
	        try {
	            // connectServer returns the login result, so false covers both a failed connect
	            // and a rejected login.
	            boolean connectServer = connectServer(ftp);
	            logger.info("获取连接返回====" + connectServer);
	            if (!connectServer) {
	                return false;
	            }
	            int reply = ftp.getReplyCode();
	            if (!FTPReply.isPositiveCompletion(reply)) {
	                ftp.disconnect();
	                return flag;
	            } else {
	            	logger.info("创建目录===start" + URL);
	            	// isExit leaves the working directory at URL when it exists, otherwise asks
	            	// the server to create it.
	            	isExit(ftp, URL, filename);
	            	logger.info("创建目录===end" + filename);
	                File fileFrom = new File(path);
	            	// The local file is checked after the remote directory step, so a missing file
	            	// still leaves any newly created directory in place; finally disconnects
	            	// either way.
	            	if (!(fileFrom.isFile() && fileFrom.exists())) {
	            		logger.info("文件不存在！" + "path = " + path);
	            		return false;
	            	}
	            	
	            	FileInputStream in = new FileInputStream(fileFrom);
	     
	                // 切换到上传目录
	                ftp.changeWorkingDirectory(URL);
	                //设置文件类型为二进制类型  
	                ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
	                logger.info("upload start===============");
	                // 上传
	                ftp.storeFile(filename, in);
	                //关闭连接
	                in.close();
	                //关闭远程连接
	                ftp.logout();
	                logger.info("upload end===============");
	                flag = true;
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            closeServer(ftp);
	        }
	        return flag;
	    }

	    /**
	     * 目录不存在时创建目录
	     * @param directory
	     */
	    public static void isExit(FTPClient ftp, String directory, String filename) {
	            try {
	                // A false result from changeWorkingDirectory is taken to mean the directory
	                // does not exist.
	                boolean flag= ftp.changeWorkingDirectory(directory);
	                if(!flag){
	                	// 设置目录文件
	                	ftp.makeDirectory(directory);
	                }
	            } catch (IOException e1) {
	                e1.printStackTrace();
	            }
	        
	    }

	    /**
	     * 连接FTP服务器
	     * @return
	     */
	    public static boolean connectServer(FTPClient ftp) {
	        try {
	            // Uses the static settings; any exception from connect or login is printed and
	            // reported as false.
	            ftp.connect(ip, port);
	            return ftp.login(username, password);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return false;
	    }


	    /**
	     * 关闭FTP服务器
	     * @param ftp
	     * @return
	     */
	    public boolean closeServer(FTPClient ftp) {
	        try {
	            // Disconnects whether or not a connection was made, and returns false only when
	            // disconnect throws.
	            if (ftp != null) {
	                ftp.disconnect();
	            }
	            return true;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return false;
	    }
	
	public void testUpLoadFromDisk() {
		try {
			// Opens a fixed local file and hands the stream to uploadStream, which closes it only
			// after a successful store.
			FileInputStream in=new FileInputStream(new File("D:/test.rar"));
			boolean flag=uploadStream("127.0.0.1", 21, "testuser", "<FTP_PASSWORD>", "hh\\tt", "test.zip", in);
			System.out.println(flag);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}
	}
	
	
	public void testUpLoadFromString() {
		try {
		
			// Uploads the UTF-8 bytes of a fixed string as a text file through uploadStream.
			InputStream is=new ByteArrayInputStream("这是要写入的字符串！".getBytes("utf-8"));
			boolean flag=uploadStream("127.0.0.1", 21, "administrator", "<ADMIN_PASSWORD>", "test", "test.txt", is);
			System.out.println(flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**  
	 * Description: 向FTP服务器下载文件  
	 *   
	 * @param Ip  
	 *            FTP服务器hostname  
	 * @param port  
	 *            FTP服务器端口  
	 * @param userName  
	 *            FTP登录账号  
	 * @param Passwd  
	 *            FTP登录密码  
	 * @param remotePath  
	 *            FTP服务器上的相对路径  
	 * @param matchFileName  
	 *            要下载的文件名  
	 * @param localPath  
	 *            下载后保存到本地的路径  
	 * @return  
	 */
	private boolean downloadMatchingFile(String Ip,int port, String userName, String Passwd,String remotePath,String matchFileName, String localPath) {
		boolean flag = false;
		FTPClient client = new FTPClient();
		try {
			// Unlike downFile, this does not switch to passive mode. flag is set once logout
			// succeeds, whether or not any listed name matched.
			client.connect(Ip, port);
			client.login(userName, Passwd);
			int reply = client.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				client.disconnect();
				return flag;
			}
			client.changeWorkingDirectory(remotePath);
			client.setFileType(FTPClient.BINARY_FILE_TYPE);

			// 获得远端文件名数组
			FTPFile[] fs = client.listFiles();
			for (FTPFile ff : fs) {
				// 判断FTP目录中是否有指定的文件
				if (ff.getName().equals(matchFileName)) {
					// The local name joins localPath and the remote name with a forward slash.
					File localFile = new File(localPath + "/" + ff.getName());
					// 本地文件输出流
					OutputStream os = new FileOutputStream(localFile);
					// 将要下载的文件写入本地指定文件流
					client.retrieveFile(ff.getName(), os);
					os.close();
				}
			}
			client.logout();
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (client.isConnected()) {
				try {
					client.disconnect();
				} catch (IOException ioe) {
				}
			}
		}

		return flag;
	}

	
	/** 下载文件 */
	public boolean downFile(String remotePath, String fileName, String localPath) {
		boolean flag = false;
		FTPClient ftp = new FTPClient();
		try {
			// flag starts false and is set only from retrieveFile for a listed file whose name
			// equals fileName exactly, so a missing file gives false even when the session
			// succeeds.
			boolean connectServer = connectServer(ftp);
			logger.info("连接返回=====" + connectServer);
			if (!connectServer) {
				return false;
			}
			int reply = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				closeServer(ftp);
				return flag;
			} else {
				logger.info("ip=" + ip + "转移到FTP服务器目录========" + remotePath);
				// A failed directory change returns false; the finally block still disconnects.
				boolean changeWorkingDirectory = ftp.changeWorkingDirectory(remotePath);//切换到远程目录
				if(!changeWorkingDirectory){
					logger.info("切换FTP服务器目录出错！请检查FTP服务器是否正常运行！");
					return false;
				}
				logger.info("remotePath=" + changeWorkingDirectory);
				// Passive mode is set before listing so that the data connections for the listing
				// and the retrieval are opened from this side.
				ftp.enterLocalPassiveMode();//进入被动模式
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				//文件列表
				FTPFile[] fs = ftp.listFiles();
				
				logger.info("fs.length========"+fs.length);
				for (FTPFile ff : fs) {
					logger.info("ff.getName()=" + ff.getName());
					if (ff.getName().equals(fileName)) {
						// For a release check this is the install directory from
						// CheckReleaseService, e.g. WEB-INF/install/V2_ALL.zip under the
						// application directory.
						File localFile = new File(localPath + File.separator + fileName);
						logger.info(localFile.getAbsolutePath());
						// 本地文件输出流
						OutputStream os = new FileOutputStream(localFile);
						// 将要下载的文件写入本地指定文件流
						flag = ftp.retrieveFile(ff.getName(), os);
						//关闭流
						os.close();
					}
				}
				logger.info("logout=========");
				ftp.logout();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("downFile异常====="+e.getMessage());
		} finally {
			closeServer(ftp);
		}
		return flag;
	}

	/**
	 * 调downloadMatchingFile方法下载文件
	 * */
	public void testDownFile() {
		try {
			// Calls downloadMatchingFile with fixed connection details and a remote directory
			// under release.
			boolean flag=downloadMatchingFile("192.168.100.110", 21, "testuser", "<FTP_PASSWORD>", "release/hh", "test.rar","D:/");
			System.out.println(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void main(String[] args) {
		FtpUtilService ftpUtil = new FtpUtilService();
		
		//下载
		ftpUtil.downFile("release/IS3-DWS32.15.0631_INC", "IS3-DWS32.15.0631_INC", System.getProperty("user.dir"));
		
	}
	
	public void uploadByNpserver(String absolutePath,String remofilename,String filename ){
		try {
			logger.info("start======uploadByNpserver======");
        	// Arguments pass through by position: absolutePath is the local file, remofilename the
        	// remote directory and filename the name to store.
        	if(uploadFile(absolutePath, remofilename, filename)){
        		System.out.println(filename + "上传成功！");
        		logger.info(filename + "上传成功!!!!!!!！");
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void downloadByNpserver(String absolutePath,String remofilename,String filename ){
		try {
			logger.info("start======downloadByNpserver======");
			// Arguments pass through by position: absolutePath is the remote directory,
			// remofilename the file to fetch and filename the local directory.
			if(downFile(absolutePath, remofilename, filename)){
				logger.info(filename + "下载成功！!!!!!");
				System.out.println(filename + "下载成功！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
