package com.callebex.npserver.server;

import com.callebex.np.utils.MD5Helper;

import java.io.File;

import org.apache.log4j.Category;

/**
 * Caches one GetHardObj per JVM. The first call picks the source, and later calls reuse the
 * result.
 */
public class GetHardInfo {
	static Category logger = Category.getInstance(GetHardInfo.class);
	public static GetHardObj hardinfo = null ;
	public static GetHardObj getHardO() {
		if(hardinfo != null)
			return hardinfo;
		logger.info("取硬件信息==========================");
		try {
			  GetHardOri gho = new GetHardOri();
			  String dllpath = GetHardOri.getDllPath();
			  File dllfile = new File(dllpath);
			  // Prefers the native library under WEB-INF/lib. Without it, runs hardinfo.exe and
			  // parses its output.
			  if(dllfile.exists()){
				  hardinfo = gho.readHardInfo();
			  }else{
				  GetHardP ghp = new GetHardP();
				  hardinfo = ghp.cmdHardInfo();
			  }
		}catch (Exception e) {
			logger.info("error",e);
		}
		logger.info("cpu==========" + hardinfo.getCpu());
		logger.info("idesn==========" + hardinfo.getIde());
		logger.info("biosn==========" + hardinfo.getBios());
		return hardinfo;
	}

	/**
	 * The server code is the MD5 of cpu, ide and bios concatenated in that order, then trimmed.
	 * Changing the order changes every code.
	 */
	public static String genServerCode(){
		String cpu = getHardO().getCpu();
		String ide = getHardO().getIde();
		String bis = getHardO().getBios();
		String nodejcm = ((new StringBuilder(String.valueOf(cpu))).append(ide).append(bis)).toString();
		return MD5Helper.MD5(nodejcm.trim());
	
	}
	
	
	/**
	 * The format is md5(cpu):md5(ide):md5(bios):serverCode, and the last part equals
	 * genServerCode().
	 */
	public static String genAllCodeInfo(){
		String cpu = getHardO().getCpu();
		String ide = getHardO().getIde();
		String bis = getHardO().getBios();
		String codeViuFormat;
		String strDz = (new StringBuilder(String.valueOf(cpu))).append(ide).append(bis).toString();
		codeViuFormat = ((new StringBuilder(String.valueOf(getCpusn()))).append(":").append(getIdeNum()).append(":").append(getBios()).append(":").append(MD5Helper.MD5(strDz.trim()))).toString();
		return codeViuFormat;

	}
	
	public static String getIdeNum(){
		String ide = getHardO().getIde();
		return MD5Helper.MD5(ide);
	}

	public static String getCpusn(){
		String cpu = getHardO().getCpu();
		return MD5Helper.MD5(cpu);
	}
	
	public static String getBios(){
		String bis = getHardO().getBios();
		return MD5Helper.MD5(bis);
	}


	public static void main(String[] args) {
		String mac = getHardO().getMac();
		String cpu = getHardO().getCpu();
		String ide = getHardO().getIde();
		String bis = getHardO().getBios();
		System.out.println("mac========"+mac);
		System.out.println("cpu==========="+cpu);
		System.out.println("ide=========="+ide.trim());
		System.out.println("bios========"+bis.trim());
		System.out.println("md5===========" + genAllCodeInfo());
	}
	

}
