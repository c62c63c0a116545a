package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;

/**
 * Each filter runs in three phases per request. A nonzero return from any phase skips the filters
 * after it and reports the request as finished to the client.
 */
public interface IServertreateFilter {

	/**
	 * 
	 * @param request
	 * @param response
	 * @return 0代表正常继续下一步；1(或其它非0值)代表在其它结点已经处理完毕，该结点以下的所有过滤器都不再处理，返回处理完毕给客户端
	 * @throws Exception
	 */
	public int beforeTreate(TUserinfo userinfo, ClientRequest request, ServerResponse response)
			throws Exception;

	/**
	 * 
	 * @param request
	 * @param response
	 * @return 0代表正常继续下一步；1(或其它非0值)代表在其它结点已经处理完毕，该结点以下的所有过滤器都不再处理，返回处理完毕给客户端
	 * @throws Exception
	 */
	public int treate(TUserinfo userinfo, ClientRequest request, ServerResponse response)
			throws Exception;

	/**
	 * 
	 * @param request
	 * @param response
	 * @return 0代表正常继续下一步；1(或其它非0值)代表在其它结点已经处理完毕，该结点以下的所有过滤器都不再处理，返回处理完毕给客户端
	 * @throws Exception
	 */
	public int afterTreate(TUserinfo userinfo, ClientRequest request, ServerResponse response)
			throws Exception;

}
