/*
 * Builds the license file location for one account group, resolved against the guessed application
 * directory, by inserting the group id as a folder just before the file name of a base relative
 * path.
 */
package com.callebex.tpexp.tpserver.pms.license;

import com.callebex.np.env.comm.StringCipher;
import com.callebex.npserver.server.sysproc.CurrentappHelper;

import java.io.File;

import org.apache.log4j.Category;

//许可文件可以根据accgrpid的不同，从不同路径进行读取
public class LicenseReader {
	
	Category logger = Category.getInstance(LicenseReader.class);
	
	public File readLicenseFile(String accgrpid){
		File homedir = CurrentappHelper.guessAppdir();
		String str = StringCipher.decrypt("","");		
		int temp = str.lastIndexOf("/");
		// With a base path a/lic.dat and group g1 the result is a/g1/lic.dat, because the second
		// part keeps its leading slash.
		String otherpath = str.substring(0, temp+1) + accgrpid + str.substring(temp);
		File licensef = new File(homedir, otherpath);
		return licensef;
	}
}
