/*
 * Writes a pivot table into an Excel workbook and saves it as an .xls file that the user picks.
 * exportExcel first has the PivottableCreator fill the sheet. It then shows a save dialog from a
 * chooser kept across calls, forces the .xls suffix, writes the workbook and opens
 * ExportResultDlg. That dialog's buttons call openFile or openFolder on the saved path and then
 * dispose it. Cancelling the save dialog returns without writing anything.
 */
package com.callebex.npserver.rptcenter.setup;

import com.callebex.np.gui.control.CDialog;
import com.callebex.npserver.rptcenter.pivottable.PivottableCreator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 导出excel
 */
public class Exporthelper {
  /**
   * Created on the first export and reused, so later exports start in the directory last used.
   */
  JFileChooser fileChooser=null;
  Category log=Category.getInstance(Exporthelper.class);
  
  protected void exportExcel(PivottableCreator pvc,HSSFWorkbook wk, HSSFSheet sheet,String outname) throws Exception {
    // The sheet is filled before the user is asked, so it is filled even when the save is
    // cancelled.
    pvc.exportExcel(wk,sheet);
    if (fileChooser==null) {
      fileChooser=new JFileChooser();
      fileChooser.setFileFilter(new XlsFileFilter());
      fileChooser.setCurrentDirectory(new File("."));
    }
    
    File currentdir = fileChooser.getCurrentDirectory();
    // Proposed name: an outname of "sales" gives sales.xls in the chooser's current directory.
    File file=new File(currentdir,outname+".xls");
    fileChooser.setSelectedFile(file);
    if (fileChooser.showSaveDialog(null)!=JFileChooser.APPROVE_OPTION) {
      return;
    }
    
    file = fileChooser.getSelectedFile();
    // Case is ignored, so "a.XLS" is kept as it is, while "report" becomes "report.xls" in the
    // same folder.
    if (!file.getName().toLowerCase().endsWith(".xls")) {
      //保证后缀是xls
      String filename=file.getName()+".xls";
      file=new File(file.getParentFile(),filename);
    }
    
    FileOutputStream fos=new FileOutputStream(file);
    wk.write(fos);
    fos.close();
    
    // No owner frame is given, and pack sizes the dialog to its three buttons before it is shown.
    ExportResultDlg dlg=new ExportResultDlg(null,file);
    dlg.pack();
    dlg.setVisible(true);
    
  }

  class ExportResultDlg extends CDialog{
    File dlgfile=null;
    ExportResultDlg(Frame f,File file){
      super(f,"保存成功",true);
      this.dlgfile=file;
      initButtons();
      localCenter();
    }
    void initButtons(){
      Container ct=this.getContentPane();
      ct.setLayout(new BorderLayout());
      JPanel p=new JPanel();
      ct.add(p,BorderLayout.CENTER);
      JButton button=new JButton(new AbstractAction("打开文件") {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Both open buttons dispose the dialog even when the desktop call fails, because
          // openFile and openFolder only print the error.
          openFile(dlgfile.getPath());
          ExportResultDlg.this.dispose();
        }
        
      });
      p.add(button);
      
      button=new JButton(new AbstractAction("打开目录") {

        @Override
        public void actionPerformed(ActionEvent e) {
          openFolder(dlgfile.getPath());
          ExportResultDlg.this.dispose();
        }
        
      });
      p.add(button);
      
      button=new JButton(new AbstractAction("关闭") {

        @Override
        public void actionPerformed(ActionEvent e) {
          ExportResultDlg.this.dispose();
        }
        
      });
      p.add(button);
     
    }
   
  }
  void openFolder(String folder){
    // The desktop's file manager opens the folder that holds the file. An error is only printed.
    try {
      Desktop.getDesktop().open(new File(folder).getParentFile());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  void openFile(String file){
    // The file opens with the program the desktop associates with it.
    try {
      Desktop.getDesktop().open(new File(file));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
 
  class XlsFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
      // Directories pass so the user can still browse into them.
      if (f.isDirectory())
        return true;
      if (f.getName().toLowerCase().endsWith(".xls")) {
        return true;
      } else
        return false;

    }

    @Override
    public String getDescription() {
      return "excel文件(*.xls)";
    }

  }
}
