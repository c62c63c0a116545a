/*
 * Provides a Swing editor window for report data-model files. A toolbar and the F8/F9 keys let the
 * user open a local file, create a new model, save, run a test, upload files to the server, and
 * list, download or delete the models stored there. The loaded model (rptModel) and its file
 * (currentFile) are shared by all these actions, and each time the model is replaced, bind()
 * pushes it into the tree on the left of the split pane. A test run saves first, collects any
 * parameter values, then executes on a background thread while a progress dialog is shown. Uploads
 * send a file as a series of requests of at most 102400 bytes each, and each request carries its
 * start offset, its length and a finished flag.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.Sumdbmodel;
import com.callebex.np.gui.ste.COpframe;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.npclient.download.MThreadDownloadhelper;
import com.callebex.npserver.databridge.executor.Rptdataexecutor;
import com.callebex.npserver.databridge.rptdatamodel.wrap.DatabridgerptdatamodelWrap;
import com.callebex.npserver.databridge.setup.SearchablecolumnPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class DatabridgeRptFrm extends COpframe {
	/**
	 * The model being edited. It stays null until a file is opened, created or downloaded, and
	 * while it is null doSave and runTest do nothing.
	 */
	DatabridgerptdatamodelWrap rptModel=null;
	Category logger=Category.getInstance(DatabridgeRptFrm.class);
	JFileChooser fileChooser=null;
	/**
	 * The save target. It is set by opening, downloading or the save dialog, and reset to null by
	 * newRptdatamodel so that the next save asks for a path.
	 */
	private File currentFile;
	
	public DatabridgeRptFrm() {
		initComponents();

	}
	JSplitPane splitPane=null;

	private Rptmenutree menuTree;
	
	void initComponents(){
		Container content=this.getContentPane();
		content.setLayout(new BorderLayout());
		content.add(createToolBar(),BorderLayout.NORTH);
		
		splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);		
		content.add(splitPane,BorderLayout.CENTER);
		// Overrides JSplitPane's own F8 binding, which Swing uses for moving the divider, so that
		// F8 reaches the window-wide test shortcut instead.
		disableF8Key(splitPane);
		
		menuTree=new Rptmenutree();
		menuTree.setCentersplitpane(splitPane);
		splitPane.setLeftComponent(menuTree);
		splitPane.setRightComponent(new JPanel());
		// Gives the tree 300 pixels of width.
		splitPane.setDividerLocation(300);
		
		bindShortcuts();
		
	}
	
	public void bind()  {
		menuTree.bind(rptModel);
		// getRowCount is re-read on every pass and grows as rows expand, so nested levels are
		// opened too and not only the top ones.
		for(int i=0;i<menuTree.getRowCount();i++)
			menuTree.expandRow(i);
		menuTree.setSelectionRow(0);
	}
	
	
	@Override
	public Dimension getPreferredSize(){
		return new Dimension(1024,800);
	}
	
	JPanel createToolBar(){
		JPanel rtn=new JPanel();		
		rtn.setLayout(new FlowLayout(FlowLayout.LEADING));
		

		rtn.add(new JButton(new AbstractAction("查看报务器报表清单"){
			public void actionPerformed(ActionEvent e){
				showRptList();
			}
		}));
		
		rtn.add(new JButton(new AbstractAction("新建报表"){
			public void actionPerformed(ActionEvent e){
				newRptdatamodel();
			}
		}));
		
		rtn.add(new JButton(new AbstractAction("打开本地报表"){
			public void actionPerformed(ActionEvent e){
				openRptdatamodel();
			}
		}));
		rtn.add(new JButton(new AbstractAction("保存 F9"){
			public void actionPerformed(ActionEvent e){
				doSave();
			}
		}));
		rtn.add(new JButton(new AbstractAction("测试 F8"){
			public void actionPerformed(ActionEvent e){
				runTest();
			}
		}));
		rtn.add(new JButton(new AbstractAction("上传服务器"){
			public void actionPerformed(ActionEvent e){
				uploadFiles();
			}
		}));
		
		return rtn;
	}
	protected void openRptdatamodel() {
		if(fileChooser==null)
		{
			fileChooser=new JFileChooser(new File("."));
			fileChooser.setFileFilter(new DatabridgerptfileFilter());
		}
		// The chooser is shared with uploadFiles, which turns multi-selection on, so it is turned
		// off again here.
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		if(fileChooser.showDialog(this,"打开")!=JFileChooser.APPROVE_OPTION)
			return;
		File file=fileChooser.getSelectedFile();
		try{
			rptModel=DatabridgerptdatamodelWrap.create(file);
			// Only a file that was read becomes the save target.
			currentFile=file;
			bind();
		}catch(Exception ex)
		{
			logger.error("error",ex);
			CMessageDialog.errorMessage(null,"错误",ex.getMessage());
			return;
		}
		
	}
	protected void doSave() {
		// A nonzero result from the tree's confirm stops the save before anything is checked or
		// written.
		if(menuTree.confirm()!=0)
			return;
		if(rptModel==null)
			return;
		menuTree.confirm();
		// An empty report name is rejected, and nothing is written.
		if(rptModel.datamodelname.length()==0)
		{
			CMessageDialog.errorMessage(null,"错误","输入报表名");
			return;
		}
		File f=null;
		// An existing target is reused without asking. Otherwise the chosen file becomes
		// currentFile before writing, so later saves go to it without a dialog even if this write
		// fails.
		if(this.currentFile!=null)
		{
			f=this.currentFile;
		}else
		{
			if(fileChooser==null)
			{
				fileChooser=new JFileChooser(new File("."));
				fileChooser.setFileFilter(new DatabridgerptfileFilter());
			}
			fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
			if(fileChooser.showDialog(this,"保存")!=JFileChooser.APPROVE_OPTION)
				return;
			currentFile=fileChooser.getSelectedFile();
		}
		try{
			// The finally block restores the cursor whether save succeeds or throws.
			setWaitcursor();
			rptModel.save(currentFile);
		}catch(Exception ex)
		{
			logger.error("error",ex);
			CMessageDialog.errorMessage(null,"错误",ex.getMessage());
			return;
		}finally
		{
			setDefaultcursor();
		}
		// Reached only after a successful write, because the catch block returns.
		menuTree.onSaved();
		
	}
	void runTest() {
		// The outcome of doSave is not checked, so the test still runs on the in-memory model if
		// the save was skipped or failed.
		doSave();

		TUserinfo userinfo=TUserinfo.getCurrentoperator();
		
		RptsystemParam sysParamProvider=new RptsystemParam(userinfo);
		HashMap paramValues=new HashMap();
		if(this.rptModel==null)
			return;
		// The parameter dialog appears only when the model declares parameters, and cancelling it
		// aborts the run. Otherwise the executor gets an empty map.
		if(this.rptModel.params.size()>0)
		{
			InputcondDlg dlg=new InputcondDlg(rptModel,sysParamProvider);
			dlg.pack();
			dlg.setVisible(true);
			if(!dlg.isOk())
				return;
			paramValues=dlg.getParamvalues();
		}
		
		RptProgress dlg=new RptProgress(this);

		// The snapshots let the worker keep using this model even if the field is replaced while
		// it runs.
		final HashMap params=paramValues;
		final DatabridgerptdatamodelWrap model=rptModel;
		
		Runnable r=new Runnable()
		{
			public void run()  {
				try{
					// The query runs on the worker thread, so the event thread stays free to show
					// and update the progress dialog.
					final DBTableModel result=new Rptdataexecutor(model,params,sysParamProvider,dlg).execute();
					// Runs once the modal progress dialog is showing; if 中止查询 closed it, nothing is shown.
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							if(!dlg.progressDialog.isVisible())
								return;
							dlg.close();
							ViewrptFrm frm=new ViewrptFrm(model,result);
							frm.pack();
							frm.setVisible(true);
						}
					});
				}catch(Exception ex){
					logger.error("error",ex);
					// Failures are reported through the progress dialog rather than opening a
					// result window.
					dlg.messageBox("错误",ex.getMessage());
				}
			}
		
		};
		// The thread starts before show(), so execution can proceed while the modal dialog blocks
		// this method.
		new Thread(r).start();
		
		dlg.show();
	}
	protected void newRptdatamodel() {
		// Returns null on cancel. Whitespace-only names are rejected after trimming.
		String s=JOptionPane.showInputDialog(this,"新建报表名称","新建报表名称");
		if(s==null)
			return;
		s=s.trim();
		if(s.length()==0)
			return;
		rptModel=new DatabridgerptdatamodelWrap();
		rptModel.datamodelname=s;
		// Clearing the file makes the next save ask for a path instead of overwriting the file
		// that was opened before.
		currentFile=null;
		bind();
	}

	void bindShortcuts(){
		JComponent content=(JComponent)getContentPane();
		// The bindings use WHEN_IN_FOCUSED_WINDOW so that F9 and F8 work whichever child has
		// focus, and they call the same methods as the toolbar buttons.
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_F9,0,false),"save");
		content.getActionMap().put("save",new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				doSave();
			}
		});
		
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_F8,0,false),"test");
		content.getActionMap().put("test",new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
				runTest();
			}
		});
		
	}
	
	
	/**
	 * 1024*100 = 102400 bytes per upload request.
	 */
	final int BUFLN=1024*100;
	
	void uploadFile(String rptname,File file) throws Exception
	{
		// The file length is cast to int. For an empty file the loop never runs, and no request is
		// sent.
		int totallen=(int)file.length();
		byte[] buffer=new byte[BUFLN];
		FileInputStream fis=null;
		try{
			int pos=0;
			fis=new FileInputStream(file);
			while(totallen>0){
				// The code uses the byte count read actually returned. For example, a 250000-byte
				// file is sent as 102400, 102400 and 45200 bytes at offsets 0, 102400 and 204800,
				// and only the last request is marked finished.
				int len=fis.read(buffer);
				totallen-=len;
				boolean finished=totallen==0;
				sendChunk(file,pos,len,buffer,rptname,finished);
				pos+=len;
			}

		}catch(Exception ex)
		{
			// Errors are shown here and not rethrown, so the caller's catch block never sees
			// upload failures.
			logger.error("error",ex);
			CMessageDialog.errorMessage(null,"错误",ex.getMessage());
		}finally
		{
			if(fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	void sendChunk(File file,int pos,int len,byte[] buffer,String rptname,boolean finished) throws Exception
	{
		ClientRequest request=new ClientRequest("databridgerpt:上传数据桥报表提取");
		ParamCommand pm=new ParamCommand();
		request.addCommand(pm);
		pm.addParam("withfile","true");
		pm.addParam("length",String.valueOf(len));
		pm.addParam("startpos",String.valueOf(pos));
		pm.addParam("finished",finished?"true":"false");
		pm.addParam("rptmodelname",rptname);
		
		// Only the first len bytes of the buffer are sent, so a shorter final read does not resend
		// stale bytes.
		BinfileCommand bm=new BinfileCommand(buffer,0,len);
		request.addCommand(bm);
		ServerResponse response=SendHelper.sendRequest(request);
		StringCommand sc=(StringCommand)response.commandAt(0);
		String ret=sc.getString();
		// The first reply command must start with "+OK". Otherwise the reply text is thrown, which
		// ends the upload loop.
		if(!ret.startsWith("+OK"))
			throw new Exception(ret);
	}
	
	// 获取服务器报表提取清单
	Vector<String> fetchRptNames() throws Exception
	{
		ClientRequest request=new ClientRequest("databridgerpt:列数据桥报表提取清单");
		ServerResponse response=SendHelper.sendRequest(request);
		// The status is in the reply's command, and the names are in command 1, separated by
		// colons, so "a:b" becomes [a, b].
		if(!response.getCommand().startsWith("+OK"))
			throw new Exception(response.getCommand());
		StringCommand resultCommand=(StringCommand)response.commandAt(1);
		String[] s=resultCommand.getString().split(":");
		Vector<String> rtn=new Vector<String>();
		for(int i=0;i<s.length;i++)
			rtn.add(s[i]);
		return rtn;
	}
	//删除报表
	void deleteRptmodel(String modelname) throws Exception
	{
		ClientRequest request=new ClientRequest("databridgerpt:删除数据桥报表提取");
		ParamCommand paramCommand=new ParamCommand();
		request.addCommand(paramCommand);
		paramCommand.addParam("rptmodelname",modelname);
		ServerResponse response=SendHelper.sendRequest(request);
		// A reply that does not start with "+OK" is thrown, so the caller leaves its row in place.
		if(!response.getCommand().startsWith("+OK"))
			throw new Exception(response.getCommand());
	}

	/**
	 * Downloads the server's report into conf/数据桥报表/<name>.dbrpt and returns that file.
	 */
	public static  File downloadRptmodel(String rptmodelname) throws Exception
	{
		MThreadDownloadhelper dh=new MThreadDownloadhelper();
		String requestId="databridgerpt:下载数据桥报表提取";
		ParamCommand pm=new ParamCommand();
		pm.addParam("rptmodelname",rptmodelname);
		// The path is relative to the process working directory, and missing directories are
		// created first.
		File targetdir=new File("conf/数据桥报表");
		if(!targetdir.exists())
			targetdir.mkdirs();
		return dh.download(requestId,pm,new File(targetdir,rptmodelname+DatabridgerptfileFilter.EXT));
	}

	//上传
	void uploadFiles() {
		if(fileChooser==null)
		{
			fileChooser=new JFileChooser(new File("."));
			fileChooser.setFileFilter(new DatabridgerptfileFilter());
		}
		// Several files can be chosen. The current file, if any, is preselected and its folder
		// opened.
		fileChooser.setMultiSelectionEnabled(true);
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		if(currentFile!=null)
		{
			fileChooser.setSelectedFile(currentFile);
			fileChooser.setCurrentDirectory(currentFile.getParentFile());
		}
		if(fileChooser.showDialog(this,"打开")!=JFileChooser.APPROVE_OPTION)
			return;
		File[] files=fileChooser.getSelectedFiles();
		for(int i=0;i<files.length;i++)
		{
			File theFile=files[i];
			try{
				// Each file is parsed only to read its report name, and the server stores it under
				// that name, not the file name. The local variable leaves the frame's model
				// untouched.
				DatabridgerptdatamodelWrap rptModel=DatabridgerptdatamodelWrap.create(theFile);
				uploadFile(rptModel.datamodelname,theFile);
			}catch(Exception ex)
			{
				// A failing file is reported with its path, and the loop continues with the rest.
				CMessageDialog.errorMessage(this,"错误",ex.getMessage()+":"+theFile.getPath());
			}
		}
		
	}
	// 显示报务器报表清单. 
	void showRptList()
	{
		Vector<String> names=null;
		try{
			names=fetchRptNames();
		}catch(Exception ex)
		{
			CMessageDialog.errorMessage(this,"错误",ex.getMessage());
			return;
		}
		// The list is read once, when the dialog opens.
		ResultListDialog dlg=new ResultListDialog(names);
		dlg.pack();
		dlg.setVisible(true);
	}
	void disableF8Key(JComponent component)
	{
		component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
		KeyStroke.getKeyStroke(KeyEvent.VK_F8,0,false),"nothing");
	}

	/**
	 * A modal list of the server's models. Double-clicking or pressing 下载并打开 downloads the
	 * selected model, opens it in the frame and closes the dialog.
	 */
	class ResultListDialog extends CDialogOkcancel
	{
		private DBTableModel tableModel;
		private CEditableTable table;
		
		public ResultListDialog(Vector<String> names)
		{
			super(DatabridgeRptFrm.this,"服务器上报表提取列表",true);
			initLayout();
			localCenter();
			for(String s:names){
				int ri=tableModel.getRowCount();
				tableModel.appendRow();
				tableModel.setItemValue(ri,"rptmodelname",s);
			}
			// Preselecting the first row lets the buttons act without a click first.
			if(tableModel.getRowCount()>0)
				table.changeSelection(0,0,false,false);
			table.addMouseListener(new TableClickAdapter());
			
			
			
			HashMap pkcolmap=new HashMap();
			pkcolmap.put("rptmodelname","rptmodelname");
			SearchablecolumnPane spane=new SearchablecolumnPane("rptmodelnames",table,tableModel,pkcolmap,pkcolmap,null);
			this.getContentPane().add(spane,BorderLayout.CENTER);
			
		}
		void initLayout(){
			Container content=this.getContentPane();
			content.setLayout(new BorderLayout());
			content.add(createTablePane(),BorderLayout.CENTER);
			content.add(createOkcancelPane(),BorderLayout.SOUTH);
		}
		protected JPanel createOkcancelPane(){
			JPanel pane=new JPanel();
			pane.setLayout(new FlowLayout(FlowLayout.CENTER));
			pane.add(new JButton(new AbstractAction("下载并打开"){
				public void actionPerformed(ActionEvent e){
					downloadAndOpen();
				}
			}));
			pane.add(new JButton(new AbstractAction("关闭"){
				public void actionPerformed(ActionEvent e){
					onCancel();
				}
			}));
			pane.add(Box.createHorizontalStrut(20));
			pane.add(new JButton(new AbstractAction("删除"){
				public void actionPerformed(ActionEvent e){
					// A negative row means nothing is selected.
					int ri=table.getRow();
					if(ri<0)
						return;
					String rptmodelname=tableModel.getItemValue(ri,"rptmodelname");
					if(!YesnoDialog.yesno("警告","确定删除"+rptmodelname+"?"))
						return;
					// The server delete comes first, and the row is removed only if it succeeds.
					try{
						deleteRptmodel(rptmodelname);
						tableModel.removeRow(ri);
						table.tableChanged(new TableModelEvent(tableModel));
					}catch(Exception ex){
						CMessageDialog.errorMessage(null,"错误",ex.getMessage());
					}
				}
			}));
			
			
			
			return pane;
		}
		JComponent createTablePane(){
			Vector columns=new Vector();
			// The single read-only column is keyed rptmodelname, and both the fill loop and the
			// button actions read that key.
			DBColumnDisplayInfo column= new DBColumnDisplayInfo("rptmodelname","varchar","数据提取名");
			column.setTablecolumnwidth(400);
			columns.add(column);
			tableModel=new DBTableModel(columns);
			table=new CEditableTable(new Sumdbmodel(tableModel));
			table.setReadonly(true);
			HashMap pkcolmap=new HashMap();
			pkcolmap.put("rptmodelname","rptmodelname");
			return new SearchablecolumnPane("rptmodelnames",table,tableModel,pkcolmap,pkcolmap,null);
		}
		public Dimension getPreferredSize(){
			return new Dimension(500,700);
		}

		private void downloadAndOpen() {
			int ri=table.getRow();
			if(ri<0)
				return;
			String rptmodelname=tableModel.getItemValue(ri,"rptmodelname");
			try{
				File file=downloadRptmodel(rptmodelname);
				// The downloaded file becomes currentFile, so later saves write to that local
				// copy.
				rptModel=DatabridgerptdatamodelWrap.create(file);
				currentFile=file;
				bind(); 
				onOk();
			}catch(Exception ex){
				// On failure the dialog stays open, and the frame keeps its previous model.
				CMessageDialog.errorMessage(null,"错误",ex.getMessage());
				return;
			}
			
		}
		class TableClickAdapter extends MouseAdapter
		{
			public void mouseClicked(MouseEvent e)
			{
				// Any click count above one, such as a double-click, triggers the download.
				if(e.getClickCount()>1){
					downloadAndOpen();
				}
			}
		}
	}
}
