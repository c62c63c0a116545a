/*
 * Holds a rectangle giving where data sits on screen and its size.
 */
package com.callebex.npserver.rptcenter.setup;

import java.awt.Rectangle;

/**
 * 记录数据在界面上的位置和尺寸
 */
public class Posinfo {
  public Rectangle rect;

  public Posinfo(int x, int y, int width, int height) {
    this.rect=new Rectangle(x,y,width,height);
  }

}
