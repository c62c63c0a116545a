/*
 * Provisions the first ET199 device: buildET199 verifies the level-1 PIN, wipes and recreates the
 * root, replaces both PINs with the bean's, writes five files from disk, then writes one RSA block
 * from EtencHelper. Each private helper reads a whole source file, creates a device file of that
 * exact size and writes it from offset 0. The handle, once opened, is closed in finally.
 */
package com.callebex.tpexp.tpserver.pms.licensedog;

import com.ET199.ET199;
import com.ET199.ET_EXCEPTION;

import java.io.File;
import java.io.FileInputStream;

public class EtWriter {
	/**
	 * 初始化ET199：重建根目录、设置密码，并写入公钥、私钥、可执行程序和加密后的身份数据。
	 */
	public void buildET199(ET199Bean bean,String sign) throws Exception{

		String devpin="123456781234567812345678"; //开发商初始密码
		String defaultpin="12345678";
		ET199 et=null;
		try {
			//检测是否有加密锁
			if(ET199.Enum()<1){
				throw new Exception("找不到ET199");
			}
			et=new ET199(0);
			et.ChangeDir("\\");
			boolean initializeConfig=false;
			// Tries the built-in level-1 PIN first. If that throws, the bean's devPin is tried, so
			// a device whose PIN was already changed to it can be rebuilt.
			try {
				et.VerifyPin(devpin.getBytes(), 1);
			} catch (ET_EXCEPTION e) {
				System.out.println(e.getReason());
				try {
					et.VerifyPin(bean.getDevpin().getBytes(), 1);
					initializeConfig=true;
				} catch (final Exception e1) {
					throw new Exception("坏了，开发商缺省密码3个8和"+bean.getDevpin()+"都不对");
				}
			}
			// Every file below is created in a freshly recreated root directory.
			et.EraseDir(null);
			et.CreateDir(null, 0, 0);
			et.ChangeDir("\\");

			// Old values passed here are the built-in defaults declared above. Level 1 gets
			// devPin, and level 0 gets defaultPin.
			et.ChangePin(devpin.getBytes(), bean.getDevpin().getBytes(),1, (byte) 0);
			et.ChangePin(defaultpin.getBytes(), bean.getDefaultpin().getBytes(), 0, (byte) 0);
			System.out.println("已设置开发商密码");
			et.VerifyPin(bean.getDevpin().getBytes(), 1);
			System.out.println("已创建根目录");

			writeIdPubFile(et,bean.getId_pub_file());
			System.out.println("已写入身份验证公钥");
			writeComPriFile(et,bean.getCom_pri_file());
			System.out.println("已写入通信私钥");
			writeExeFile(et,bean.getC51_0001_file(),"0001");
			System.out.println("已写入可执行程序0001");
			writeExeFile(et,bean.getC51_0002_file(),"0002");
			System.out.println("已写入可执行程序0002");
			writeExeFile(et,bean.getC51_0003_file(),"0003");
			System.out.println("已写入可执行程序0003");
			EtencHelper etencHelper = new EtencHelper();
			byte[] encodeIdmsg = etencHelper.encodeIdmsg(sign,bean.getId_pri_file());
			// encodeIdmsg opens its own handle to device 0 through Ethelper.init, and the PIN is
			// verified again on this handle before 0010 is created.
			et.VerifyPin(bean.getDevpin().getBytes(), 1);
			writeEncryptedId(et,encodeIdmsg,"0010");
			System.out.println("已写入加密后的身份数据0010");
		} catch(final ET_EXCEPTION e) {
			System.out.println(e.getExceptionCode()+","+e.getReason());
			e.printStackTrace();
			throw e;
		} finally{
			if(et!=null){
				et.Close();
			}
		}
	}

	private void writeEncryptedId(ET199 et, byte[] encodeIdmsg,String name) throws Exception {
		et.CreateFile(name, encodeIdmsg.length, (byte) 1);
		et.WriteFile(name, 0, encodeIdmsg, encodeIdmsg.length);
	}
	
	/**
	 * The buffer size is file.length() cast to int, and the device file gets exactly that size.
	 * The type code is 0 here, 2 for 2001, 3 for 2002 and 1 for 0010.
	 */
	private void writeExeFile(ET199 et,File file,String fileName) throws Exception {
		byte[] content=new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(content);
		in.close();
		et.CreateFile(fileName, content.length, (byte) 0);
		et.WriteFile(fileName, 0, content, content.length);
	}

	private void writeComPriFile(ET199 et,File file) throws Exception {
		byte[] content=new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(content);
		in.close();
		String name = "2002";
		et.CreateFile(name, content.length, (byte)3);
		et.WriteFile(name, 0, content, content.length);

	}

	private void writeIdPubFile(ET199 et,File file) throws Exception {
		byte[] content=new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(content);
		in.close();
		String name = "2001";
		et.CreateFile(name, content.length, (byte)2);
		et.WriteFile(name, 0, content, content.length);

	}
}
