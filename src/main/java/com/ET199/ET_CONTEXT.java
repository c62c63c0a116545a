/*
 * Plain holder of per-device values; the constructor records only the index, zeroes the other
 * numbers and leaves the three byte arrays null.
 */
package com.ET199;

class ET_CONTEXT 
{
	  public int dwIndex ;      // 设备序列号
	  public int dwVersion ;    // 版本号
	  public int hLock ;        // 文件句柄
	  public int dwCustomer ;   // 开发商代号
	
	  public byte[] reserve ;
	  public byte[] bAtr ;      // ATR结构体
	  public byte[] bID ;

	  public ET_CONTEXT( int newdwIndex )
	  {
		 dwIndex    = newdwIndex ;
		 dwVersion  = 0 ;
		 hLock      = 0 ;
		 dwCustomer = 0 ;
		 reserve    = null ;
		 bAtr       = null ;
		 bID        = null ;
	  }

}
