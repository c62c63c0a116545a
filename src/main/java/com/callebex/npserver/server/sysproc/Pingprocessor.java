/*
 * Answers client pings. For operators other than 999, it records the ping time and reports the
 * online-upgrade restart flag; for operator 999, it resets that shared static flag to "0" before
 * reporting it. The reply is then passed to the adapter's own process, whose return value becomes
 * the result.
 */
package com.callebex.npserver.server.sysproc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.online.OnlineErrorObject;
import com.callebex.npserver.online.OnlineSiteProcess;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tpexp.tpserver.pms.release.ReleaseConfig;

public class Pingprocessor extends RequestProcessorAdapter{

    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // Operator "999" always gets "+OK". Other operators get "+OK" plus the restart flag, or a
        // single "-ERROR:" message while an auth error is set or their online-site row is gone.
        if(!userinfo.getOperatorid().equals("999")) {
            try {
                OnlineSiteProcess.getOnlineProc().updatePingtime(userinfo, req);
                if (OnlineErrorObject.getInstance().isAuthError()) {
                    // The catch below sends this exception's message verbatim, so the client sees
                    // this text instead of +OK; a failure in updatePingtime reaches the client the
                    // same way.
                    throw new Exception("-ERROR:" + OnlineErrorObject.getInstance().getAuthErrorInfo() + " 系统将在30秒后退出,请保存未保存的数据。");
                }

                resp.addCommand(new StringCommand("+OK"));
                logger.info("在线升级重启判断参数ReleaseConfig.restart_flag===="+ReleaseConfig.restart_flag);
                resp.addCommand(new StringCommand(ReleaseConfig.restart_flag));
            } catch (Exception e) {
                resp.addCommand(new StringCommand(e.getMessage()));
                logger.error("error", e);
            }


        }else{
            resp.addCommand(new StringCommand("+OK"));
            // restart_flag is static, so this reset also changes what later pings from other
            // operators receive.
            ReleaseConfig.restart_flag = "0";
            resp.addCommand(new StringCommand(ReleaseConfig.restart_flag));
        }

        return super.process(userinfo, req, resp);
    }
}
