/*
 * Polls a running server transaction by its id and sends back its pending messages joined with
 * CRLF, along with its finished state. Once the transaction reports finished, it is closed in the
 * TransactionManager and the commands of its stored response are appended to this reply.
 */
package com.callebex.npserver.server.sysproc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionInfo;
import com.callebex.npserver.server.TransactionManager;

import java.util.Enumeration;
import java.util.Vector;

public class FetchtranmsgDbprocessor extends RequestProcessorAdapter
{
	static String queryTransactionCommand = "npserver:querytransaction";
	public int process(TUserinfo userinfo,ClientRequest req,ServerResponse resp)throws Exception 
	{
		String command = req.getCommand();
		if(!command.equals(queryTransactionCommand))
			return NOTPROCESS;
		
		ParamCommand pmd = (ParamCommand) req.commandAt(1);
		// The transaction id comes from the second command of the request; a non-numeric value
		// makes parseInt throw out of process.
		int transactionid = Integer.parseInt(pmd.getValue("transactionid"));
		TransactionManager tm = TransactionManager.getInstance();
		TransactionInfo tinfo = tm.getTransactioninfo(transactionid);
		StringBuffer sb = new StringBuffer();
		Vector<String> vect = tinfo.fetchMessages();
		for (Enumeration<String> en = vect.elements();en.hasMoreElements();)
		{
			String msg = en.nextElement();
			sb.append(msg + "\r\n");
		}
		ServerResponse.respTranscationMessage(resp,transactionid,sb.toString(),tinfo.isFinished());
		if(tinfo.isFinished())
		{
			tm.closeTransaction(transactionid);
			ServerResponse tresp = tinfo.getResp();
			for (int i = 0;i < tresp.getCommandcount(); i++)
			{
				resp.addCommand(tresp.commandAt(i));
			}
			// The stored response is cleared and the transaction freed only after its commands
			// have been copied; otherwise the final reply would carry none of them.
			tresp.clearcmdtables();
			tinfo.freeMemory();
			return PROCESSED;			
		}
		return PROCESSED;
	}

}
