/*
 * Test server action whose static fired log is shared by every instance and every test in the JVM,
 * which is why the tests clear it before asserting on it. register looks the name up in
 * ActionFactory first, so repeated calls from several tests add the action only once.
 */
package com.callebex.tpexp.tpserver.transcation;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;

import java.sql.Connection;
import java.util.Vector;

/**
 * 测试用服务器动作:记下"表名:事件名",参数"回复"不为空时作为应答
 */
public class RecordeventAction extends ServerAction {
	public static final String action_name="测试记录事件";
	/**
	 * Vector.toString gives the bracketed, comma-separated form, such as [sys_table_cn:保存前], that
	 * the tests compare against.
	 */
	public static Vector<String> fired=new Vector<String>();

	public RecordeventAction() {
		super(action_name);
		addParam(new ActionParam("回复", "字符串"));
	}

	@Override
	public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String tablename, ServerEvent svrevent) throws Exception {
		fired.add(tablename+":"+svrevent.getEventname());
		String reply=getParamvalue("回复");
		if(reply!=null && reply.length()>0) resp.addCommand(new StringCommand(reply));
		return 0;
	}

	/**
	 * 动作未登记时登记
	 */
	public static void register() throws Exception {
		if(ActionFactory.getAllactions().searchColumnvalue("actionname", action_name)<0)
			ActionFactory.newAction(action_name, "测试", RecordeventAction.class.getName());
	}
}
