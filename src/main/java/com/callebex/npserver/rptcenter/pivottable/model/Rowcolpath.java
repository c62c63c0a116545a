/*
 * Ordered parent indices; toString joins them with colons, so 0, 3, 1 gives "0:3:1".
 */
package com.callebex.npserver.rptcenter.pivottable.model;

import java.util.Vector;

public class Rowcolpath {//上级关联的行或者列的序号路径
	private Vector<Integer> path= new Vector<>();
	public void add(int father){
		path.add(father);
	}
	public String toString(){
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<path.size();i++){
			if(i>0) sb.append(":");
			sb.append(path.get(i));
		}
		return sb.toString();
	}
}
