package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;

/**
 * 客户请求处理器，处理单个请求
 */
public interface RequestProcessIF {
	/**
	 * PROCESSED stops the later processors in the list, while NOTPROCESS passes the request on to
	 * the next one.
	 */
	public final static int PROCESSED = 0;
	public final static int NOTPROCESS = -1;

	/**
	 * 处理请求，返回处理结果<br>
	 * 如果当前处理器不想处理该条请求可以返回NOTPROCESS<br>
	 * 如果已经处理完毕，返回PROCESSED<br>
	 * 如果PROCESSED，则处理器列表中后面的处理器不会被调用
	 * @param request
	 * @param response
	 */
	public int process(TUserinfo userInfo, ClientRequest request,
			ServerResponse response) throws Exception;
	/**
	 * 资源释放
	 */
	public void release();
}
