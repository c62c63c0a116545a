/*
 * Checks that, with no license in place, the license gate refuses work. SecurityChecker rejects an
 * ordinary operator's tp command but lets the online-license command and operator "-1" through.
 * The login license processor returns -1 and replies with the configured info message. The user
 * helper builds a non-admin user in account group 990008, the same group passed to
 * SecurityChecker.getInstance.
 */
package com.callebex.npserver.server;

import static org.junit.Assert.*;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.env.comm.MessageHelper;
import com.callebex.tpexp.tpserver.server.LoginLincenseDbprocess;

import org.junit.Test;

/**
 * 没有授权文件: 授权检查不通过
 */
public class LicenseGateTest {

	/**
	 * Every user built here is non-admin ("0") in group 990008, so only the operator id varies
	 * between the checks below.
	 */
	static TUserinfo user(String operatorid) {
		TUserinfo ui = new TUserinfo();
		ui.setOperatorid(operatorid);
		ui.setIsadmin("0");
		ui.setAccgrpid("990008");
		return ui;
	}

	@Test
	public void securityCheckerBlocksNonAdminCommands() {
		// A null custom sign is the state the class comment describes, where no license file is
		// present.
		SecurityChecker checker = SecurityChecker.getInstance("990008", "DCA");
		assertNull(checker.getCustomsign());
		// onCheckDog returns -1 to block and 0 to pass: the same tp command is refused for op1 but
		// passes for operator id "-1", and the online-license command passes even for op1.
		assertEquals(-1, checker.onCheckDog(new ClientRequest("tp:保存单表"), user("op1")));
		assertEquals(0, checker.onCheckDog(new ClientRequest("Smart:在线授权"), user("op1")));
		assertEquals(0, checker.onCheckDog(new ClientRequest("tp:保存单表"), user("-1")));
	}

	@Test
	public void loginLicenseCheckerRefuses() throws Exception {
		ClientRequest req = new ClientRequest("Smart:LoginLincensechecker");
		req.addCommand(new StringCommand("DCA"));
		ServerResponse resp = new ServerResponse();
		assertEquals(-1, new LoginLincenseDbprocess().process(user("op1"), req, resp));
		// The expected reply is rebuilt from the same server config for the current license type,
		// so the message text is not hard-coded.
		String[] msg = GetServerConfig.getInfoMsg(GetServerConfig.getLictype());
		assertEquals(MessageHelper.buildMessage(msg[0], msg[1]), ((StringCommand) resp.commandAt(0)).getString());
	}
}
