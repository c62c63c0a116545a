/*
 * Handles the administrator login command. It looks up the operator by id and by the MD5 of the
 * password. On a match it inserts an online-site row, commits, and registers the login with
 * TUserManager before answering. The database work runs on one connection that is rolled back on
 * any exception and closed in finally, and the auth string is made only after that connection is
 * closed.
 */
package com.callebex.npserver.server.sysproc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.MD5Helper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TUserManager;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * 登录:参数ParamCommand{operatorid,password},按操作员表np_op(password为md5)核对;
 * 成功时登记在线站点t_sys_online_site(seqid即loginid),
 * 返回"+OK",ParamCommand{authstring,operatorid,operatorname,accountsetid,accgrpid,isadmin,loginid}
 */
public class LoginDbprocess extends RequestProcessorAdapter {
	static String loginCommand = "系统管理员登陆";

	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		// NOTPROCESS lets Server try the next processor registered for the same command.
		if (!loginCommand.equals(req.getCommand())) {
			return NOTPROCESS;
		}
		// The parameters are read from the request's second command (index 1); any other command
		// type there raises ClassCastException, which Server turns into an -ERROR response.
		ParamCommand pcmd = (ParamCommand) req.commandAt(1);
		String operatorid = pcmd.getValue("operatorid");
		String password = pcmd.getValue("password");
		String clientip = req.getContextvalue("localip");
		TUserinfo ui = null;
		Connection con = null;
		try {
			con = getConnection();
			PreparedStatement ps = con.prepareStatement("select o.operatorname,o.isadmin,o.accountsetid,a.accgrpid"
					+ " from np_op o left join t_sys_accountset a on a.accountsetid=o.accountsetid"
					+ " where o.operatorid=? and o.password=?");
			ps.setString(1, operatorid);
			// A missing password is hashed as the empty string rather than passed as null, so it
			// matches only a stored hash of the empty string.
			ps.setString(2, MD5Helper.MD5(password == null ? "" : password));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				ui = new TUserinfo();
				ui.setOperatorid(operatorid);
				ui.setOperatorname(rs.getString(1));
				// isadmin is normalized to "1" or "0". A null accountsetid or accgrpid, as when no
				// account set row joins, becomes an empty string.
				ui.setIsadmin("1".equals(rs.getString(2)) ? "1" : "0");
				ui.setAccountsetid(rs.getString(3) == null ? "" : rs.getString(3));
				ui.setAccgrpid(rs.getString(4) == null ? "" : rs.getString(4));
			}
			rs.close();
			ps.close();
			// A wrong id or password gets an error command but still returns PROCESSED, so no
			// processor after this one runs, and nothing is inserted or committed.
			if (ui == null) {
				resp.addCommand(new StringCommand("-ERROR:操作员或密码错误"));
				return PROCESSED;
			}
			// The sequence value also becomes loginid, and it must parse as a long for the insert.
			String seqid = SequenceService.getSequence(con, "t_sys_online_site_seq", "t_sys_online_site", "seqid");
			ps = con.prepareStatement(
					"insert into t_sys_online_site(seqid,operatorid,clientip,pingdate) values(?,?,?,?)");
			ps.setLong(1, Long.parseLong(seqid));
			ps.setString(2, operatorid);
			ps.setString(3, clientip);
			ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
			ps.close();
			// On a pooled connection auto-commit is off, so the insert becomes visible only at
			// this commit.
			con.commit();
			ui.setLoginid(seqid);
		} catch (Exception e) {
			if (con != null)
				con.rollback();
			throw e;
		} finally {
			close(con);
		}
		// Runs after the finally block, so the online-site row is already committed if
		// TUserManager throws here.
		String authstr = TUserManager.genAuthstring(ui);
		TUserManager.putLoginok(authstr, ui, clientip);
		resp.addCommand(new StringCommand("+OK"));
		ParamCommand p = new ParamCommand();
		p.addParam("authstring", authstr);
		p.addParam("operatorid", ui.getOperatorid());
		p.addParam("operatorname", ui.getOperatorname());
		p.addParam("accountsetid", ui.getAccountsetid());
		p.addParam("accgrpid", ui.getAccgrpid());
		p.addParam("isadmin", ui.getIsadmin());
		p.addParam("loginid", ui.getLoginid());
		resp.addCommand(p);
		return PROCESSED;
	}
}
