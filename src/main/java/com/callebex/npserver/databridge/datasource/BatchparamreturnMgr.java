/*
 * A lazily created singleton holding a string-keyed map of parameter/result pairs and a counter;
 * getInstance is synchronized so concurrent first calls create only one instance.
 */
package com.callebex.npserver.databridge.datasource;

import java.util.HashMap;

public class BatchparamreturnMgr {
	private static BatchparamreturnMgr instance;
	
	public static synchronized BatchparamreturnMgr getInstance() {
		if (instance==null) {
			instance=new BatchparamreturnMgr();
		}
		return instance;
	}
	
	HashMap<String,Batchparamreturnpair> pairs=new HashMap<String, Batchparamreturnpair>();
	
	int counter=0;
}
