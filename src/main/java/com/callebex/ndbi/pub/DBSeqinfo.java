/*
 * Carries one sequence from the install file; the start value is the trimmed entry text, so an
 * empty string means the database default.
 */
package com.callebex.ndbi.pub;

/**
 * 序列:序列名和起始值(空为缺省)
 */
public class DBSeqinfo {
	String seqname;
	String startvalue;
	String result;

	public DBSeqinfo(String seqname, String startvalue) {
		this.seqname = seqname;
		this.startvalue = startvalue;
	}

	public String getSeqname() {
		return seqname;
	}

	public String getStartvalue() {
		return startvalue;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
