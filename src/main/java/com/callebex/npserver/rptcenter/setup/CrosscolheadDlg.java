/*
 * Shows a small dialog at a given point with two buttons that store an expand-all or collapse-all
 * columns choice in result and then call onOk. The caller reads result afterwards, and it stays 0
 * if neither button was pressed.
 */
package com.callebex.npserver.rptcenter.setup;

import com.callebex.np.gui.control.CDialogOkcancel;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

/**
 * 列表头的对话框
 */
public class CrosscolheadDlg extends CDialogOkcancel {
 
  public static final int expandrow=1;//展开全部列
  public static final int collapserow=2;//收起全部列
  /**
   * 选择的操作
   */
  public int result;
  
  /**
   * @param f
   * @param startpos 对话框位置
   */
  public CrosscolheadDlg(Frame f,Point startpos) {
    super(f, "", true);
    Container ct = this.getContentPane();
    ct.setLayout(new FlowLayout(FlowLayout.LEADING));
 
    ct.add(new JButton(new AbstractAction("展开全部列") {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Set before onOk, so result already holds the choice whatever onOk goes on to do.
        result=expandrow;
        onOk();
      }
      
    }));
    ct.add(new JButton(new AbstractAction("收起全部列") {

      @Override
      public void actionPerformed(ActionEvent e) {
        result=collapserow;
        onOk();
      }
      
    }));
    this.setLocation(startpos);
  }

}
