/*
 * Starts the report extraction designer as a desktop program. main takes the server URL and
 * credentials from arguments or system properties, logs in, and only then opens the frame on the
 * Swing event thread. login must succeed first because later requests take their auth string from
 * the current operator it sets. A failed login shows the error and exits with status 1.
 */
package com.callebex.npserver.databridge.rptdatamodel.setup;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.SendHelper;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 启动数据桥报表提取设计器:登录服务器,设置当前操作员,打开DatabridgeRptFrm。
 * 参数:[服务器地址 [操作员 [密码]]],缺少的取系统属性npserver.url、npserver.operatorid、npserver.password。
 */
public class DatabridgeRptMain {

	public static void main(String[] args) {
		if (args.length > 0)
			SendHelper.serverurl = args[0];
		String operatorid = args.length > 1 ? args[1] : System.getProperty("npserver.operatorid", "");
		String password = args.length > 2 ? args[2] : System.getProperty("npserver.password", "");
		try {
			login(operatorid, password);
		} catch (Exception e) {
			CMessageDialog.errorMessage(null, "登录失败", e.getMessage());
			System.exit(1);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DatabridgeRptFrm frm = new DatabridgeRptFrm();
				frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frm.pack();
				frm.setVisible(true);
			}
		});
	}

	/**
	 * 用登录命令登录,成功后为当前操作员
	 */
	public static TUserinfo login(String operatorid, String password) throws Exception {
		ClientRequest req = new ClientRequest("系统管理员登陆");
		ParamCommand p = new ParamCommand();
		p.addParam("operatorid", operatorid);
		p.addParam("password", password);
		req.addCommand(p);
		ServerResponse resp = SendHelper.sendRequest(req);
		if (!resp.getCommand().startsWith("+OK"))
			throw new Exception(resp.getCommand());
		// The second response command holds the fields copied into the new current operator.
		ParamCommand r = (ParamCommand) resp.commandAt(1);
		TUserinfo ui = new TUserinfo();
		ui.setAuthstring(r.getValue("authstring"));
		ui.setOperatorid(r.getValue("operatorid"));
		ui.setOperatorname(r.getValue("operatorname"));
		ui.setAccountsetid(r.getValue("accountsetid"));
		ui.setAccgrpid(r.getValue("accgrpid"));
		ui.setIsadmin(r.getValue("isadmin"));
		ui.setLoginid(r.getValue("loginid"));
		TUserinfo.setCurrentoperator(ui);
		return ui;
	}
}
