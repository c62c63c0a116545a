/*
 * Builds a tree of query nodes, each naming a logical table, the columns relating it to its
 * parent, and the nodes queried beneath it. Search, removal and renaming recurse depth first and
 * compare names exactly.
 */
package com.callebex.npserver.databridge.wrapper;

import java.util.Vector;

/**
 * 查询的逻辑表结构包装,引用逻辑表,进行同步查询时,有多层级的查询。
 * 
 *
 */
public class QueryseqnodeWrap {

	public String logictablename = "";
	public Vector<Columnassignwrap> relatecols = new Vector<Columnassignwrap>();//逻辑表的包含的列可能有来自多个查询条件
	public Vector<QueryseqnodeWrap> children = new Vector<QueryseqnodeWrap>();
	
	public String toString(){
		return "查询逻辑表:"+logictablename;
	}
	
	public QueryseqnodeWrap searchQuerynode(String logictablename){
		// Checks this node before its children and returns the first match in depth-first order,
		// or null.
		if(this.logictablename.equals(logictablename)){
			return this;
		}else{
			for(QueryseqnodeWrap onenode:children){
				QueryseqnodeWrap re = onenode.searchQuerynode(logictablename);
				if(re!=null){
					return re;
				}
			}
			return null;
		}
	}
	
	/**
	 * Only children are examined, so the node called on is never removed; the first match is
	 * detached together with its subtree.
	 */
	public QueryseqnodeWrap removeChild(String logictablename){
		for(int i=0;i<children.size();i++){
			QueryseqnodeWrap oneseq = children.get(i); 
			if(oneseq.logictablename.equals(logictablename)){
				return children.remove(i);
			}else{
				QueryseqnodeWrap reoneseq = oneseq.removeChild(logictablename);
				if(reoneseq!=null){
					return reoneseq;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the name of the parent of the first match, so in A→B→C a search for C from A returns
	 * B; the root's own name gives null.
	 */
	public String searchParentlogictablename(String logictablename){
		for(int i=0;i<children.size();i++){
			QueryseqnodeWrap oneseq = children.get(i); 
			if(oneseq.logictablename.equals(logictablename)){
				return this.logictablename;
			}else{
				String reoneseq = oneseq.searchParentlogictablename(logictablename);
				if(reoneseq!=null){
					return reoneseq;
				}
			}
		}
		return null;
	}
	/** 逻辑表更名时*/
	public void onLogictablenamechanged(String oldlogictablename,String newlogictablename) {
		// Keeps recursing after a match, so every node with the old name is renamed.
		if(logictablename.equals(oldlogictablename)) {
			logictablename = newlogictablename;
		}
		for(QueryseqnodeWrap oneseq:children) {
			oneseq.onLogictablenamechanged(oldlogictablename, newlogictablename);
		}
	}
	
	/** 是否有该逻辑表的查询*/
	public boolean isDirectchild(String logictablename) {
		// Looks one level down only, without recursing.
		for(int i=0;i<children.size();i++){
			QueryseqnodeWrap oneseq = children.get(i); 
			if(oneseq.logictablename.equals(logictablename)){
				return true;
			}
		}
		return false;		
	}
}
