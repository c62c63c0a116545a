package com.callebex.tpexp.tpserver.pms.license;

public class LicensePIN {
  
  public static String PIN = "YOUR_UKEY_PIN"; 
   
  public static String SITEMODE= "全局用户"; 
  
  public static String BUSITYPE_ECODE = "电子监管"; 
  
}
