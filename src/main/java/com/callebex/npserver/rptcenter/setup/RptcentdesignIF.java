/*
 * Lets report screens save a style given as a string.
 */
package com.callebex.npserver.rptcenter.setup;

/**
 * 报表界面
 *
 */
public interface RptcentdesignIF {
 
  public void saveStyle(String sty );
  
}
